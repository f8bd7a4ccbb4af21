// Stand-in for Google Mobile Ads' RewardedAdCallback (an ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(@NonNull RewardItem rewardItem);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
