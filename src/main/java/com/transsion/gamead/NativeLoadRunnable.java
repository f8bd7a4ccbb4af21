/*
 * Runnable that loads a native ad through the channel from AdChannelRouter with the stored
 * listener, checking the ad switch when it runs; with the switch off it only logs and the listener
 * is not called.
 */
package com.transsion.gamead;

import com.transsion.gamead.proguard.AdChannelRouter;
import com.transsion.gamead.proguard.Logger;

class NativeLoadRunnable implements Runnable {
    final AdManager manager;
    final GameAdLoadListener loadListener;

    NativeLoadRunnable(AdManager adManager, GameAdLoadListener loadListener) {
        this.manager = adManager;
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        if (!AdManager.isAdEnabled()) {
            Logger.warn("GAD_Native", "Native ad is closed while call load native.");
            return;
        }
        Logger.info("GAD_Native", "Chose chanel to load native ad.");
        AdChannelRouter.getNativeAdChannel().load(loadListener);
    }
}
