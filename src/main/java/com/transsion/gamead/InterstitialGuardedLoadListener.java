/*
 * Online-side listener for a two-source interstitial load that shares an AtomicBoolean with the
 * offline-side listener, so only the first accepted result reaches the wrapped listener, which may
 * be null.
 */
package com.transsion.gamead;

import com.transsion.gamead.impl.ps.PsAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

final class InterstitialGuardedLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    InterstitialGuardedLoadListener(AtomicBoolean handled, GameAdLoadListener listener) {
        this.handled = handled;
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMsg) {
        // A failure counts only while PsAdProvider has no ad ready. Example: online fails while
        // PsAdProvider is ready, so loadStatus and handled stay unchanged and the offline side
        // decides.
        if (!PsAdProvider.getInstance().isAdReady()) {
            AdManager.loadStatus = 2;
            if (this.handled.compareAndSet(false, true) && this.target != null) {
                this.target.onAdFailedToLoad(errorCode, errorMsg);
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
