/*
 * Wraps an Audience Network AdView as a banner for the shared base banner framework. getBanner
 * builds the view once, choosing its size from bannerSize, and attaches a listener that passes
 * click, load, error and impression events to the base callbacks. onBannerLoad posts a task to
 * PltatformUtil.handler that starts SDK init through ExistsCheck.initFan and, once init succeeds,
 * loads the view, attaching a bid payload if one is present. getBanner must run before the init
 * callback fires, since a missing view is reported as load failure 30001. onBannerDestroy releases
 * the view, and isExpired combines SDK invalidation with the base expiry rule.
 */
package com.tornetra.fblibrary.excuter;

import core.AppContextHolder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.check.ExistsCheck;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;

import java.lang.ref.WeakReference;

public class FanBanner extends BaseBanner<AdView> {

    /**
     * Chosen at construction and read only in getBanner: 0 gives height 50, 1 and 3 both give
     * height 90, 2 gives the 250 rectangle, and any other value, such as -1 or 7, falls back to
     * height 50.
     */
    public int bannerSize;
    public AdSize adSize;

    public FanBanner(Context context, Network network, int bannerSize) {
        super(context, network);
        this.bannerSize = bannerSize;
        // Holds the context only weakly in the inherited mContext field, so the banner does not
        // keep it reachable.
        mContext = new WeakReference<>(context);
        AdLogUtil.Log().d("FanBanner", "bannerSize:=" + bannerSize + getLogString());
    }

    /**
     * Null until getBanner builds it and again after onBannerDestroy; adListener is built
     * alongside it and reused for every load request.
     */
    public AdView adView;
    public AdListener adListener;

    @Override
    public AdView getBanner() {
        // Builds only once, so later calls return the same view. With no network or an empty code
        // seat id, nothing is built and null is returned.
        if (adView == null && mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())) {
            switch (bannerSize) {
                case 0:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    break;
                case 1:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    break;
                case 2:
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                    break;
                case 3:
                    adSize = AdSize.BANNER_HEIGHT_90;
                    break;
                default:
                    adSize = AdSize.BANNER_HEIGHT_50;
                    break;
            }

            // The view is created with the context from AppContextHolder, not the context passed
            // to the constructor.
            adView = new AdView(AppContextHolder.getContext(), mNetwork.getCodeSeatId(), adSize);
            adListener = new AdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onAdClicked" + getLogString());
                    // Click and impression reach the base callbacks with a null argument.
                    adClicked(null);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onAdLoaded" + getLogString());
                    adLoaded();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogUtil.Log().w("FanBanner", "banner onError:" + adError.getErrorCode() + getLogString());
                    // The SDK's error code and message are carried into TAdErrorCode unchanged.
                    adFailedToLoad(new TAdErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLogUtil.Log().d("FanBanner", "banner onLoggingImpression" + getLogString());
                    adImpression(null);
                }
            };
        }
        return adView;
    }

    @Override
    public void onBannerLoad() {
        // The load runs as a posted task. An exception thrown while starting init is only logged,
        // so no failure callback is raised for it.
        post(PltatformUtil.handler, new Runnable() {
            @Override
            public void run() {
                try {
                    // Captured so onInitialized can log how many milliseconds SDK init took.
                    long start = System.currentTimeMillis();

                    ExistsCheck.initFan(AppContextHolder.getContext(), new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            AdLogUtil.Log().d("FanBanner", "onInitialized " + (System.currentTimeMillis() - start));
                            // Needs both a successful init and a built adView. If getBanner was
                            // never called, or onBannerDestroy ran before init finished, control
                            // goes to the failure branch.
                            if (result != null && result.isSuccess() && adView != null && mNetwork != null) {
                                String payload = null;
                                if (mNetwork.getBidInfo() != null) {
                                    payload = mNetwork.getBidInfo().getPayload();
                                }

                                // A null bid info or an empty payload gives a plain request;
                                // otherwise the payload is attached with withBid.
                                if (TextUtils.isEmpty(payload)) {
                                    adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
                                } else {
                                    AdLogUtil.Log().d("FanBanner", "load banner with bid info");
                                    adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).withBid(mNetwork.getBidInfo().getPayload()).build());
                                    // The bid info is cleared after it is sent, so a later load
                                    // uses a plain request unless new bid info is set.
                                    mNetwork.setBidInfo(null);
                                }
                            } else {
                                // Failure code 30001 carries the init result's message, or an
                                // empty message when result is null.
                                adFailedToLoad(new TAdErrorCode(30001, result == null ? "" : result.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    AdLogUtil.Log().e("FanBanner", "onBannerLoad " + Log.getStackTraceString(e));
                }
            }
        });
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
    public boolean isSupportStopRequest() {
        return true;
    }

    @Override
    public void onBannerDestroy() {
        // Setting the field to null after destroy lets a later getBanner build a fresh view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        AdLogUtil.Log().d("FanBanner", "destroyAd " + getLogString());
    }

    @Override
    public void showBanner() {
        if (adView != null) {
            // Only sets visibility; placing the view in a layout is left to the caller of
            // getBanner.
            adView.setVisibility(View.VISIBLE);
        } else {
            onAdShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
            AdLogUtil.Log().e("FanBanner", "showBanner error,adView is null");
        }
    }

    /**
     * The ad counts as expired once the AdView has been invalidated,
     * or when the base expiry applies.
     */
    @Override
    public boolean isExpired() {
        // When there is no view, only the base rule decides.
        if (adView != null) {
            return adView.isAdInvalidated() || super.isExpired();
        }
        return super.isExpired();
    }

    @Override
    public boolean isSupportRtBidding() {
        return true;
    }
}
