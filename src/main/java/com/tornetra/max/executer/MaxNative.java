/*
 * Adapts AppLovin MAX native ads to BaseNative. initNative creates a MaxNativeAdLoader and
 * attaches the listener built in the constructor, and onNativeAdStartLoad waits for ExistsCheck's
 * SDK setup before loading. Each loaded ad is converted to a TAdNativeInfo and passed through the
 * base filter; accepted ones are added to mNatives and remembered in loadedAd.
 * registerViewForInteraction later renders loadedAd into the container's MaxNativeAdView, and
 * destroyAd frees the kept ad and the loader.
 */
package com.tornetra.max.executer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.common.utils.AdUtil;
import com.tornetra.max.check.ExistsCheck;
import com.tornetra.max.util.PlatformUtil;

import java.util.List;
import java.util.Objects;

/**
 * Native adapter over AppLovin MAX. It keeps only the latest accepted ad and renders it into a
 * MaxNativeAdView.
 */
public class MaxNative extends BaseNative {

    /**
     * Null until initNative succeeds and again after destroyAd.
     */
    public MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdListener nativeAdListener;
    /**
     * The one MAX ad kept alive; both render and destroy act on it.
     */
    private MaxAd loadedAd;

    public MaxNative(Context mContext, Network network, int adCount) {
        super(mContext, network, adCount);
        nativeAdListener = new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                AdLogUtil.Log().d("max_log", "onNativeAdLoaded");
                // Callbacks with a null ad or no native ad are ignored entirely, with neither
                // success nor failure reported.
                if (ad != null && ad.getNativeAd() != null) {
                    TAdNativeInfo temp = PlatformUtil.getTAdNativeInfo(ad, mAdt, getTtl(), MaxNative.this);
                    // A result of 0 accepts the ad; any other value is the rejection reason, later
                    // reused as the error code.
                    int filter = filter(temp);
                    if (filter == 0) {
                        // Each accepted ad replaces the previous one, so the old one is destroyed
                        // to free its resources.
                        if (nativeAdLoader != null && loadedAd != null) {
                            nativeAdLoader.destroy(loadedAd);
                        }
                        loadedAd = ad;
                        mNatives.add(temp);
                    } else {
                        // A rejected ad is released on both sides, the wrapped info and the MAX
                        // ad, since nothing else keeps it.
                        AdUtil.release(temp);
                        if (nativeAdLoader != null) {
                            nativeAdLoader.destroy(ad);
                        }
                    }

                    // mNatives can still hold earlier accepted ads, so a rejected ad still reports
                    // success with those. Failure with the filter code is reported only when the
                    // list is empty; for example, filter returning 3 with no earlier ads gives
                    // error code 3.
                    if (mNatives.size() > 0) {
                        adLoaded(mNatives);
                    } else {
                        adFailedToLoad(new TAdErrorCode(filter, "ad filter"));
                        AdLogUtil.Log().w("max_log", "ad not pass sensitive check or no icon or image filter:" + filter);
                    }
                }

            }


            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                if (error != null) {
                    adFailedToLoad(new TAdErrorCode(error.getCode(), "Max Ads failed to load ad with error message: " + error.getMessage()));
                    AdLogUtil.Log().d("max_log", "Max onError max code：" + error.getCode() + "，message：" + error.getMessage());
                } else {
                    adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                adClicked(null);
                AdLogUtil.Log().d("max_log", "Max Ads onAdClick");
            }


            @Override
            public void onNativeAdExpired(MaxAd ad) {
                // Expiry falls through to the SDK listener's default, and
                // registerViewForInteraction checks isExpired itself before rendering.
                super.onNativeAdExpired(ad);
            }
        };
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        // Frees the kept ad before the loader itself is destroyed.
        if (loadedAd != null) {
            nativeAdLoader.destroy(loadedAd);
        }
        if (nativeAdLoader != null) {
            // The listener is detached first, so destroying the loader cannot trigger callbacks
            // here.
            nativeAdLoader.setNativeAdListener(null);
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        nativeAdListener = null;
        loadedAd = null;
        AdLogUtil.Log().d("max_log", "destroy" + getLogString());
    }

    @Override
    protected void initNative() {
        Context context = null;
        if (mContext != null && mContext.get() != null) {
            context = mContext.get();
        }
        // A missing context and invalid network settings both report the same 30003 failure.
        // requireNonNull below throws if the repeated SDK lookup returns null.
        if (context != null) {
            if (mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())
                    && !TextUtils.isEmpty(mNetwork.getApplicationId())
                    && ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()) != null) {
                nativeAdLoader = new MaxNativeAdLoader(mNetwork.getCodeSeatId(), Objects.requireNonNull(ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId())), context);
                nativeAdLoader.setNativeAdListener(nativeAdListener);
            } else {
                adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with mNetwork == null"));
            }
        } else {
            adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with mNetwork == null"));
        }
    }

    @Override
    protected void onNativeAdStartLoad() {
        long start = System.currentTimeMillis();
        // Loading waits for the SDK initialisation callback and fails with 30003 if initNative did
        // not create the loader.
        ExistsCheck.initAdSource(configuration -> {
            AdLogUtil.Log().d("max_log", "interstitial onSdkInitialized time " + (System.currentTimeMillis() - start));
            if (nativeAdLoader != null) {
                nativeAdLoader.loadAd();
            } else {
                adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with nativeAdLoader == null"));
            }
        });
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdNativeInfo info) {
        // The show is logged before any checks, so it is recorded even when nothing is rendered.
        logTrigerShow(info);
        // The container's first child must already be a MaxNativeAdView, which this method only
        // fills and does not create. clickViews is not used.
        if (container == null || !(container.getChildAt(0) instanceof MaxNativeAdView)) {
            return;
        }

        // Only an unexpired kept ad is rendered, and the impression is reported only after
        // rendering; otherwise the call does nothing more.
        if (loadedAd != null && loadedAd.getNativeAd() != null && !loadedAd.getNativeAd().isExpired()) {
            nativeAdLoader.render((MaxNativeAdView) container.getChildAt(0), loadedAd);
            adImpression(info);
        }
    }

    @Override
    public void unregisterView(AdNativeInfo info) {

    }
}
