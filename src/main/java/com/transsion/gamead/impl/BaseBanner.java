/*
 * Drives a banner ad's request, load-result handling and retries, leaving the actual loading, view
 * and release to subclasses. requestBanner resets state, registers a connectivity receiver once
 * and optionally adds the container to the activity, then calls loadBanner. Subclasses report back
 * through onBannerLoaded, onLoadFailed, onBannerClicked, onBannerClosed and reportImpression,
 * which send stats and forward to the listener. Failures while connected schedule delayed reloads
 * on a main-looper handler. A switch to Wi-Fi or mobile data can trigger one more reload through
 * retryOnNetworkRestored. The counters and flags are plain fields shared by these paths and the
 * posted runnables.
 */
package com.transsion.gamead.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.proguard.AdBanner;
import com.transsion.gamead.proguard.AdConfig;
import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.AdStatEvent;
import com.transsion.gamead.proguard.ConnectionManager;
import com.transsion.gamead.proguard.LogText;
import com.transsion.gamead.proguard.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseBanner implements AdBanner {

	private static final String LOG_TAG = "GAD_Banner";
	/**
	 * Every delayed retry is posted here, so removeCallbacksAndMessages(null) cancels all pending
	 * retries at once.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected String adUnit;
	protected GameAdBannerListener listener;
	protected AdEvents.LoadEvent stats;
	private NetworkReceiver receiver;
	/**
	 * Starts true, so network changes before any failure trigger nothing; onLoadFailed sets it
	 * false, and only then do retries run.
	 */
	protected boolean loaded = true;
	/**
	 * True while a timed retry is scheduled and the listener has not yet been told of the failure.
	 */
	protected boolean retryPending = false;
	/**
	 * Set when a network-triggered retry replaced a pending timed retry; only then does the final
	 * network-retry failure reach the listener.
	 */
	protected boolean networkRetryPending = false;
	protected int retryCount = 0;
	protected int networkRetryCount = 0;
	/**
	 * While true, onLoadFailed hands failures to retryLoad instead of the timed-retry count.
	 */
	protected boolean networkRetrying = false;
	protected FrameLayout container;
	protected boolean loading = false;

	public BaseBanner() {
		adUnit = AdConfig.getAdUnit();
		stats = new AdEvents.LoadEvent(adUnit);
	}

	protected abstract void release();

	/**
	 * The receiver is unregistered from the same application context it was registered on, and
	 * nulling it lets a later requestBanner register a fresh one.
	 */
	public final void destroy(Activity activity) {
		Logger.info(LOG_TAG, "User request destroy banner.");
		release();
		resetState(activity);
		listener = null;
		if (receiver != null) {
			AdInitializer.get().appContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Clearing the handler drops any scheduled reload, and setting loaded back to true keeps the
	 * network receiver from starting new ones.
	 */
	protected final void resetState(Activity activity) {
		removeBannerView(activity);
		loading = false;
		handler.removeCallbacksAndMessages(null);
		retryCount = 0;
		networkRetryCount = 0;
		networkRetrying = false;
		loaded = true;
	}

	protected abstract ViewGroup getBannerView();

	/**
	 * Connected case with no network retry active: the first failure sets retryCount to 1 and
	 * reloads after 10 s, and the second sets it to 2 and reloads again. The third reaches the
	 * limit, so the listener hears only after three failed loads. When offline, the listener is
	 * told at once and recovery is left to the network receiver.
	 */
	protected final void onLoadFailed(int code, String msg) {
		Logger.warn(LOG_TAG, LogText.of("On ").append(getBannerName()).append(" banner fail to load , the code = ").append(code).append(",the message = ").append(msg).toString());
		loading = false;
		loaded = false;
		stats.fail(code, msg).send();

		if (ConnectionManager.get().isConnected()) {
			// Local copy, so the null check and the call use the same listener.
			GameAdBannerListener listener = this.listener;
			if (networkRetrying) {
				retryLoad(code, msg, listener);
			} else {
				if (retryCount >= 2) {
					Logger.warn(LOG_TAG, LogText.of("Up to max retry time while load banner by ").append(getBannerName()).toString());
					if (listener != null) {
						listener.onAdFailedToLoad(code, msg);
					}
					retryCount = 0;
					retryPending = false;
				} else {
					retryPending = true;
					retryCount++;
					Logger.info(LOG_TAG, LogText.of("Will retry to load banner in next time = 10000,current retry time = ").append(retryCount).toString());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Skips the reload if a load succeeded during the 10 s wait.
							if (!loaded) {
								Logger.info(LOG_TAG, "Call to retry load banner.");
								reload();
							}
						}
					}, 10000L);
				}
			}

		} else {
			// With this cleared, a later network retry that fails is not reported again, since the
			// listener already got this failure.
			retryPending = false;
			if (listener != null) {
				listener.onAdFailedToLoad(code, msg);
			}
		}
	}

	/**
	 * Allows one network-triggered reload. retryOnNetworkRestored calls this with the count at 0,
	 * so it schedules a reload and sets the count to 1. If that reload fails, onLoadFailed comes
	 * back here, the limit is reached and network retrying ends. The null listener from
	 * retryOnNetworkRestored is never used, because that call always takes the scheduling branch.
	 */
	protected final void retryLoad(final int code, final String msg, final GameAdBannerListener listener) {
		if (networkRetryCount >= 1) {
			Logger.info(LOG_TAG, "Up to max retry time while network is connect.");
			// Reported only when the network retry took over a pending timed retry; otherwise the
			// listener was already told of the failure.
			if (networkRetryPending && listener != null) {
				listener.onAdFailedToLoad(code, msg);
			}
			networkRetryCount = 0;
			networkRetrying = false;
		} else {
			networkRetryCount++;
			Logger.info(LOG_TAG, LogText.of("Will retry to load banner due to network is connect. Current retry time is ").append(networkRetryCount).toString());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!loaded) {
						Logger.info(LOG_TAG, "Call to retry load banner.");
						reload();
					}
				}
			}, 10000L);
		}
	}

	protected final void onBannerClicked() {
		Logger.info(LOG_TAG, LogText.of("On banner clicked by ").append(getBannerName()).toString());
		stats.click().send();
		GameAdBannerListener listener = this.listener;
		if (listener != null) {
			listener.onAdOpened();
		}
	}

	protected final void onBannerClosed() {
		Logger.info(LOG_TAG, LogText.of("On banner closed ").append(getBannerName()).toString());
		stats.close().send();
		GameAdBannerListener listener = this.listener;
		if (listener != null) {
			listener.onAdClosed();
		}
	}

	protected final void onBannerOpened() {
		Logger.info(LOG_TAG, LogText.of("On banner opened by ").append(getBannerName()).toString());
	}

	/**
	 * Resetting both counts gives the next failure a fresh set of retries.
	 */
	protected final void onBannerLoaded() {
		loading = false;
		loaded = true;
		retryCount = 0;
		networkRetryCount = 0;

		Logger.info(LOG_TAG, LogText.of("On banner loaded by ").append(getBannerName()).toString());
		stats.success(true).send();
		GameAdLoadListener listener = this.listener;
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	/**
	 * A call while a load is in flight is rejected with -50 and changes no retry state. Otherwise
	 * pending retries are cancelled and all counters are reset before the new load starts.
	 */
	public final void requestBanner(Activity activity, FrameLayout.LayoutParams layout, FrameLayout container, boolean autoAddContainerView, int type) {
		Logger.info(LOG_TAG, LogText.of("Request banner by ").append(getBannerName()).append(". The ad unit = ").append(adUnit).append(", banner style = ").append(type).toString());
		new AdEvents.EventRecorder().record(310, "banner");
		stats.request().send();
		if (loading) {
			AdStatEvent.record(311, "banner");
			stats.setCode(-50).send();
			Logger.info(LOG_TAG, "Banner ad is loading,please wait for result or retry after close.");
			GameAdLoadListener listener = this.listener;
			if (listener != null) {
				listener.onAdFailedToLoad(-50, "Ad is loading.");
			}
		} else {
			AdStatEvent.record(312, "banner");
			loading = true;
			retryPending = false;
			// Detaches the banner from the previous container before the field is replaced.
			removeBannerView(activity);
			this.container = container;
			handler.removeCallbacksAndMessages(null);
			retryCount = 0;
			networkRetryCount = 0;
			networkRetrying = false;
			// Registered once and kept across requests; the filter lists three actions, but
			// onReceive acts only on CONNECTIVITY_ACTION.
			if (receiver == null) {
				receiver = new NetworkReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				Context context = AdInitializer.get().appContext;
				context.registerReceiver(receiver, filter);
			}
			if (autoAddContainerView) {
				try {
					Logger.info(LOG_TAG, "Auto add to root view group.");
					// If adding fails, the view is removed, loading is cleared and the listener
					// gets the failure so the caller can request again; loadBanner is not reached.
					activity.addContentView(container, layout);
				} catch (Exception e) {
					new AdEvents.EventRecorder().record(313, "banner");
					Logger.warn(LOG_TAG, "Can not add in root view, you can close and retry load again.");
					removeBannerView(activity);
					stats.setCode(-130).send();
					GameAdLoadListener listener = this.listener;
					if (listener != null) {
						listener.onAdFailedToLoad(-100, "Can not add in root view, you can close and retry load again.");
					}
					loading = false;
					return;
				}
			}
			loadBanner(activity, type);
		}
	}

	protected abstract void reload();

	/**
	 * Turns connectivity broadcasts into network-type transitions and retries the banner when
	 * Wi-Fi or mobile data becomes the active network.
	 */
	private class NetworkReceiver extends BroadcastReceiver {

		private long lastWifiTime = 0;
		private long lastMobileTime = 0;
		private long lastNoneTime = 0;
		private SimpleDateFormat sdf;
		/**
		 * -3 matches no computed type, so the first broadcast always counts as a transition.
		 */
		private int lastNetworkType = -3;

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (sdf == null) {
					sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				}
				// The time as a 14-digit number with one-second resolution; a broadcast in the
				// same second as the last recorded transition of any kind is dropped, which
				// collapses bursts for one change.
				long now = Long.valueOf(sdf.format(new Date()));

				if (now == lastWifiTime || now == lastMobileTime || now == lastNoneTime) {
					return;
				}
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				int type;
				// Connected networks other than Wi-Fi or mobile fall into -1 together with having
				// no network.
				if (info != null && info.isConnected()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						type = 0;
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						type = 1;
					} else {
						type = -1;
					}
				} else {
					type = -1;
				}
				// Only a change into Wi-Fi or mobile data calls for a retry; a change to -1 just
				// records its time and type.
				if (type == 0 && lastNetworkType != 0) {
					lastWifiTime = now;
					lastNetworkType = type;
					retryOnNetworkRestored(BaseBanner.this);
				} else if (type == 1 && lastNetworkType != 1) {
					lastMobileTime = now;
					lastNetworkType = type;
					retryOnNetworkRestored(BaseBanner.this);
				} else if (type == -1 && lastNetworkType != -1) {
					lastNoneTime = now;
					lastNetworkType = type;
				}
			}
		}
	}

	protected abstract void loadBanner(Activity activity, int type);

	private void removeBannerView(Activity activity) {
		ViewGroup bannerView = getBannerView();
		if (bannerView != null) {
			Logger.info(LOG_TAG, "Remove banner view.");
			detachView();
			if (container != null) {
				container.removeView(bannerView);
				// The container is removed from the activity's content view only when a banner
				// view exists and an activity is given; the field is cleared in every case.
				if (activity != null) {
					((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(container);
				}
			}
		}
		container = null;
	}

	protected abstract void detachView();

	/**
	 * Does nothing unless the last load failed and ConnectionManager reports a connection. It
	 * cancels any scheduled timed retry and resets the counts so the network path starts fresh. A
	 * cancelled timed retry hands its pending flag to networkRetryPending, so that failure still
	 * reaches the listener later.
	 */
	static void retryOnNetworkRestored(BaseBanner banner) {
		if (!banner.loaded && ConnectionManager.get().isConnected()) {
			banner.handler.removeCallbacksAndMessages(null);
			banner.retryCount = 0;
			banner.networkRetryCount = 0;
			banner.networkRetrying = true;
			banner.networkRetryPending = false;
			if (banner.retryPending) {
				banner.retryPending = false;
				banner.networkRetryPending = true;
			}
			banner.retryLoad(-1, "", null);
		}
	}

	protected abstract String getBannerName();

	/**
	 * Sends the impression stat with the given format before notifying the listener.
	 */
	protected final void reportImpression(String adformat) {
		stats.impression(adformat).send();
		GameAdBannerListener listener = this.listener;
		if (listener != null) {
			listener.onAdImpression();
		}
	}
}
