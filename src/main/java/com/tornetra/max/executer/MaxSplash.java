/*
 * Wraps an AppLovin MAX app-open ad as a splash ad and forwards its load, show, click and close
 * events to the BaseSplash hooks. getSplash checks the context, network and SDK, creates the ad
 * with a listener, and returns a placeholder View. onSplashStartLoad waits for SDK initialization
 * before loading, so appOpenAd must already have been created by getSplash at that point or the
 * load is reported as failed. onSplashShow shows the ad only when it is ready, and destroyAd
 * detaches the listener and releases the ad.
 */
package com.tornetra.max.executer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.max.check.ExistsCheck;
import com.transsion.core.CoreUtil;

import java.util.Objects;

public class MaxSplash extends BaseSplash {
    private MaxAppOpenAd appOpenAd;
    private MaxAdListener adListener;

    public MaxSplash(Context context, Network network) {
        super(context, network);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        adListener = null;
        if (appOpenAd != null) {
            // Clears the listener before destroying, so no SDK callback can reach this object
            // after it is torn down.
            appOpenAd.setListener(null);
            appOpenAd.destroy();
            appOpenAd = null;
        }
        AdLogUtil.Log().d("max_log", "destroy" + getLogString());
    }

    @Override
    protected View getSplash() {
        AdLogUtil.Log().d("max_log", "onSplashLoad");
        // Both the holder and the context it refers to may be null, so both are checked before the
        // context is used.
        Context context = mContext != null && mContext.get() != null ? mContext.get() : null;
        // Any missing context, seat id, application id or SDK instance fails the load at once and
        // returns no view, leaving appOpenAd null.
        if (context == null || mNetwork == null ||
                TextUtils.isEmpty(mNetwork.getCodeSeatId()) ||
                TextUtils.isEmpty(mNetwork.getApplicationId()) ||
                ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()) == null) {
            adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with mNetwork == null"));
            return null;
        }
        // The SDK is looked up a second time here, and requireNonNull throws if that lookup now
        // returns null.
        appOpenAd = new MaxAppOpenAd(mNetwork.getCodeSeatId(), Objects.requireNonNull(ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId())));
        adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (ad != null) {
                    try {
                        double revenue = ad.getRevenue();
                        // Revenue is scaled by 100,000 only when positive; for example 0.002
                        // becomes an eCPM price of 200, while 0 or a negative value leaves the
                        // price unchanged.
                        if (revenue > 0) {
                            setEcpmPrice(revenue * 100 * 1000);
                        }
                        AdLogUtil.Log().d("max_log", "onAdLoad，max price:" + revenue);
                    } catch (Exception e) {
                        AdLogUtil.Log().d("max_log", Log.getStackTraceString(e));
                    }
                    // Reached even when reading revenue throws, so a failure to price never blocks
                    // the loaded callback.
                    adLoaded();
                } else {
                    adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (error != null) {
                    adFailedToLoad(new TAdErrorCode(error.getCode(), "Max Ads failed to load ad with error message: " + error.getMessage()));
                    AdLogUtil.Log().d("max_log", "Max onError max code：" + error.getCode() + "，message：" + error.getMessage());
                } else {
                    adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Impression and click are reported without an extra argument, since the MaxAd is
                // not passed on.
                adImpression(null);
                AdLogUtil.Log().d("max_log", "Max Ads onAdShowed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                adClosed();
                AdLogUtil.Log().d("max_log", "Max Ads onAdDismissed");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                adClicked(null);
                AdLogUtil.Log().d("max_log", "Max Ads onAdClick");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                AdLogUtil.Log().d("max_log", "MaxAd --> onAdDisplayFailed");
                if (error != null) {
                    onAdShowError(new TAdErrorCode(error.getCode(), "MaxAd --> onAdDisplayFailed"));
                } else {
                    // With no SDK error object there is no code to copy, so the generic
                    // show-exception code is used.
                    onAdShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
                }
            }
        };
        appOpenAd.setListener(adListener);
        // The returned View is an empty placeholder built from the application context; it is null
        // when CoreUtil has no context.
        return CoreUtil.getContext() != null ? new View(CoreUtil.getContext().getApplicationContext()) : null;
    }

    @Override
    protected void onSplashShow() {
        // A show before the ad has finished loading, or after destroyAd, takes the error branch.
        if (appOpenAd != null && appOpenAd.isReady()) {
            appOpenAd.showAd();
        } else {
            onAdShowError(new TAdErrorCode(50001, "Max Ads failed to show"));
            AdLogUtil.Log().d("max_log", "Max Ads failed to show");
        }
    }

    @Override
    protected void onSplashStartLoad() {
        // Loading is deferred until the SDK reports its initialization through this callback.
        ExistsCheck.initAdSource(mAppLovinSdkConfiguration -> {
            if (appOpenAd != null) {
                appOpenAd.loadAd();
            } else {
                adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with appOpenAd == null"));
            }
        });
    }
}
