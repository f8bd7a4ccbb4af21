/*
 * Passes load results to a wrapped listener, which may be null, after recording them in
 * AdManager.loadStatus: 1 on success, 2 on failure with any code except -50, which leaves the
 * status unchanged.
 */
package com.transsion.gamead;

final class ForwardingLoadListener implements GameAdLoadListener {
    final GameAdLoadListener target;

    ForwardingLoadListener(GameAdLoadListener listener) {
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
