package com.transsion.game.analytics;

import android.content.Context;

import log.TrackLogger;

/**
 * The game's analytics tracker. Once initialized it keeps its config and records each event it
 * gets, with the app's package, on the tracker log; before that, events are dropped.
 */
public final class Tracker {
    private static volatile Config config;

    private Tracker() {
    }

    /**
     * A later init replaces the config; null makes events drop again.
     */
    public static void init(Config config) {
        Tracker.config = config;
    }

    public static void track(String category, String action, String key, String value) {
        // One read of the volatile field, so the check and the use see the same config.
        Config current = config;
        if (current == null) {
            return;
        }
        TrackLogger.log(current.context.getPackageName() + " " + category + "/" + action + " " + key + "=" + value);
    }

    public static final class Config {
        final Context context;

        public Config(Context context) {
            // Keeps the application context, whatever context the caller passes.
            this.context = context.getApplicationContext();
        }
    }
}
