package com.transsion.gamead;

import com.transsion.game.analytics.Tracker;

/**
 * Hands the ad SDK's events (a category, an action, and one key with its value) to the analytics
 * Tracker.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void track(String category, String action, String key, String value) {
        // Tracker drops it until Tracker.init has run.
        Tracker.track(category, action, key, value);
    }
}
