/*
 * Loads and shows splash ads through TSplashAd for the whole process. The constructor builds one
 * TSplashAd whose request body carries a listener: onLoad marks the ad loaded and may show it
 * within the delay window, onError clears the load state, and onClosed clears it and fetches
 * again. Activity callbacks track the foreground activity, and process ON_START records startTime
 * and calls showAdIfAvailable, which posts the show to the UI thread or falls back to fetchAd.
 * Loaded state is a plain flag with no age limit, and the static isShowing flag is shared by every
 * instance.
 */
package com.transsion.gamead.impl.hs;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.bean.TAdRequestBody;
import com.tornetra.common.interfacz.TAdListener;
import com.tornetra.mediation.ad.TSplashAd;
import com.tornetra.mediation.ad.TSplashView;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdEventTracker;
import com.transsion.gamead.proguard.AdLogger;

public class HsOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static, so every instance shares it; set in onShow and cleared in onClosed.
     */
    private static boolean isShowing = false;

    /**
     * Gates only the Log.d output; the AdLogger calls run regardless.
     */
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Created once in the constructor; every load and show goes through this object and its single
     * listener.
     */
    private final TSplashAd splashAd;

    public HsOpenManager(String adUnitId, AdEventTracker.TrackerCallback reporter) {
        this.reporter = reporter;
        Application application = AdInitializer.get().application;
        application.registerActivityLifecycleCallbacks(this);
        AdLogger.info(TAG, "Create hs open ad object. The ad unit = "+adUnitId);
        splashAd = new TSplashAd(application, adUnitId);
        splashAd.setRequestBody(
                new TAdRequestBody.AdRequestBodyBuild()
                        .setAdListener(
                                new TAdListener() {
                                    @Override
                                    public void onLoad() {
                                        super.onLoad();
                                        // Marks the ad ready, so showAdIfAvailable shows it and
                                        // fetchAd skips further loads.
                                        adLoaded = true;
                                        isLoading = false;
                                        if (DEBUG) {
                                            Log.d(RLTAG, "onLoad()-> AppOpen AD onAdLoaded.");
                                        }

                                        AdLogger.event(TAG, "Load open ad by hs is successful.");
                                        HsOpenManager.this.reporter.loadEvent(true).report();
                                        final GameAdLoadListener listener = loadListener;
                                        if (listener != null) {
                                            listener.onAdLoaded();
                                        }

                                        // Show right away if the ad arrived within delaySeconds of the app start
                                        long now = System.currentTimeMillis();
                                        // Example: delaySeconds 3 gives 3000 ms, so a load
                                        // finishing 2000 ms after startTime shows at once;
                                        // resetting delaySeconds to 0 then stops later loads from
                                        // showing on their own, as elapsed time is not negative.
                                        if (now - startTime < delaySeconds * 1000L) {
                                            showAdIfAvailable();
                                            delaySeconds = 0;
                                        }
                                    }

                                    @Override
                                    public void onShow(int ad_source) {
                                        if (DEBUG) {
                                            Log.d(RLTAG, "onShow()-> ");
                                        }
                                        AdLogger.event(TAG, "Show open ad by hs. The ad source = "+ad_source);
                                        isShowing = true;
                                        HsOpenManager.this.reporter.showEvent(true).report();
                                    }

                                    @Override
                                    public void onClicked(int ad_source) {
                                        if (DEBUG) {
                                            Log.d(RLTAG, "onClicked()-> ");
                                        }
                                        AdLogger.event(TAG, "Click hs open ad.");
                                        HsOpenManager.this.reporter.clickEvent().report();
                                    }

                                    @Override
                                    public void onError(TAdErrorCode tAdErrorCode) {
                                        AdLogger.error(TAG, "Hs open ad error , the error code = "+tAdErrorCode.getErrorCode()+",error message = "+tAdErrorCode.getErrorMessage());
                                        // Clearing both flags lets the next fetchAd start a new
                                        // load.
                                        adLoaded = false;
                                        isLoading = false;
                                        int errorCode = tAdErrorCode.getErrorCode();
                                        String errorMsg = tAdErrorCode.getErrorMessage();
                                        if (DEBUG) {
                                            Log.d(RLTAG, "onError()-> errorCode = " + errorCode + " , errorMsg = " + errorMsg);
                                        }
                                        HsOpenManager.this.reporter.loadEvent(false).report();

                                        final GameAdLoadListener listener = loadListener;
                                        if (listener != null) {
                                            listener.onAdFailedToLoad(errorCode, errorMsg);
                                        }
                                    }

                                    @Override
                                    public void onClosed(int ad_source) {
                                        if (DEBUG) {
                                            Log.d(RLTAG, "onClosed()-> ");
                                        }
                                        AdLogger.event(TAG, "Close hs open ad.");
                                        // Must be cleared before fetchAd, which otherwise returns
                                        // with the already-loaded warning.
                                        adLoaded = false;
                                        isShowing = false;

                                        // A null currentActivity is acceptable here, since loadAd
                                        // does not use the activity.
                                        fetchAd(currentActivity);
                                        HsOpenManager.this.reporter.closeEvent().report();
                                    }
                                })
                        .build());
        // Added last because the lifecycle owner may replay ON_START at once, and onStart needs
        // splashAd and its listener in place.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public final void showAdIfAvailable() {
        AdLogger.debug(TAG, "Show ad if available.");
        // Without isDebugInternal nothing is shown or fetched from this path.
        if (!AdInitializer.get().isDebugInternal) {
            return;
        }
        if (currentActivity == null) {
            return;
        }
        // adLoaded has no age limit, so a loaded ad stays showable until onClosed or onError
        // clears it.
        if (!isShowing && adLoaded) {
            if (DEBUG) {
                Log.d(RLTAG, "showAdIfAvailable()-> Will show ad.");
            }
            // Showing is posted to the UI thread because this can be reached from ad callbacks.
            // The view is built from the application context of the activity read here, since
            // currentActivity may have become null by the time the task runs.
            final Activity activity = currentActivity;
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.debug(TAG, "Request call show open ad by hs.");
                            TSplashView splashView = new TSplashView(activity.getApplicationContext());
                            splashAd.showAd(splashView);
                        }
                    });
        } else {
            if (DEBUG) {
                Log.d(RLTAG, "showAdIfAvailable()-> Can not show ad.");
            }
            AdLogger.debug(TAG, "Can not show open ad, Try to fetch by hs.");
            fetchAd(currentActivity);
        }
    }

    /**
     * Loads a splash ad unless one is loaded or already loading.
     */
    public final void fetchAd(Activity activity) {
        // A null argument keeps the previously stored activity.
        if (activity != null) {
            currentActivity = activity;
        }
        if (adLoaded) {
            AdLogger.warn(TAG, "No need to fetch another.");
            return;
        }

        if (isLoading) {
            return;
        }

        // Set before loadAd and cleared only in onLoad or onError, so calls in between return
        // early.
        isLoading = true;
        AdLogger.event(TAG, "Load open ad by hs.");
        splashAd.loadAd();
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLogger.debug(TAG, "On start, request show open ad by hs if available.");
        // Taken before the show attempt so a load started from this call counts its delay from
        // this start.
        startTime = System.currentTimeMillis();
        showAdIfAvailable();
        if (DEBUG) {
            Log.d(RLTAG, "onStart()-> ");
        }
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        // Class names starting with com.google clear currentActivity rather than becoming the
        // host.
        if (!activity.getClass().getName().startsWith("com.google")) {
            currentActivity = activity;
        } else {
            currentActivity = null;
        }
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
        // Any destroyed activity clears the host, whether or not it was the stored one.
        currentActivity = null;
    }

    @Override public final void onActivityStopped(Activity activity) {}

    @Override public final void onActivityPaused(Activity activity) {}

    @Override public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public final void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}

    /**
     * True from onLoad until onError or onClosed; it is the only readiness check used for showing.
     */
    private boolean adLoaded;
    static final String RLTAG = "GameAppOpenAd";
    private Activity currentActivity;
    /**
     * Seconds after startTime within which a completed load is shown at once; 0 turns this off.
     */
    private int delaySeconds = 0;
    /**
     * Only affects loads that finish after this call and within the window from the latest start.
     */
    public final void setDelaySeconds(int seconds) {
        delaySeconds = seconds;
    }
    /**
     * Epoch milliseconds of the latest process start, compared in onLoad against delaySeconds.
     */
    long startTime = 0;

    boolean isLoading = false;
    final static String TAG = "GAD_Open";
    /**
     * Optional; read once into a local in onLoad and onError before notifying it.
     */
    GameAdLoadListener loadListener;
    /**
     * Used without null checks in every listener callback, so it must be non-null.
     */
    AdEventTracker.TrackerCallback reporter;
}
