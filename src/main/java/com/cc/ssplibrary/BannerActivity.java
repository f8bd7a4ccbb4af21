/*
 * Binds one AdView to this listener and turns banner load requests into ad requests for it. The
 * constructor attaches the listener at once, so load() normally just builds a new request, and the
 * isInit guard re-attaches only if setup has not run yet. When the banner opens its ad,
 * MainActivity's banner counter rises and Unity is told to refresh its banner screen. When the ad
 * closes, Unity is told to refresh its initial screen.
 */
package com.cc.ssplibrary;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class BannerActivity extends AdListener {
    private final String TAG = "BannerTag"; //除錯用的標籤
    private MainActivity main; //主程式
    private AdView adview; //廣告畫面
    private boolean isInit = false; //是否初始化

    private boolean isFirstAd = true; //是否首次廣告?
    private boolean isFirstLoaded = true; //是否首次讀取?
    private Date queryTime; //查詢時間
    private Date loadedTime; //讀取時間
    private Date lastShowTime; //上次顯示時間

    public BannerActivity(MainActivity main,AdView adview) {
        this.main=main;
        this.adview=adview;
        if (!isInit) {
            createBannerAd();
        }
    }

    /**
     * Called from MainActivity.loadBannerAd on the UI thread; each call builds a new request with
     * default options.
     */
    public void load() {
        if (!isInit) {
            createBannerAd();
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
    }

    private void createBannerAd() {
        adview.setAdListener(this);
        isInit = true;
    }

    @Override
    public void onAdOpened() {
        // BannerCount is sent to Firebase as the AllBannerCount event when MainActivity is
        // destroyed.
        main.BannerCount++;
        main.refreshBannerScreen();
    }

    @Override
    public void onAdClosed() {
        main.refreshInitScreen();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    public void onDestroy() {

    }
}
