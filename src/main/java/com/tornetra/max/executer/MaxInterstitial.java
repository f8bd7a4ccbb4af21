/*
 * Adapts an AppLovin MAX interstitial to the BaseInterstitial lifecycle. initInterstitial builds
 * the ad against the main activity and attaches a listener that maps MAX callbacks to base-class
 * events. onInterstitialStartLoad then waits for ExistsCheck's SDK setup before loading, and
 * onInterstitialShow and isLoaded both rely on the SDK's ready flag. destroyAd detaches the
 * listener and destroys the ad, leaving both fields null.
 */
package com.tornetra.max.executer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cloud.sdk.commonutil.util.LifecycleUtil;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.max.check.ExistsCheck;

import java.util.Objects;

public class MaxInterstitial extends BaseInterstitial {
    /**
     * Null until initInterstitial succeeds and again after destroyAd; load, show and isLoaded each
     * check it first.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Created only together with interstitialAd, so it is null whenever the ad is.
     */
    private MaxAdListener adListener;

    public MaxInterstitial(Context mContext, Network network) {
        super(mContext, network);
    }


    @Override
    public void destroyAd() {
        super.destroyAd();

        // The listener is cleared and detached before destroy, so no late callback reaches this
        // object.
        adListener = null;
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }

        AdLogUtil.Log().d("max_log", "destroy" + getLogString());

    }

    @Override
    protected void initInterstitial() {
        Context context = null;
        if (mContext != null && mContext.get() != null) {
            context = mContext.get();
        }
        // The ad is bound to the activity from LifecycleUtil.getMainActivity, so init fails with
        // code 30003 when there is none, as well as when the context, network ids or SDK instance
        // are missing. requireNonNull below throws if the repeated SDK lookup returns null.
        if (context != null && LifecycleUtil.getMainActivity() != null && mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())
                && !TextUtils.isEmpty(mNetwork.getApplicationId())
                && ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()) != null) {
            interstitialAd = new MaxInterstitialAd(mNetwork.getCodeSeatId(), Objects.requireNonNull(ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId())), LifecycleUtil.getMainActivity());

            adListener = new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    if (ad != null) {
                        try {
                            double revenue = ad.getRevenue();
                            if (revenue > 0) {
                                // Revenue is scaled by 100 000; for example, 0.002 gives 200.
                                // Non-positive revenue leaves the price unset.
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
                        onAdShowError(new TAdErrorCode(error.getCode(), error.getMessage()));
                    } else {
                        // With no MAX error, this falls back to code 30003 and a fixed message.
                        onAdShowError(new TAdErrorCode(30003, "MaxAd --> onAdDisplayFailed"));
                    }
                }
            };
            // Attached right after creation, so the first loadAd call already reports through this
            // listener.
            interstitialAd.setListener(adListener);
        } else {
            adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with params == null"));
        }
    }

    @Override
    protected void onInterstitialShow(Activity activity) {
        // The activity argument is not used; the ad shows on the activity it was created with, and
        // only when the SDK reports it ready. Otherwise code 50001 is reported.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        } else {
            onAdShowError(new TAdErrorCode(50001, "Max Ads failed to show"));
            AdLogUtil.Log().d("max_log", "Max Ads failed to show");
        }
    }

    @Override
    protected void onInterstitialStartLoad() {
        long start = System.currentTimeMillis();
        // Loading starts only after the SDK initialisation callback. If initInterstitial did not
        // create the ad, a 30003 load failure is reported instead.
        ExistsCheck.initAdSource(configuration -> {
            AdLogUtil.Log().d("max_log", "interstitial onSdkInitialized time:" + (System.currentTimeMillis() - start));
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            } else {
                adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with interstitialAd == null"));
            }
        });
    }

    /**
     * This is true once the ad object exists and the SDK reports an ad ready to show.
     */
    @Override
    public boolean isLoaded() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            return true;
        }
        return false;
    }
}
