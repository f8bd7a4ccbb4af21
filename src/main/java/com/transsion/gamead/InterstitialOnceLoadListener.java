/*
 * Offline-side listener for a two-source interstitial load: the first success across both sources,
 * decided by compareAndSet on the shared flag, sets loadStatus to 1 and notifies the wrapped
 * listener; failures are ignored.
 */
package com.transsion.gamead;

import java.util.concurrent.atomic.AtomicBoolean;

final class InterstitialOnceLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    InterstitialOnceLoadListener(AtomicBoolean handled, GameAdLoadListener listener) {
        this.handled = handled;
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMsg) {
    }

    @Override
    public void onAdLoaded() {
        if (this.handled.compareAndSet(false, true)) {
            AdManager.loadStatus = 1;
            if (this.target != null) {
                this.target.onAdLoaded();
            }
        }
    }
}
