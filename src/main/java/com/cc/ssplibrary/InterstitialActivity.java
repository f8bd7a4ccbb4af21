/*
 * Manages one full-screen InterstitialAd for MainActivity, which calls load and show on the UI
 * thread with an event id. The ad is created in the constructor with this object as its listener.
 * show plays a loaded ad, or else tells Unity the load is not finished, and a failed load is
 * reported as InterstitialLoadFail. Closing the ad raises the interstitial counter, immediately
 * requests the next ad under the last event id, and then tells Unity the ad closed.
 */
package com.cc.ssplibrary;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class InterstitialActivity extends AdListener {
    private final String TAG = "InterstitialTag"; //除錯用的標籤
    private MainActivity main; //主程式
    private InterstitialAd mInterstitialAd; //廣告列舉
    private String eventId; //事件id

    private Date queryTime; //查詢時間
    private Date loadedTime; //讀取時間
    private Date lastShowTime; //上次顯示時間
    public InterstitialActivity(MainActivity main) {
        this.main=main;
        createInterstitialAd();
    }

    private void createInterstitialAd() {
        mInterstitialAd = new InterstitialAd(main);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(this);
    }
    public void load(String _eventId){
        eventId=_eventId;
        // onDestroy nulls the ad, so a later load rebuilds it before sending the request.
        if(mInterstitialAd == null){
            createInterstitialAd();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void show(String _eventId) {
        eventId=_eventId;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            main.interstitialLoadNotFinish();
        }
    }

    public void onDestroy() {
        mInterstitialAd=null;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        main.interstitialLoadFail();
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
        main.InterstitialCount++;
        load(eventId);
        main.interstitialClose();
    }
}
