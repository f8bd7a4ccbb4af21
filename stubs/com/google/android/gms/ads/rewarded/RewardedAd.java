// Stand-in for Google Mobile Ads' RewardedAd (an ad service, not rebuilt here): a load is served
// by AdRequest; a show opens the loaded ad, earns its reward and closes right after; it fails to
// show on an activity that is finishing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    /** The show failed because the app is not in the foreground. */
    static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final Context context;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        request.serve(context, () -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, callback::onRewardedAdFailedToLoad);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (activity.isFinishing()) {
            callback.onRewardedAdFailedToShow(ERROR_CODE_APP_NOT_FOREGROUND);
            return;
        }
        // A show before any load still opens and rewards here; the SDK reports not ready instead.
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        new Handler(Looper.getMainLooper()).post(callback::onRewardedAdClosed);
    }
}
