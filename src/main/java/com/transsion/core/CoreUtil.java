package com.transsion.core;

import android.content.Context;

/**
 * Holds the application context for the SDK parts that have no context of their own. The
 * Application sets it at start.
 */
public final class CoreUtil {
    private static Context context;

    private CoreUtil() {
    }

    public static void init(Context context) {
        // The application context, so no activity passed in is kept here.
        CoreUtil.context = context.getApplicationContext();
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
