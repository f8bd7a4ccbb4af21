package com.transsion.gamead;

import com.transsion.gamead.proguard.Logger;

/** Reports the ad SDK's events: a category, an action, and one key with its value. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(String category, String action, String key, String value) {
        Logger.log("GAD_Event", category + "/" + action + " " + key + "=" + value);
    }
}
