/*
 * Retries an ad load after a network change. It stops if the state still equals the observer's
 * stored state, is -1, or the ad's loading flag is set; otherwise startLoad runs on the
 * main-looper thread, directly or through a posted MainThreadRetryTask.
 */
package com.transsion.gamead.impl;

import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

/**
 * Retry load ad when network is first available after it is unavailable.
 */
class NetStateRetryTask implements Runnable {

    final NetStateObserver observer;

    NetStateRetryTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (observer.state == NetStateSync.getNetState()) {
            return;
        }
        if (NetStateSync.getNetState() != -1) {
            // Reads the raw loading field rather than isLoading, so a pending GameAd retry with a
            // nonzero failCount does not block this call.
            if (!observer.ad.loading) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    observer.ad.startLoad();
                } else {
                    AdInitializer.get().mainHandler.post(new MainThreadRetryTask(this));
                }
            }
        }
    }
}
