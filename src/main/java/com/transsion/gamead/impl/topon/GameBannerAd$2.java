/*
 * Runnable built from a GameBannerAd; its run method writes a "Banner refresh." info log under the
 * GAD_Banner tag.
 */
package com.transsion.gamead.impl.topon;

import com.transsion.gamead.proguard.Logger;

class GameBannerAd$2 implements Runnable {
    GameBannerAd outer;

    GameBannerAd$2(GameBannerAd banner) {
    }

    public void run() {
        Logger.info("GAD_Banner", "Banner refresh.");
        // always fails with a NullPointerException
        throw null;
    }
}
