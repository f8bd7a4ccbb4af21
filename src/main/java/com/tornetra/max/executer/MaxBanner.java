/*
 * Adapts an AppLovin MAX banner to the BaseBanner lifecycle. The constructor builds a listener
 * that turns MAX load, display, click and hide callbacks into base-class events. getBanner lazily
 * creates and sizes a single MaxAdView wired to that listener, and onBannerLoad waits for
 * ExistsCheck to finish SDK setup before asking that view to load. Every method shares adView, and
 * onBannerDestroy detaches the listener and destroys the view.
 */
package com.tornetra.max.executer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.max.check.ExistsCheck;

import java.util.Objects;

public class MaxBanner extends BaseBanner {
    /**
     * getBanner creates this at most once, while it is null. It stays null if getBanner's
     * prerequisites fail, and becomes null again after onBannerDestroy.
     */
    private MaxAdView adView;
    /**
     * Chooses the sizing branch in getBanner: 0 to 3 select the 320dp adaptive layout, and any
     * other value selects the full-width 50 or 90dp layout.
     */
    private final int sizeType;

    /**
     * Built in the constructor, attached to adView in getBanner, and cleared in onBannerDestroy.
     */
    private MaxAdViewAdListener adListener;

    public MaxBanner(Context mContext, Network network, int sizeType) {
        super(mContext, network);
        this.sizeType = sizeType;

        adListener = new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // A null ad is reported as a load failure with code 30003 instead of a successful
                // load.
                if (maxAd != null) {
                    try {
                        double revenue = maxAd.getRevenue();
                        if (revenue > 0) {
                            AdLogUtil.Log().d("max_log", "onAdLoad，max price" + revenue);
                            // Revenue is scaled by 100 000 before being stored; for example, 0.002
                            // becomes 200. Zero or negative revenue leaves the stored price
                            // untouched.
                            double ecpmPrice = revenue * 100 * 1000;
                            setEcpmPrice(ecpmPrice);
                        }
                        AdLogUtil.Log().d("max_log", "onAdLoad，max price:" + revenue);
                    } catch (Exception e) {
                        AdLogUtil.Log().d("max_log", Log.getStackTraceString(e));
                    }

                    adLoaded();
                } else {
                    adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                if (maxError != null) {
                    adFailedToLoad(new TAdErrorCode(maxError.getCode(), "Max Ads failed to load ad with error message: " + maxError.getMessage()));
                    AdLogUtil.Log().d("max_log", "Max onError max code：" + maxError.getCode() + "，message：" + maxError.getMessage());
                } else {
                    adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                adImpression(null);
                AdLogUtil.Log().d("max_log", "Max Ads onAdShowed");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                adClosed();
                AdLogUtil.Log().d("max_log", "Max Ads onAdDismissed");
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                adClicked(null);
                AdLogUtil.Log().d("max_log", "Max Ads onAdClick");
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                AdLogUtil.Log().d("max_log", "MaxAd --> onAdDisplayFailed");
                if (maxError != null) {
                    onAdShowError(new TAdErrorCode(maxError.getCode(), "MaxAd --> onAdDisplayFailed"));
                } else {
                    // With no MAX error there is no code to forward, so the shared show-exception
                    // code is used.
                    onAdShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
                }

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }
        };
    }


    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLogUtil.Log().d("max_log", "destroy" + getLogString());
    }

    /**
     * create banner ad
     *
     * @return Max Banner
     */
    @Override
    protected View getBanner() {

        AdLogUtil.Log().d("max_log", "getBanner " + adView);

        // The application context is used for both the view and the SDK lookup. If the context
        // holder is missing or its get() returns null, no view is created and null is returned.
        Context context = null;
        if (mContext != null && mContext.get() != null) {
            context = mContext.get();
        }
        if (context != null) {
            context = context.getApplicationContext();
        }

        // Every condition must hold, including a non-null SDK instance for the application id;
        // otherwise the existing adView, or null, is returned unchanged. The SDK is looked up
        // again on the next line, and requireNonNull throws if that second lookup yields null.
        if (adView == null && context != null && mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())
                && !TextUtils.isEmpty(mNetwork.getApplicationId())
                && ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()) != null) {
            adView = new MaxAdView(mNetwork.getCodeSeatId(), MaxAdFormat.BANNER, Objects.requireNonNull(ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId())), context);
            // Requests an adaptive banner, whose height is computed below from the chosen width.
            adView.setExtraParameter("adaptive_banner", "true");

            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            int height;

            // size types 0..3 use a fixed 320dp adaptive banner
            switch (sizeType) {
                // For example, sizeType 2 sets the width to 320dp in pixels and the height to
                // MAX's adaptive height for 320dp.
                case 0:
                case 1:
                case 2:
                case 3:
                    adView.setLocalExtraParameter("adaptive_banner_width", 320);
                    width = AppLovinSdkUtils.dpToPx(context, 320);
                    height = adView.getAdFormat().getAdaptiveSize(320, context).getHeight();
                    break;
                default:
                    // Height here is in dp: 90 on tablets, 50 otherwise, with width left at
                    // MATCH_PARENT.
                    height = AppLovinSdkUtils.isTablet(context) ? 90 : 50;
                    break;
            }
            // Both branches leave height in dp at this point, so converting once here keeps the
            // layout params in pixels.
            height = AppLovinSdkUtils.dpToPx(context, height);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            adView.setLayoutParams(layoutParams);
            adView.setListener(adListener);
        }
        return adView;
    }

    @Override
    protected void onBannerDestroy() {
        AdLogUtil.Log().d("max_log", "onBannerDestroy");
        // The listener is detached before destroy, so late SDK callbacks cannot drive base-class
        // events on a torn-down banner.
        adListener = null;
        if (adView != null) {
            adView.setListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected void onBannerLoad() {
        AdLogUtil.Log().d("max_log", "onBannerLoad");
        long start = System.currentTimeMillis();
        // Loading waits for the SDK initialisation callback. adView must already exist from
        // getBanner by then, or the load fails with code 30003.
        ExistsCheck.initAdSource(configuration -> {
            AdLogUtil.Log().d("max_log", "banner onSdkInitialized time：  " + (System.currentTimeMillis() - start));
            if (adView != null) {
                adView.loadAd();
            } else {
                adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with adView == null"));
            }
        });
    }

    @Override
    protected void showBanner() {
        AdLogUtil.Log().d("max_log", "showBanner");
        if (adView != null) {
            // Only changes visibility; the view is not added to any parent here.
            adView.setVisibility(View.VISIBLE);
        }
    }

}
