/*
 * Hosts the Unity player in a layout that also holds a banner AdView, and bridges the game and
 * Android services. onCreate starts Mobile Ads and builds the banner, interstitial and reward
 * helpers only when initialization completes. Each public ad method therefore checks for null
 * first; the interstitial and reward methods report failure to Unity instead of acting. Ad work is
 * posted to the UI thread, and results go back to the Unity object SSPManager through
 * UnitySendMessage. Firebase analytics, a topic subscription and vibration are set up alongside,
 * and onDestroy logs the ad counters and releases the helpers.
 */
package com.cc.ssplibrary;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import constants.RewardState;

import java.util.Date;

public class MainActivity extends UnityPlayerActivity {
    private final String TAG = "MainActivityTag"; //除錯用的標籤
    private final MainActivity mainActivity=this;   //主程式


    View playerView; //unity畫面佈局
    LinearLayout ll;
    public AdView adview; //廣告佈局
    BannerActivity bannerActivity; //橫幅廣告
    InterstitialActivity interstitialActivity; //全屏廣告
    RewardActivity rewardActivity; //獎勵廣告
    FirebaseController firebaseController; //Firebase服務
    VibratorManager vibratorManager; //震動相關

    /**
     * Static so RewardActivity can set it directly; getRewardState turns it into an int for the
     * game.
     */
    public static RewardState rewardState = RewardState.None; //獎勵廣告狀態
    /**
     * Set false when a reward load starts or a reward ad is shown, and true once a load succeeds;
     * the game reads it through isRewardLoaded().
     */
    public static boolean isRewardLoaded=false;
    /**
     * These counters are raised by the ad helpers and are sent to Firebase, one event each, in
     * onDestroy.
     */
    public int BannerCount = 0; //橫幅廣告計數
    public int InterstitialCount = 0; //全屏廣告計數
    public int RewardVideoCount = 0; //獎勵廣告計數

    /**
     * Highest level passed to firstPlayCount; if it stays 0, no level event is logged on destroy.
     */
    private int mLevel=0; //使用者等級
    private Date startTime; //應用開始時間
    private boolean isFinish; //是否結束?

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerCount=0;
        setContentView(R.layout.activity_banner_ad);

        //Unity
        playerView=mUnityPlayer.getView();
        ll=findViewById(R.id.unityViewLayout);
        // The Unity view goes into the layout's container, so the game and the layout's banner
        // view share the screen.
        ll.addView(playerView);
        NavigationBarStatusBar(this,true);

        //初始化廣告
        adview=findViewById(R.id.bannerview);
        // The ad helpers exist only after this callback runs; until then the load and show methods
        // below find them null.
        MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // All three helpers get this activity, and the banner helper also gets the AdView
                // from the layout.
                bannerActivity=new BannerActivity(mainActivity,adview);
                interstitialActivity=new InterstitialActivity(mainActivity);
                rewardActivity=new RewardActivity(mainActivity);
            }
        });
        vibratorManager=new VibratorManager(this);
        firebaseController = new FirebaseController();
        firebaseController.Init(this);
        // Init runs first; otherwise the app-open event would be dropped by the controller's null
        // check.
        firebaseController.RecordAppOpen();

        //執行
        isFinish=false;
        firebaseMessageListener();
    }

    @Override
    protected  void onPause(){
        // isFinish is set false in onCreate, so Unity is paused whenever the activity pauses.
        if(!isFinish){
            mUnityPlayer.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Counters are logged before the helpers are released, each as a decimal string: a
        // BannerCount of 4 is sent as "4".
        if(firebaseController!=null) {
            if(mLevel>0) {
                firebaseController.RecordCustomEvent("NewPlayerLevel", "Level", "" + mLevel);
            }
            firebaseController.RecordCustomEvent("AllBannerCount", "BannerCount", "" + BannerCount);
            firebaseController.RecordCustomEvent("AllInterstitialCount", "InterstitialCount", "" + InterstitialCount);
            firebaseController.RecordCustomEvent("AllRewardVideoCount", "RewardVideoCount", "" + RewardVideoCount);
        }

        // Each helper drops its ad reference and its field is cleared, so later calls from the
        // game hit the null checks.
        if(bannerActivity!=null)
            bannerActivity.onDestroy();
        bannerActivity=null;

        if(interstitialActivity!=null)
            interstitialActivity.onDestroy();
        interstitialActivity=null;

        if(rewardActivity!=null)
            rewardActivity.onDestroy();
        rewardActivity=null;

        // The AdView is destroyed after the banner helper that listens to it has been released.
        if(adview!=null) {
            adview.removeAllViews();
            adview.destroy();
        }
        adview=null;

        super.onDestroy();
    }

    /*** 隱藏狀態列跟下方SOFTBAR ***/
    public static void NavigationBarStatusBar(Activity activity, boolean hiddenBar)
    {
        // Below KitKat, or with hiddenBar false, nothing changes. The sticky immersive flag keeps
        // the bars hidden so that a swipe only shows them briefly, and the layout flags let
        // content draw where the bars were.
        if( hiddenBar && Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT ) {
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility( 0
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    private void firebaseMessageListener(){
        // Subscribes to the "news" topic and only logs whether the subscription succeeded.
        FirebaseMessaging.getInstance().subscribeToTopic("news")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "success";
                        if (!task.isSuccessful()) {
                            msg = "fail";
                        }
                        Log.d(TAG, msg);
                    }
                });

        // Fetches the instance ID token and logs it through the msg_token_fmt string; a failure is
        // logged as a warning and nothing else happens.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.d(TAG, msg);
                    }
                });
    }

    /**
     * Keeps the maximum: calls with 3 and then 2 leave mLevel at 3, and values of 0 or less never
     * change it.
     */
    public void firstPlayCount(int level){//完成第一次遊戲時計數
        if(mLevel<level)
            mLevel=level;
    }

    /**
     * Does nothing, and tells the game nothing, until Mobile Ads initialization has created the
     * banner helper.
     */
    public void loadBannerAd() {
        if (bannerActivity == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerActivity.load();
            }
        });
    }

    /**
     * Before the helper exists the game gets InterstitialLoadFail at once; otherwise the load runs
     * on the UI thread.
     */
    public void loadInterstitialAd(String _eventId) {
        if (interstitialActivity == null) {
            interstitialLoadFail();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialActivity.load(_eventId);
            }
        });
    }

    /**
     * Before the helper exists the game gets the same InterstitialLoadNotFinish message it gets
     * when no ad has loaded yet.
     */
    public void showInterstitialAd(String _eventId) {
        if (interstitialActivity == null) {
            interstitialLoadNotFinish();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialActivity.show(_eventId);
            }
        });
    }

    public void loadRewardAd(String _eventId) {
        if (rewardActivity == null) {
            rewardLoadFailed();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardActivity.load(_eventId);
            }
        });
    }

    /**
     * Maps the enum to the numbers the game reads: None 0, Loading 1, Loaded 2, LoadFail 3; any
     * other value returns 0.
     */
    public int getRewardState() {
        int result = 0;
        switch (rewardState) {
            case None:
                result = 0;
                break;
            case Loading:
                result = 1;
                break;
            case Loaded:
                result = 2;
                break;
            case LoadFail:
                result = 3;
                break;
        }
        return result;
    }
    public boolean isRewardLoaded(){
        return isRewardLoaded;
    }

    public void showRewardAd(final String _eventId) {
        if (rewardActivity == null) {
            rewardLoadNotFinish();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardActivity.show(_eventId);
            }
        });
    }

    /**
     * Each of these callbacks sends an empty argument to the SSPManager object in Unity, with the
     * Unity method name as the second argument.
     */
    public void refreshInitScreen() {
        UnityPlayer.UnitySendMessage("SSPManager", "RefreshInitScreen","");
    }

    public void refreshBannerScreen() {
        UnityPlayer.UnitySendMessage("SSPManager", "RefreshBannerScreen","");
    }

    public void giveReward() {
        UnityPlayer.UnitySendMessage("SSPManager", "GetReward","");
    }

    public void rewardLoadFailed() { UnityPlayer.UnitySendMessage("SSPManager","RewardLoadFail","");}

    public void rewardShowFailed() {UnityPlayer.UnitySendMessage("SSPManager","RewardShowFailed","");}

    public void rewardLoadNotFinish() {
        UnityPlayer.UnitySendMessage("SSPManager","RewardLoadNotFinish","");
    }

    public void interstitialLoadNotFinish() {
        UnityPlayer.UnitySendMessage("SSPManager","InterstitialLoadNotFinish","");
    }

    public void interstitialLoadFail() {
        UnityPlayer.UnitySendMessage("SSPManager","InterstitialLoadFail","");
    }

    public void interstitialClose() {
        UnityPlayer.UnitySendMessage("SSPManager", "InterstitialClose","");
    }

    public void rewardClose() {UnityPlayer.UnitySendMessage("SSPManager", "RewardClose","");}

    /**
     * Vibration calls go straight to VibratorManager, which onCreate creates directly rather than
     * in the ads callback.
     */
    public void vibrate(long milliseconds){
        vibratorManager.vibrate(milliseconds);
    }

    public void vibrateRepeat(long[] pattern,final int repeat){
        vibratorManager.vibrateRepeat(pattern,repeat);
    }

    public boolean hasVibrator(){
        return vibratorManager.hasVibrator();
    }

    public void cancelVibrator(){
        vibratorManager.cancelVibrator();
    }

    /**
     * Lets the game log its own events; does nothing if Firebase was never set up.
     */
    public void RecordCustomEvent(String eventName,String eventKey,String eventValue){
        if(firebaseController==null) return;
        firebaseController.RecordCustomEvent(eventName,eventKey,eventValue);
    }

    public void RecordCustomEvent(String eventName, Bundle bundle){
        if(firebaseController==null) return;
        firebaseController.RecordCustomEvent(eventName,bundle);
    }

    /**
     * Returns the mediation adapter class name from the banner's last response, or an empty string
     * when there is no AdView or no response yet.
     */
    public String getMediationAdapterClassName(){
        if(adview!=null &&
                adview.getResponseInfo()!=null){
            return adview.getResponseInfo().getMediationAdapterClassName();
        }else{
            return "";
        }
    }
}
