package com.transsion.gamead;

final class ForwardingRewardLoadListener implements GameAdLoadListener {
    final GameAdLoadListener target;

    ForwardingRewardLoadListener(GameAdLoadListener listener) {
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int i, String str) {
        // Error -50 reaches the listener but keeps the current loadStatus; other errors set it to
        // failed.
        if (i != -50) {
            AdManager.loadStatus = 2;
        }
        if (this.target != null) {
            this.target.onAdFailedToLoad(i, str);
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
