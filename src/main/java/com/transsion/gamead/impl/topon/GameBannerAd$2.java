package com.transsion.gamead.impl.topon;

import com.transsion.gamead.proguard.s1_2;
import com.transsion.gamead.proguard.t1_2;

/**
 * Runnable for a banner refresh; each run logs under the "GAD_Banner" tag.
 */
class GameBannerAd$2 implements Runnable {
    t1_2 outer;

    GameBannerAd$2(t1_2 banner) {
    }

    public void run() {
        // The log line comes first, so every refresh attempt is recorded before the throw.
        s1_2.a("GAD_Banner", "Banner refresh.");
        // always fails with a NullPointerException
        throw null;
    }
}
