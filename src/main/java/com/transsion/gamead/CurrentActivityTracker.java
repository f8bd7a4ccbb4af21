/*
 * Lifecycle callback that records, in a one-element array owned by its creator, the activity most
 * recently started or resumed. Any activity being destroyed clears the slot, even one that is not
 * the stored activity.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared with the creator, which reads index 0 after unregistering this tracker.
     */
    final Activity[] currentActivity;

    CurrentActivityTracker(Activity[] currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.currentActivity[0] = null;
    }

    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity[0] = activity;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity[0] = activity;
    }

    public void onActivityStopped(Activity activity) {
    }
}
