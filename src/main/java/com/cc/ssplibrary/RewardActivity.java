/*
 * Drives rewarded video ads for MainActivity and keeps the shared reward flags current. Each load
 * builds a new RewardedAd and marks the static state Loading; the load callback then moves it to
 * Loaded or LoadFail and tells Unity on failure. show plays a loaded ad with a callback that
 * records whether the user earned the reward. On close it sends GetReward only if the reward was
 * earned, then RewardClose, and then starts loading the next ad with the same event id.
 */
package com.cc.ssplibrary;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import constants.RewardState;

import java.util.Date;

public class RewardActivity {
    private final String TAG = "RewardTag"; //除錯用的標籤
    private RewardedAd gameRewardedAd; //廣告列舉
    private MainActivity main; //主程式

    /**
     * Static and reset at the start of every show, so only a reward earned during the current
     * showing leads to giveReward.
     */
    private static boolean isGetReward=false; //是否獲得獎賞
    private String eventId; //事件id

    private Date queryTime; //查詢時間
    private Date loadedTime; //讀取時間
    private Date lastShowTime; //上次顯示時間

    public RewardActivity(MainActivity main){
        this.main=main;
    }
    public RewardedAd createAndLoadRewardAd() {
        MainActivity.rewardState = RewardState.Loading;
        // Reset before loading so the game does not treat the previous ad as ready while the new
        // one loads.
        main.isRewardLoaded =false;
        RewardedAd rewardedAd = new RewardedAd(main,"ca-app-pub-0000000000000000/0000000000");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                main.isRewardLoaded=true;
                MainActivity.rewardState = RewardState.Loaded;
            }

            @Override
            public void onRewardedAdFailedToLoad(int i) {
                MainActivity.rewardState = RewardState.LoadFail;
                main.rewardLoadFailed();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    public void load(String _eventId){
        eventId=_eventId;
        // Replaces any earlier ad object, even one that had loaded and was not yet shown.
        gameRewardedAd = createAndLoadRewardAd();
    }

    public boolean isLoaded(){
        return gameRewardedAd != null && gameRewardedAd.isLoaded();
    }

    public void show(String _eventId){
        eventId=_eventId;
        isGetReward=false;
        if(isLoaded()){
            // Cleared before showing, so the game does not ask to show this ad again; it becomes
            // true again only after the reload started on close succeeds.
            main.isRewardLoaded=false;
            gameRewardedAd.show(main,new RewardedAdCallback(){
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    // The game receives GetReward, if the reward was earned, before RewardClose.
                    if(isGetReward)
                        main.giveReward();
                    main.rewardClose();
                    load(eventId);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    isGetReward = true;
                    main.RewardVideoCount++;
                }

                @Override
                public void onRewardedAdFailedToShow(int i) {
                    main.rewardShowFailed();
                }
            });
        }
        else{
            main.rewardLoadNotFinish();
        }
    }

    public void onDestroy(){
        gameRewardedAd=null;
    }

}
