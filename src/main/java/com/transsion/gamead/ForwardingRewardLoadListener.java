/*
 * Records load results in AdManager.loadStatus, 1 on success and 2 on failure except code -50,
 * which leaves it unchanged, then passes them to a wrapped listener that may be null.
 */
package com.transsion.gamead;

final class ForwardingRewardLoadListener implements GameAdLoadListener {
    final GameAdLoadListener target;

    ForwardingRewardLoadListener(GameAdLoadListener listener) {
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMsg) {
        if (errorCode != -50) {
            AdManager.loadStatus = 2;
        }
        if (this.target != null) {
            this.target.onAdFailedToLoad(errorCode, errorMsg);
        }
    }

    @Override
    public void onAdLoaded() {
        AdManager.loadStatus = 1;
        if (this.target != null) {
            this.target.onAdLoaded();
        }
    }
}
