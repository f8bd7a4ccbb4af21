/*
 * Online-side listener for a two-source load that shares an AtomicBoolean with the offline-side
 * listener, so only the first accepted result reaches the wrapped listener, which may be null.
 */
package com.transsion.gamead;

import com.transsion.gamead.impl.ps.PsAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

final class PsGuardedLoadListener implements GameAdLoadListener {
    final AtomicBoolean handled;
    final GameAdLoadListener target;

    PsGuardedLoadListener(AtomicBoolean handled, GameAdLoadListener listener) {
        this.handled = handled;
        this.target = listener;
    }

    @Override
    public void onAdFailedToLoad(int errorCode, String errorMsg) {
        // A failure counts only while PsAdProvider has no ad ready; otherwise it is dropped and
        // the offline result decides. Example: online fails, PsAdProvider not ready, flag unset:
        // loadStatus becomes 2 and the caller gets the error.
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
