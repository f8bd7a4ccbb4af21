/*
 * Offline-side listener for a two-source load: compareAndSet on the shared flag lets only the
 * first success set loadStatus to 1 and notify the wrapped listener; failures are ignored.
 */
package com.transsion.gamead;

import java.util.concurrent.atomic.AtomicBoolean;

final class OnceLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    OnceLoadListener(AtomicBoolean handled, GameAdLoadListener listener) {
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
