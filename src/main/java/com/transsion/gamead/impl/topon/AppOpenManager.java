/*
 * Manages a single app-open splash ad. It loads the ad through the splash ad SDK, keeps it for a
 * limited time, and shows it over the foreground activity when the process comes to the
 * foreground. Activity lifecycle callbacks track which activity can host the ad, and the process
 * lifecycle observer calls tryShowAd on each process start. The SDK listener drives the rest: a
 * finished load may show the ad at once if it lands within the start window, and each dismissal
 * restores the host's orientation and starts the next load. Each load, show, click and close the
 * listener receives is reported through the tracker callback.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdEventTracker;
import com.transsion.gamead.proguard.AdLogger;
import com.transsion.gamead.proguard.MessageBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Prepares the app open ad to be shown at the right time.
 */
public class AppOpenManager
    implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
  /**
   * Created once in the constructor and reused for every load and show; isAdAvailable treats null
   * as no ad.
   */
  private ATSplashAd splashAd = null;
  /**
   * Host for showing, and the activity reused when a dismissal triggers the next load; null while
   * no usable activity is started or after any activity is destroyed.
   */
  private Activity currentActivity;
  /** The activity the ad was shown on, and the orientation it requested before the lock. */
  private Activity showActivity;
  private int orientationBeforeShow;

  /**
   * Wall-clock time of the last successful load. It is 0 before the first load, so isAdAvailable
   * is false then, because the age is the whole epoch time.
   */
  private long loadTimeMillis = 0;

  /**
   * When positive, a load finishing within this many seconds of the last process start shows the
   * ad at once. For example, 3 with a start at T shows a load done at T+2000 ms but not one done
   * at T+4000 ms. It is reset to 0 after such a show, and 0 fails the check for any non-negative
   * gap.
   */
  int showWindowSeconds = 0;
  long lastStartMillis = 0;
  /**
   * True while a request is in flight, so loadAd does not start a second one; cleared when a load
   * succeeds or fails.
   */
  boolean loading = false;

  /**
   * Static, so it is shared by every instance. It is set when the SDK reports the ad shown and
   * cleared on dismissal, and it keeps tryShowAd from showing a second ad on top.
   */
  private static boolean adShowing;

  private Application application;

  AdEventTracker.TrackerCallback callbacks;
  GameAdLoadListener loadListener;

  /**
   * Needs AdInitializer to hold the application already. The process lifecycle observer is added
   * last, so onStart cannot run before splashAd exists.
   */
  public AppOpenManager(String id, AdEventTracker.TrackerCallback callbacks) {
    this.callbacks = callbacks;
    this.application = AdInitializer.get().application;
    application.registerActivityLifecycleCallbacks(this);
    AdLogger.debug("GAD_Open", "Create topon open ad, the ad unit = " + id);
    splashAd = new ATSplashAd(application, id,
        new ATSplashAdListener() {
          @Override
          public void onAdLoaded(boolean b) {
            loading = false;
            // Stamped before the listeners run, so isAdAvailable already counts this ad as fresh
            // when tryShowAd is called below.
            loadTimeMillis = (new Date()).getTime();
            AdLogger.debug("GAD_Open", "Loaded open ad by TopOn.");
            AppOpenManager.this.callbacks
                .loaded(true)
                .send();
            if (loadListener != null) {
              loadListener.onAdLoaded();
            }

            long time = System.currentTimeMillis();
            if (time - lastStartMillis < showWindowSeconds * 1000L) {
              AdLogger.debug("GAD_Open", "Show open ad now by TopOn.");
              tryShowAd();
              showWindowSeconds = 0;
            }
          }

          @Override
          public void onNoAdError(AdError adError) {
            AdLogger.error("GAD_Open",
                MessageBuilder.newBuilder("Load top on ad error, the code = ")
                    .append(adError.getCode())
                    .append(",message = ")
                    .append(adError.getDesc())
                    .toString());
            loading = false;
            AppOpenManager.this.callbacks
                .loaded(false)
                .send();
            if (loadListener != null) {
              // parseInt expects the SDK's error code to be numeric; any other code throws
              // NumberFormatException here, after the tracker has already been told.
              loadListener.onAdFailedToLoad(Integer.parseInt(adError.getCode()),
                  adError.getDesc());
            }
          }

          @Override
          public void onAdShow(ATAdInfo atAdInfo) {
            AdLogger.debug("GAD_Open", "Show open ad by TopOn.");
            adShowing = true;
            AppOpenManager.this.callbacks
                .shown(true)
                .send();
          }

          @Override
          public void onAdClick(ATAdInfo atAdInfo) {
            AdLogger.debug("GAD_Open", "Click open ad by TopOn.");
            AppOpenManager.this.callbacks
                .clicked()
                .send();
          }

          @Override
          public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
            AdLogger.debug("GAD_Open", "Close open ad by TopOn.");
            adShowing = false;
            // showActivity is set only by tryShowAd, so a dismissal without a prior show leaves
            // the orientation alone.
            if (showActivity != null) {
              showActivity.setRequestedOrientation(orientationBeforeShow);
              showActivity = null;
            }
            //Load more open ad
            AppOpenManager.this.loadAd(currentActivity);
            AppOpenManager.this.callbacks
                .closed()
                .send();
          }

          @Override
          public void onAdLoadTimeout() {
            AdLogger.warn("GAD_Open", "Load open ad time out by TopOn.");
          }
        },
        5000,
        "{\"unit_id\":1333299,\"nw_firm_id\":2,\"adapter_class\":\"com.anythink.network.admob.AdmobATSplashAdapter\",\"content\":\"{\\\"orientation\\\":\\\"1\\\",\\\"unit_id\\\":\\\"ca-app-pub-3940256099942544\\\\\\/1033173712\\\",\\\"app_id\\\":\\\"ca-app-pub-0000000000000000~0000000000\\\"}\"}");

    ATSplashAd.entryAdScenario(id, "");
    // Observes the whole process, so onStart fires when the app comes to the foreground rather
    // than once per activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Activities whose class name starts with com.google are never used as hosts; reaching one
    // clears currentActivity, so tryShowAd does nothing while it is in front.
    if (!activity.getClass().getName().startsWith("com.google")) {
      currentActivity = activity;
    } else {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    if (!activity.getClass().getName().startsWith("com.google")) {
      currentActivity = activity;
    } else {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Clears the host for any destroyed activity, even one that is not current; the next start or
    // resume sets it again.
    currentActivity = null;
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // Stamped before tryShowAd, so a load that this call triggers is measured against the start
    // window in onAdLoaded.
    lastStartMillis = System.currentTimeMillis();
    tryShowAd();
  }

  /**
   * Check order matters. The feature flag and a missing host end the call silently, while a host
   * with no fresh ad, or with an ad already on screen, turns the call into loadAd instead.
   */
  public final void tryShowAd() {
    if (!AdInitializer.get().openAdEnabled) {
      return;
    }
    if (currentActivity == null) {
      return;
    }
    if (adShowing || !isAdAvailable() || currentActivity == null) {
      loadAd(currentActivity);
      AdLogger.debug("GAD_Open", "Can not show ad, fetch by TopOn.");
      return;
    }
    AdLogger.debug("GAD_Open", "Prepare to show open ad.");
    // Adding views has to happen on the UI thread, so the container setup and the show are posted
    // there.
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FrameLayout container = new FrameLayout(currentActivity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        currentActivity.addContentView(container, lp);

        int orientation = currentActivity.getResources().getConfiguration().orientation;
        // Locks the current orientation with the sensor variant, so the ad cannot flip between
        // landscape and portrait. Any orientation other than landscape is treated as portrait.
        // onAdDismiss gives the activity back the orientation it requested before.
        showActivity = currentActivity;
        orientationBeforeShow = currentActivity.getRequestedOrientation();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          currentActivity
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          lp.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
          lp.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          currentActivity
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          lp.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
          lp.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
        } else {
          currentActivity
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          lp.width = currentActivity.getResources().getDisplayMetrics().widthPixels;
          lp.height = currentActivity.getResources().getDisplayMetrics().heightPixels;
        }
        // The display size is handed to the SDK as local extras before show; for example, a 1080
        // by 2400 pixel display gives key_width 1080 and key_height 2400. All three branches above
        // measure the same way, and only the locked orientation differs.
        Map<String, Object> extra = new HashMap<>();
        extra.put("key_width", lp.width);
        extra.put("key_height", lp.height);
        splashAd.setLocalExtra(extra);
        AdLogger.debug("GAD_Open", "Call show open ad by TopOn.");
        splashAd.show(currentActivity, container);
      }
    });
  }

  /**
   * A non-null activity replaces the host, while null keeps the current one, as when the dismissal
   * path passes a host that was cleared.
   */
  public final void loadAd(Activity activity) {
    if (activity != null) {
      currentActivity = activity;
    }
    if (isAdAvailable()) {
      AdLogger.warn("GAD_Open", "Have unused ad, no need to fetch another open ad by TopOn.");
      return;
    }
    // The loading flag collapses repeated calls into one request until the listener reports
    // success or failure.
    if (!loading) {
      AdLogger.debug("GAD_Open", "Call load open ad by TopOn.");
      loading = true;
      splashAd.loadAd();
    }
  }

  // A loaded ad is usable for four hours
  public final boolean isAdAvailable() {
    // Needs a ready ad and a load younger than 14,400,000 ms (4 × 3600 × 1000); an ad loaded at T
    // stops counting just before T + 14,400,000.
    return splashAd != null && splashAd.isAdReady() &&
        (new Date()).getTime() - this.loadTimeMillis < 14400000L;
  }

}
