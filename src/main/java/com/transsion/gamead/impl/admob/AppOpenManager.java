/*
 * Loads and shows AdMob app-open ads for the whole process. The constructor registers for activity
 * callbacks, which track the foreground activity in currentActivity, and for process lifecycle
 * events, whose ON_START records startTime and calls showAdIfAvailable. That call shows a loaded
 * ad under four hours old, or otherwise calls fetchAd, whose load callback stores the ad with its
 * load time and may show it at once within the delay window. Dismissing an ad clears it and starts
 * the next load, so the cycle repeats; the static isShowing flag is shared by every instance.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdEventTracker;
import com.transsion.gamead.proguard.AdLogger;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static, so it is shared by every instance; set when an ad appears and cleared on dismissal.
     */
    private static boolean isShowing = false;
    private Activity currentActivity;
    private Application application;

    /**
     * Epoch milliseconds of the last successful load, used by isAdAvailable for the four-hour
     * limit.
     */
    private long loadTime = 0;
    /**
     * Seconds after startTime within which a finished load is shown at once; it is reset to 0
     * after such a show.
     */
    int delaySeconds = 0;

    /**
     * Constructor
     *
     */
    public AppOpenManager(String adUnitId, AdEventTracker.TrackerCallback reporter) {
        this.reporter = reporter;
        this.adUnitId = adUnitId;
        application = AdInitializer.get().application;
        application.registerActivityLifecycleCallbacks(this);
        // Registered last because the lifecycle owner may replay ON_START at once, and onStart
        // reaches fetchAd, which needs adUnitId, application and reporter already set.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    long startTime = 0;

    boolean isLoading = false;

    /**
     * Shows the ad if one isn't already showing.
     */
    public final void showAdIfAvailable() {
        // Nothing is shown or fetched from here unless isDebugInternal is set.
        if (!AdInitializer.get().isDebugInternal) {
            return;
        }
        if (currentActivity == null) {
            return;
        }

        AdLogger.debug(TAG, "Will show open ad.");
        // While an ad is showing, appOpenAd is still held, so the fallback fetchAd returns early
        // instead of loading another.
        if (!isShowing && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdLogger.debug(TAG, "Open ad click");
                            reporter.clickEvent().report();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdLogger.debug(TAG, "On open ad dismiss.");
                            // Cleared before fetchAd so isAdAvailable is false and the next load
                            // is not skipped.
                            appOpenAd = null;
                            isShowing = false;

                            fetchAd(currentActivity);
                            reporter.closeEvent().report();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdLogger.debug(TAG, "Fail to show open ad by admob, the code = " + adError.getCode() + ",the message = "+adError.getMessage());
                            // The ad and isShowing are left as they were, so a later call retries
                            // the same ad while it is under four hours old.
                            reporter.showEvent(false).report();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdLogger.debug(TAG, "Open ad was show by admob.");
                            isShowing = true;
                            reporter.showEvent(true).report();
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            AdLogger.debug(TAG, "Fetch open ad.");
            fetchAd(currentActivity);
        }
    }

    /**
     * Loads an app open ad unless one is available or already loading.
     */
    public final void fetchAd(Activity activity) {
        // The activity is stored even when returning early, and may be null; loading itself uses
        // the application context, not this activity.
        currentActivity = activity;

        if (isAdAvailable()) {
            return;
        }

        // Guards against overlapping loads; cleared by the load callback, or when the load call
        // throws.
        if (isLoading) {
            return;
        }

        isLoading = true;
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        AdLogger.warn(TAG, "AppOpen AD onAdFailedToLoad. " + loadAdError.getCode() + ";" + loadAdError.getMessage());
                        GameSDKUtils.LOG.d("AppOpen AD onAdFailedToLoad. " + loadAdError.getCode() + ";" + loadAdError.getMessage());
                        isLoading = false;
                        reporter.loadEvent(false).report();
                        final GameAdLoadListener listener = loadListener;
                        if (listener != null) {
                            listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AdLogger.debug(TAG, "App open ad is loaded.");
                        isLoading = false;
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        GameSDKUtils.LOG.v("AppOpen AD onAdLoaded.");

                        reporter.loadEvent(true).report();
                        final GameAdLoadListener listener = loadListener;
                        if (listener != null) {
                            listener.onAdLoaded();
                        }

                        // Show right away if the ad arrived within delaySeconds of the app start
                        long now = System.currentTimeMillis();
                        // The long multiplier keeps the product from int overflow. Example:
                        // delaySeconds 5 gives 5000 ms, so a load finishing 3000 ms after
                        // startTime shows now, and one finishing at 6000 ms waits for the next
                        // start.
                        if (now - startTime < delaySeconds * 1000L) {
                            AdLogger.debug(TAG, "Show open ad now.");
                            showAdIfAvailable();
                            // With 0 the check would need a negative elapsed time, so later loads
                            // no longer show on their own.
                            delaySeconds = 0;
                        }
                    }
                };

        AdRequest request = new AdRequest.Builder().build();
        AdLogger.info(TAG, "Request load open ad , the ad unit = " + this.adUnitId);
        try {
            AppOpenAd.load(
                    application, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            AdLogger.debug(TAG, "Call request open loaded.");
        }catch (Exception e) {
            isLoading = false;
            AdLogger.warn(TAG, "Can not show app open ad.");
            AdLogger.warn(TAG, "Exception message = "+e.getMessage());
        }catch (Error error) {
            isLoading = false;
            AdLogger.warn(TAG, "Error message" + error.getMessage());
        }
    }

    /**
     * Returns whether an ad is loaded and less than four hours old.
     */
    public final boolean isAdAvailable() {
        // The limit is 1000 * 60 * 60 * 4 = 14,400,000 ms; an ad loaded 14,400,001 ms ago counts
        // as unavailable, and a null ad always does.
        return appOpenAd != null && (new Date()).getTime() - this.loadTime < (1000 * 60 * 60 * 4);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        // Activities whose class name starts with com.google clear currentActivity, so shows and
        // fetches have no host until another activity starts or resumes.
        if (!activity.getClass().getName().startsWith("com.google")) {
            currentActivity = activity;
        } else {
            currentActivity = null;
        }
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLogger.debug(TAG, "onStart");
        // Recorded before the show attempt so that a load started from here measures its delay
        // from this start.
        startTime = System.currentTimeMillis();
        showAdIfAvailable();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (!activity.getClass().getName().startsWith("com.google")) {
            currentActivity = activity;
        } else {
            currentActivity = null;
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Clears the host for any destroyed activity, not only the one stored.
        currentActivity = null;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    private String adUnitId;
    static final String TAG = "GAD_Open";
    /**
     * Optional; each callback reads it once into a local before the null check and call.
     */
    GameAdLoadListener loadListener;
    /**
     * Called without a null check in every callback, so it must be non-null.
     */
    AdEventTracker.TrackerCallback reporter;
}
