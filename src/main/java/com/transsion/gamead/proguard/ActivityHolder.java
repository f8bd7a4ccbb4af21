/*
 * Keeps a process-wide weak handle on the foreground activity: init registers one instance with
 * the Application, each resume replaces the static reference, and a destroy clears it only if it
 * still points at that activity.
 */
package com.transsion.gamead.proguard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The activity in front, kept current by the lifecycle callbacks that init registers: the latest
 * resumed activity, until that activity is destroyed.
 */
public final class ActivityHolder implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak so the holder does not keep a dead activity alive; readers must null-check both the
     * field and what get() returns.
     */
    public static volatile Reference<Activity> activityRef;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityHolder());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Reference<Activity> reference = activityRef;
        // The identity check stops a late destroy of an older activity from wiping a newer one
        // that has already resumed.
        if (reference != null && reference.get() == activity) {
            activityRef = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
