package com.transsion.gamead;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Offline-side listener: only a first success is forwarded, and failures are ignored so the online
 * side alone reports them.
 */
final class OnceLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    OnceLoadListener(AtomicBoolean handled, GameAdLoadListener gameAdLoadListener) {
        this.handled = handled;
        this.target = gameAdLoadListener;
    }

    @Override
    public void onAdFailedToLoad(int i, String str) {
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
