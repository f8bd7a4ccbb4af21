package com.transsion.gamead;

final class ForwardingLoadListener implements GameAdLoadListener {
    final GameAdLoadListener target;

    ForwardingLoadListener(GameAdLoadListener listener) {
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int i, String str) {
        // Error -50 is passed on but leaves loadStatus unchanged; every other error marks it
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
