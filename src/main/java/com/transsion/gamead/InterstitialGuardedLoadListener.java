package com.transsion.gamead;

import com.transsion.gamead.impl.ps.PsAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Online listener for the load-status race; shares its flag with the offline listener, and a
 * failure is dropped while the offline ad is ready.
 */
final class InterstitialGuardedLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    InterstitialGuardedLoadListener(AtomicBoolean handled, GameAdLoadListener gameAdLoadListener) {
        this.handled = handled;
        this.target = gameAdLoadListener;
    }

    @Override
    public void onAdFailedToLoad(int i, String str) {
        if (!PsAdProvider.getInstance().isAdReady()) {
            // Marked as failed even when the other source already consumed the flag.
            AdManager.loadStatus = 2;
            if (this.handled.compareAndSet(false, true) && this.target != null) {
                this.target.onAdFailedToLoad(i, str);
            }
        }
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
