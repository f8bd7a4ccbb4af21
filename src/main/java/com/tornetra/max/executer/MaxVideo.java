/*
 * Adapts a MAX rewarded ad to the BaseVideo life cycle. initVideo builds the MaxRewardedAd
 * together with a listener that turns MAX callbacks into the base class's load, show, reward,
 * click and close events. onVideoStartLoad then starts SDK initialization and requests the ad once
 * it completes. The ad and listener fields are the shared state: isLoaded, onVideoShow and
 * destroyAd all act on the instance created in initVideo, and after destroyAd they see null.
 */
package com.tornetra.max.executer;

import static com.tornetra.max.check.ExistsCheck.MAX_TAG;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cloud.sdk.commonutil.util.ActivityUtil;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.Network;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.max.check.ExistsCheck;

public class MaxVideo extends BaseVideo {

    /**
     * create MaxVideo with {@link MaxRewardedAd}
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Kept so destroyAd can drop it; the ad itself holds it through setListener.
     */
    private MaxRewardedAdListener rewardedAdListener;

    public MaxVideo(Context context, Network network) {
        super(context, network);
    }

    @Override
    protected void initVideo() {
        //init MaxVideo with the unitId from network and create MaxRewardedAd
        Context context = mContext != null && mContext.get() != null ? mContext.get() : null;

        // Context, top activity, unit id, application id and the SDK instance must all be present.
        // Otherwise the load fails at once with code 30001.
        if (context != null && ActivityUtil.getTopActivity() != null
                && mNetwork != null && !TextUtils.isEmpty(mNetwork.getCodeSeatId())
                && !TextUtils.isEmpty(mNetwork.getApplicationId())
                && ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()) != null) {

            String unitId = mNetwork.getCodeSeatId();
            // The second getAppLovinSdk call returns the instance cached by the check above. The
            // ad is bound to the activity that is on top at this moment.
            rewardedAd = MaxRewardedAd.getInstance(unitId, ExistsCheck.getAppLovinSdk(context, mNetwork.getApplicationId()), ActivityUtil.getTopActivity());
            rewardedAdListener = new MaxRewardedAdListener() {
                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
                    onReward();
                    AdLogUtil.Log().d(MAX_TAG, "Max Ads onUserEarnedReward");
                }

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    if (maxAd != null) {
                        try {
                            double dAdPrice = maxAd.getRevenue();
                            if (dAdPrice > 0) {
                                // Revenue is scaled by 100 * 1000 before being stored as the eCPM
                                // price, so a revenue of 0.002 becomes 200. Zero or negative
                                // revenue leaves the price unset.
                                setEcpmPrice(dAdPrice * 100 * 1000);
                            }
                            AdLogUtil.Log().d(MAX_TAG, "onAdLoad，max price:" + dAdPrice);
                        } catch (Exception e) {
                            AdLogUtil.Log().d(MAX_TAG, Log.getStackTraceString(e));
                        }
                        // adLoaded is still reported when reading the revenue throws, because that
                        // exception is caught above.
                        adLoaded();
                    } else {
                        // A null ad is treated as a load failure with code 30003.
                        adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    if (maxError != null) {
                        adFailedToLoad(new TAdErrorCode(maxError.getCode(), "Max Ads failed to load ad with error message: " + maxError.getMessage() + ""));
                        AdLogUtil.Log().d(MAX_TAG, "Max onError max code：" + maxError.getCode() + "，message：" + maxError.getMessage());
                    } else {
                        adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad with error "));
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // Display is counted as the impression; no extra info is passed.
                    adImpression(null);
                    AdLogUtil.Log().d(MAX_TAG, "Max Ads onAdShowed");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    adClosed();
                    AdLogUtil.Log().d(MAX_TAG, "Max Ads onAdDismissed");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    adClicked(null);
                    AdLogUtil.Log().d(MAX_TAG, "Max Ads onAdClick");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    AdLogUtil.Log().d(MAX_TAG, "MaxAd --> onAdDisplayFailed");
                    if (maxError != null) {
                        onAdShowError(new TAdErrorCode(maxError.getCode(), "MaxAd --> onAdDisplayFailed"));
                    } else {
                        onAdShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
                    }
                }
            };
            rewardedAd.setListener(rewardedAdListener);
        } else {
            adFailedToLoad(new TAdErrorCode(30001, "Max Ads failed to load ad error with mNetwork == null"));
        }
    }

    @Override
    protected void onVideoStartLoad() {
        // The ad request is sent only from the initialization callback, so loading waits until the
        // SDK reports it is initialized.
        ExistsCheck.initAdSource(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                loadRewardedAd(appLovinSdkConfiguration);
            }
        });
    }

    /**
     * rewardedAd is null when initVideo's checks failed or after destroyAd, and that case is
     * reported as failure 30003.
     */
    private void loadRewardedAd(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        } else {
            adFailedToLoad(new TAdErrorCode(30003, "Max Ads failed to load ad error with rewardedAd == null"));
        }
    }

    /**
     * Whether a rewarded ad instance has been created and has an ad ready to show.
     */
    @Override
    public boolean isLoaded() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    protected void onVideoShow(Activity activity) {
        if (rewardedAd != null) {
            rewardedAd.showAd();
        } else {
            onAdShowError(new TAdErrorCode(50001, "MAX Ads failed to show, rewardedAd is null"));
            AdLogUtil.Log().d(MAX_TAG, "Max Ads failed to show, pageRewardedAd is null");
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (rewardedAdListener != null) {
            rewardedAdListener = null;
        }
        if (rewardedAd != null) {
            // The listener is detached before destroy, so no MAX callback reaches this object
            // afterwards.
            rewardedAd.setListener(null);
            rewardedAd.destroy();
            // With the field cleared, isLoaded returns false and onVideoShow reports error 50001.
            rewardedAd = null;
        }
        AdLogUtil.Log().d(MAX_TAG, "destroy" + getLogString());
    }
}
