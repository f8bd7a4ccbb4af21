/*
 * Sends the ad SDK's messages to the Android info log under the caller's tag.
 */
package com.transsion.gamead.proguard;

import android.util.Log;

/** The ad SDK's log. */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
