/*
 * Wraps an Audience Network InterstitialAd for the shared base interstitial framework.
 * initInterstitial creates the ad once, together with a listener that passes dismiss, error, load,
 * click and impression events to the base callbacks; display is only logged.
 * onInterstitialStartLoad posts a task to PltatformUtil.handler that starts SDK init and then
 * loads the ad, with a bid payload if present. onInterstitialShow, isLoaded and isExpired query
 * the SDK object, and destroyAd releases it after the base teardown.
 */
package com.tornetra.fblibrary.excuter;

import core.AppContextHolder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.check.ExistsCheck;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;

public class FanInterstitial extends BaseInterstitial {

    /**
     * Null until initInterstitial runs and again after destroyAd.
     */
    public InterstitialAd interstitialAd;

    @Override
    public void initInterstitial() {
        // Creates the ad only once; later calls keep the existing ad and listener. Without a
        // network, nothing is created.
        if (interstitialAd == null && mNetwork != null) {
            interstitialAd = new InterstitialAd(AppContextHolder.getContext(), mNetwork.getCodeSeatId());
            interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Display is only logged; the base is told about impressions through
                    // onLoggingImpression instead.
                    AdLogUtil.Log().d("FanInterstitial", "interstitial ad show" + getLogString());
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdLogUtil.Log().d("FanInterstitial", "interstitial close" + getLogString());
                    adClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogUtil.Log().w("FanInterstitial", "interstitial is error, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMessage() + getLogString());
                    adFailedToLoad(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogUtil.Log().d("FanInterstitial", "interstitial is Loaded" + getLogString());
                    adLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLogUtil.Log().d("FanInterstitial", "interstitial is click" + getLogString());
                    adClicked(null);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    adImpression(null);
                }
            };
        }
    }

    public InterstitialAdListener interstitialAdListener;

    public FanInterstitial(Context context, Network network) {
        super(context, network);
    }

    @Override
    public void onInterstitialStartLoad() {
        // No load starts when the ad has not been created or has already loaded, so repeat calls
        // after a successful load do nothing.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            post(PltatformUtil.handler, new Runnable() {
                @Override
                public void run() {

                    try {
                        // Captured so the init callback can log how long SDK init took in
                        // milliseconds.
                        long start = System.currentTimeMillis();
                        ExistsCheck.initFan(AppContextHolder.getContext(), new AudienceNetworkAds.InitListener() {
                            @Override
                            public void onInitialized(AudienceNetworkAds.InitResult result) {
                                AdLogUtil.Log().d("FanInterstitial", "onInitialized " + (System.currentTimeMillis() - start));
                                // If destroyAd nulled the ad before init finished, or init failed,
                                // failure 30001 is reported.
                                if (result != null && result.isSuccess() && interstitialAd != null && mNetwork != null) {
                                    String payload = null;
                                    if (mNetwork.getBidInfo() != null) {
                                        payload = mNetwork.getBidInfo().getPayload();
                                    }
                                    // A null bid info or an empty payload gives a plain request;
                                    // otherwise the payload is attached, then cleared so it is
                                    // sent only once.
                                    if (TextUtils.isEmpty(payload)) {
                                        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                                    } else {
                                        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withBid(mNetwork.getBidInfo().getPayload()).build());
                                        mNetwork.setBidInfo(null);
                                    }
                                } else {
                                    adFailedToLoad(new TAdErrorCode(30001, result == null ? "" : result.getMessage()));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An exception while starting init is only logged; no failure callback is
                        // raised.
                        AdLogUtil.Log().e("FanInterstitial", "onInterstitialStartLoad " + Log.getStackTraceString(e));
                    }
                }
            });
        }
    }

    @Override
    public void onInterstitialShow(Activity activity) {
        if (interstitialAd != null) {
            // The activity argument is not used.
            interstitialAd.show();
        } else {
            onAdShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
            AdLogUtil.Log().e("FanInterstitial", "onInterstitialShow show error,mInterstitialAd is null");
        }
    }

    /**
     * loadAd delegates here, so the base loadAd logic runs unchanged.
     */
    public final void loadAdBase() {
        super.loadAd();
    }

    @Override
    public void loadAd() {
        loadAdBase();
    }

    @Override
    public boolean isLoaded() {
        // False before the ad is created, while it is still loading, and after destroyAd.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public boolean isSupportStopRequest() {
        return true;
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Runs after the base teardown. Nulling the ad makes isLoaded false and lets a later
        // initInterstitial create a new one.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        AdLogUtil.Log().d("FanInterstitial", "destroyAd " + getLogString());
    }

    @Override
    public boolean isExpired() {
        if (interstitialAd != null) {
            // The ad counts as expired once the SDK has invalidated it, or when the base expiry
            // applies.
            return interstitialAd.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public boolean isSupportRtBidding() {
        return true;
    }
}
