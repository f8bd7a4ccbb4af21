/*
 * Central entry point that checks, loads and shows reward, interstitial, native and app-open ads.
 * Reward and interstitial requests pass through checkAdRequest, which checks initialization, the
 * ad switch, the context, the calling thread and the unit id in that order, reports the request
 * and any failure, and tells the given listener why it stopped. Interstitials can come from the
 * implementation in AdImplRegistry or from PsAdProvider. The static loadStatus decides which of
 * them loadInterstitialWithoutSwitch and isInterstitialReady consult; the wrapping load listeners
 * set it to 1 or 2, and each interstitial show resets it to 0. Native and open ads go through
 * AdChannelRouter after only an ad switch check.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.impl.ps.PsAdProvider;
import com.transsion.gamead.proguard.AdChannelRouter;
import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.AdImplRegistry;
import com.transsion.gamead.proguard.AdStatEvent;
import com.transsion.gamead.proguard.InterstitialAd;
import com.transsion.gamead.proguard.Logger;
import com.transsion.gamead.proguard.RewardAd;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile AdManager instance = null;
    /**
     * Last listener passed to loadInterstitial, stored even when that request is then refused;
     * returned by getLoadListener.
     */
    private GameAdLoadListener loadListener;
    /**
     * Interstitial load state shared with the load listener classes: 0 at start and after an
     * interstitial show, 1 after a successful load, 2 after a failed one.
     */
    static int loadStatus = 0;

    private AdManager() {
        // 单例获取这个管理类
    }

    /**
     * Current ad is closed or not.
     * <p>
     *
     * @return the ad switch was open or not.
     */
    static boolean isAdEnabled() {
        // Reported as off when either the initializer flag or the switch from AdConfigHelper is
        // false.
        return AdInitializer.get().adEnabled && AdConfigHelper.getAdSwitch();
    }

    /**
     * Load reward ad.
     * <p>
     *
     * @param context   current context.
     * @param listener- Call when ad was loaded or failed to load.
     */
    final void loadReward(Context context, final GameAdLoadListener listener) {
        Logger.info("GAD_Reward", "User request to load reward.");
        // adType 2 selects reward events and the reward unit id, and eventAction 1 reports a load
        // request; on refusal the listener has already been told the reason.
        if (!checkAdRequest(context, null, listener, 2, 1)) {
            return;
        }
        // Recorded only after the checks pass, so refused requests are counted only through
        // checkAdRequest's own reports.
        new AdEvents.EventRecorder().record(110, "reward");
        // 获取 Reward 广告的实现类，并请求开始加载广告
        RewardAd rewardAd = AdImplRegistry.getInstance().getReward();
        // With no registered reward implementation nothing is loaded and the listener receives no
        // callback.
        if (rewardAd != null) {
            rewardAd.load(context, listener);
        }
    }


    /**
     * Check if reward ad was loaded completed.
     * <p>
     *
     * @return True if ad was loaded completed.
     */
    final boolean isRewardReady() {
        // 1.检查 SDK 是否已经初始完成
        if (!AdInitializer.isInitialized()) {
            // Unlike checkAdRequest, these readiness checks only log; no event is reported and no
            // listener is involved.
            Logger.error("GAD_Reward", "Please wait to sdk init.");
            return false;
        }
        // 2.检查后台广告配置开关是否开启
        if (!isAdEnabled()) {
            Logger.error("GAD_Reward", "Ad switch was closed.");
            return false;
        }
        // 3.获取广告实现类，并检查广告是否加载完成
        RewardAd rewardAd = AdImplRegistry.getInstance().getReward();
        if (rewardAd != null) {
            return rewardAd.isLoaded();
        } else {
            Logger.error("GAD_Reward", "Can not get reward impl object.");
            return false;
        }

    }

    /**
     * get singleton instance of AdManager
     */
    public static AdManager getInstance() {
        // Double-checked locking: the unlocked first test skips the lock once the instance exists,
        // and the second test inside the lock keeps two racing threads from each creating one.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Create AdManager Instance
     * <p>
     *
     * @param callback receives the instance.
     */
    static void fetchInstance(AdManagerCallback callback) {
        // Creates the instance without the lock that getInstance uses, then hands it to the
        // callback synchronously on the calling thread.
        if (instance == null) {
            instance = new AdManager();
        }
        callback.onReady(instance);
    }

    /**
     * Interstitial ad info config to load from server,The priority is offline data, online data
     * <p>
     *
     * @param context  current context.
     * @param listener Call when ad was loaded or failed to load.
     */
    private void loadInterstitialPreferOffline(final Context context, final GameAdLoadListener listener) {
        // With no offline ad the online implementation is the only source, so the caller's
        // listener goes straight to it.
        if (!PsAdProvider.getInstance().hasOfflineAd()) {
            Logger.debug("GAD_Interstitial", "No offline ad,request online ad");
            loadInterstitialOnline(context, listener);
        } else {
            // Offline first: on success the caller is notified and an online load still starts
            // with a null listener to fill that source too; on failure the online load carries the
            // caller's listener instead.
            PsAdProvider.getInstance().load(new GameAdLoadListener() {
                @Override
                public void onAdLoaded() {
                    if (null != listener) {
                        listener.onAdLoaded();
                    }
                    loadInterstitialOnline(context, null);
                }

                @Override
                public void onAdFailedToLoad(int errorCode, String errorMsg) {
                    loadInterstitialOnline(context, listener);
                }
            });
        }
    }

    /**
     * Interstitial ad info config to load from server data
     * <p>
     *
     * @param context  current context.
     * @param listener Call back when ad was loaded or failed to load.
     */
    final void loadInterstitial(Context context, GameAdLoadListener listener) {
        // Stored before any check, so getLoadListener returns it even when the request is refused
        // below.
        this.loadListener = listener;
        // Preload requests skip checkAdRequest and event tracking; only user requests are
        // validated and tracked.
        if (AdConfigHelper.preloadInterstitial) {
            Logger.info("GAD_Interstitial", "Preload interstitial.");
            if (!AdConfigHelper.preferOffline) {
                loadInterstitialWithoutSwitch(context, listener);
            } else {
                loadInterstitialPreferOffline(context, listener);
            }
        } else {
            Logger.info("GAD_Interstitial", "User request load interstitial.");
            // 1.检查加载条件
            if (!checkAdRequest(context, null, listener, 1, 1)) {
                return;
            }

            // 上报加载广告行为
            if (!AdConfigHelper.preferOffline) {
                AdStatEvent.track(111, "interstitial");
                loadInterstitialWithoutSwitch(context, listener);
            } else {
                AdStatEvent.track(112, "interstitial");
                loadInterstitialPreferOffline(context, listener);
            }
        }
    }

    /**
     * Interstitial ad info config to load from server data,but not prefer offline
     * <p>
     *
     * @param context  current context.
     * @param listener Call back when ad was loaded or failed to load.
     */
    private void loadInterstitialWithoutSwitch(Context context, final GameAdLoadListener listener) {
        // When useLoadStatus is set, the branch depends on the online implementation, PsAdProvider
        // readiness and loadStatus; otherwise both sources load together behind one shared flag.
        if (LoadStrategy.Interstitial.Flags.useLoadStatus) {
            InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
            // With no registered implementation nothing is loaded, as in loadInterstitialOnline.
            if (interstitialAd == null) {
                return;
            }
            // Parsed as isLoaded() || (!isAdReady() && loadStatus != 0). Example: nothing loaded
            // online, PsAdProvider not ready, loadStatus 2 after a failure: the condition is true,
            // so the online load reports through a forwarding listener and PsAdProvider is
            // refilled without one.
            if (interstitialAd.isLoaded() || !PsAdProvider.getInstance().isAdReady() && loadStatus != 0) {

                interstitialAd.load(context, new ForwardingLoadListener(listener));
                if (PsAdProvider.getInstance().hasOfflineAd()) {
                    PsAdProvider.getInstance().load(null);
                }
            } else if (loadStatus == 1) {
                final AtomicBoolean handled = new AtomicBoolean(false);
                GameAdLoadListener onceLoadListener = new InterstitialOnceLoadListener(handled, listener);
                interstitialAd.load(context, new InterstitialGuardedLoadListener(handled, listener));
                if (PsAdProvider.getInstance().hasOfflineAd()) {
                    PsAdProvider.getInstance().load(onceLoadListener);
                }
            } else {
                // Remaining case: nothing loaded online and loadStatus 0, or loadStatus 2 while
                // PsAdProvider is ready; only the online result reaches the caller and
                // PsAdProvider is refilled without a listener.
                interstitialAd.load(context, new ForwardingRewardLoadListener(listener));
                if (PsAdProvider.getInstance().hasOfflineAd()) {
                    PsAdProvider.getInstance().load(null);
                }
            }
        } else {
            // The first success from either source notifies the caller; an offline failure is
            // ignored, and an online failure is passed on only while PsAdProvider has no ad ready.
            final AtomicBoolean handled = new AtomicBoolean(false);
            GameAdLoadListener guardedLoadListener = new PsGuardedLoadListener(handled, listener);
            GameAdLoadListener onceLoadListener = new OnceLoadListener(handled, listener);
            loadInterstitialOnline(context, guardedLoadListener);
            if (PsAdProvider.getInstance().hasOfflineAd()) {
                PsAdProvider.getInstance().load(onceLoadListener);
            }
        }
    }

    /**
     * load interstitial ad info config from server
     * <p>
     *
     * @param context  current context.
     * @param listener Call back when ad was loaded or failed to load.
     */
    private void loadInterstitialOnline(Context context, GameAdLoadListener listener) {
        // 获取 Interstitial 广告的实现类，并请求开始加载广告
        InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
        // No registered implementation means no load and no callback to the listener.
        if (interstitialAd != null) {
            interstitialAd.load(context, listener);
        }
    }

    /**
     * Check ad was loaded completed or download completed.
     * <p>
     *
     * @return True if ad was loaded completed.
     */
    final boolean isInterstitialReady() {
        if (!AdInitializer.isInitialized()) {
            Logger.error("GAD_Interstitial", "Please wait to sdk init.");
            return false;
        }

        if (!isAdEnabled()) {
            Logger.error("GAD_Interstitial", "Ad switch was closed.");
            return false;
        }

        // 2.获取广告实现类，并检查广告是否加载完成
        if (AdConfigHelper.preferOffline) {
            InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
            if (interstitialAd != null) {
                return interstitialAd.isLoaded() || PsAdProvider.getInstance().isAdReady();
            } else {
                Logger.error("GAD_Interstitial", "Can not get interstitial impl object.");
                return false;
            }
        }
        // Readiness is limited to the online implementation only when loadStatus is not 1 and
        // useLoadStatus is set; every other case also accepts a ready PsAdProvider.
        if (loadStatus != 1) {
            if (LoadStrategy.Interstitial.Flags.useLoadStatus) {
                InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
                return interstitialAd != null && interstitialAd.isLoaded();
            }
            InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
            if (interstitialAd != null) {
                return interstitialAd.isLoaded() || PsAdProvider.getInstance().isAdReady();
            } else {
                Logger.error("GAD_Interstitial", "Can not get interstitial impl object.");
                return false;
            }
        }
        InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
        if (interstitialAd != null) {
            return interstitialAd.isLoaded() || PsAdProvider.getInstance().isAdReady();
        } else {
            Logger.error("GAD_Interstitial", "Can not get interstitial impl object.");
            return false;
        }

    }


    /**
     * Show ad.
     * <p>
     *
     * @param activity            top activity.
     * @param showListener- show ad callback listener.
     */
    final void showReward(final Activity activity, GameAdRewardShowListener showListener) {
        Logger.info("GAD_Reward", "User request show reward.");
        // 1.检查广告展示条件
        if (!checkAdRequest(activity, showListener, null, 2, 2)) {
            return;
        }

        // 2.上报展示广告请求
        new AdEvents.EventRecorder().record(210, "reward");

        // 3.获取 Reward 广告的实现类，并请求开始展示广告
        final RewardAd rewardAd = AdImplRegistry.getInstance().getReward();
        // 213 is tracked when an implementation takes the show and 212 when none is registered, in
        // which case the show listener is not called.
        if (rewardAd != null) {
            AdStatEvent.track(213, "reward");
            rewardAd.show(activity, showListener);
        } else {
            AdStatEvent.track(212, "reward");
        }
    }

    /**
     * Show interstitial ad.
     * <p>
     *
     * @param activity          top activity.
     * @param showListener-Call back when ad was shown or dismiss or click or failed to show.
     */
    final void showInterstitial(final Activity activity, GameAdShowListener showListener) {
        Logger.info("GAD_Interstitial", "User request show interstitial.");

        // This check runs before checkAdRequest, so a too-frequent call fails with -60 and, once
        // initialized, tracks 211, without the request event checkAdRequest would report.
        if (Utils.isRequestTooFrequent()) {
            Logger.error("GAD_Interstitial", "You should not request advertisements too frequently.");
            if (showListener != null) {
                showListener.onShowFailed(-60, "You should not request advertisements too frequently.");
            }

            if (AdInitializer.isInitialized()) {
                AdStatEvent.track(211, "interstitial");
            }

            return;
        }

        // 1.检查广告展示条件
        if (!checkAdRequest(activity, showListener, null, 1, 2)) {
            return;
        }

        // 2.上报展示广告请求
        new AdEvents.EventRecorder().record(210, "interstitial");

        // 3.获取 Interstitial 广告的实现类，并请求开始展示广告
        final InterstitialAd interstitialAd = AdImplRegistry.getInstance().getInterstitial();
        if (interstitialAd != null) {
            //把填充结果全部统计
            AdEvents.InterstitialEvent interstitialEvent = new AdEvents.InterstitialEvent(AdInitializer.get().interstitialUnitId);
            // Fill state by source: both ready 1, online only 10, offline only 20, neither -1.
            // Example: online not loaded but PsAdProvider ready gives 20, and the show goes to
            // PsAdProvider.
            boolean onlineLoaded = interstitialAd.isLoaded();
            boolean offlineReady = PsAdProvider.getInstance().isAdReady();
            if (onlineLoaded) {
                interstitialEvent.fillState(offlineReady ? 1 : 10).report();
            } else {
                interstitialEvent.fillState(offlineReady ? 20 : -1).report();
            }

            // The online ad is used whenever it is loaded; if neither source is ready the online
            // implementation is still asked to show.
            if (onlineLoaded || !offlineReady) {
                // Reset before either show, so the next useLoadStatus load takes the last branch
                // of loadInterstitialWithoutSwitch unless an online ad is already loaded.
                loadStatus = 0;
                new AdEvents.EventRecorder().record(213, "interstitial");
                interstitialAd.show(activity, showListener);
            } else {
                loadStatus = 0;
                new AdEvents.EventRecorder().record(213, "interstitial");
                PsAdProvider.getInstance().show(showListener);
            }
        } else {
            // No implementation: 212 is tracked and the show listener is not called.
            AdStatEvent.track(212, "interstitial");
        }
    }

    /**
     * Check whether an ad request may go on.
     * <p>
     *
     * @return True if ad was can request.
     */
    private boolean checkAdRequest(Context context, GameAdShowListener showListener, GameAdLoadListener loadListener, int adType, int eventAction) {
        // 检查SDK是否初始化完成
        if (!AdInitializer.isInitialized()) {
            // Initialization is checked before any event object exists, so an uninitialized
            // request goes to the listeners with -10 but is not reported as an event.
            Logger.error("GAD_Info", "Please wait to sdk init.");
            if (showListener != null) {
                showListener.onShowFailed(-10, "Wait to sdk init completed.");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-10, "Wait to sdk init completed.");
            }
            return false;
        }

        // 检查后台广告配置开关是否开启
        AdEvents.AdEvent adEvent = null;
        // Any adType other than 1 or 2 leaves adEvent null, making every report below do nothing,
        // and leaves no unit id, so the request ends in -80 unless an earlier check fails.
        if (adType == 1) {
            adEvent = new AdEvents.InterstitialEvent();
        } else if (adType == 2) {
            adEvent = new AdEvents.RewardEvent();
        }

        // Value -1 reports the request itself; each later failure reports the same event again
        // with its error code.
        reportAdEvent(adEvent, eventAction, -1);
        // Checks run in a fixed order, switch -40, null context -30, wrong thread -20, missing
        // unit id -80, and the first one that fails sets the code.
        if (!isAdEnabled()) {
            Logger.error("GAD_Info", "Ad switch was closed.");
            if (showListener != null) {
                showListener.onShowFailed(-40, "Ad switch was closed.");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-40, "Ad switch was closed.");
            }
            reportAdEvent(adEvent, eventAction, -40);
            return false;
        }

        if (context == null) {
            Logger.error("GAD_Info", "Context or Activity must be not null.");
            if (showListener != null) {
                showListener.onShowFailed(-30, "Param must be not null.");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-30, "Param must be not null.");
            }
            reportAdEvent(adEvent, eventAction, -30);
            return false;
        }

        // Comparing loopers tells whether the caller is on the main thread; the empty branch lets
        // the request pass.
        if (Looper.getMainLooper() == Looper.myLooper()) {

        } else {
            Logger.error("GAD_Info", "You must call it in main thread.");
            if (showListener != null) {
                showListener.onShowFailed(-20, "Must be called on the main UI thread!");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-20, "Must be called on the main UI thread!");
            }
            reportAdEvent(adEvent, eventAction, -20);
            return false;
        }

        String adUnitId = null;
        if (adType == 1) {
            adUnitId = AdInitializer.get().interstitialUnitId;
        } else if (adType == 2) {
            adUnitId = AdInitializer.get().rewardUnitId;
        }
        // A null or zero-length unit id both fail here.
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.error("GAD_Info", "Can not get ad unit id, please check.");
            if (showListener != null) {
                showListener.onShowFailed(-80, "Ad unit id is not set.");
            }
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(-80, "Ad unit id is not set.");
            }
            reportAdEvent(adEvent, eventAction, -80);
            return false;
        }

        return true;
    }

    /**
     * eventAction 1 maps to load reports and 2 to show reports; value -1 marks a request and any
     * other value is the failure code. Any other eventAction reports nothing.
     */
    private void reportAdEvent(AdEvents.AdEvent adEvent, int eventAction, int value) {
        if (adEvent == null)
            return;
        if (value == -1) {
            if (eventAction == 1)
                adEvent.loadRequest().report();

            if (eventAction == 2)
                adEvent.showRequest().report();

        } else {
            if (eventAction == 1)
                adEvent.loadFailed(value).report();

            if (eventAction == 2)
                adEvent.showFailed(value).report();
        }
    }

    /**
     * Show native ad
     * <p>
     *
     * @param adContainer  Native ad container view.
     * @param viewBinder   Native ad views binder.
     * @param showListener Call back when ad was shown or failed to show.
     */
    public final void showNativeAd(GameNativeAdView adContainer, GameNativeAdViewBinder viewBinder, GameAdShowListener showListener) {
        Logger.info("GAD_Native", "User request to show native ad.");

        if (instance == null) {
            instance = new AdManager();
        }

        // Only the switch is checked here: native shows skip checkAdRequest, so there are no
        // initialization, thread or unit id checks, and the listener is not called when the switch
        // is off.
        if (!isAdEnabled()) {
            Logger.warn("GAD_Native", "Native ad is closed while call show native.");
            return;
        }
        Logger.info("GAD_Native", "Chose chanel to show native ad.");
        AdChannelRouter.getNativeAdChannel().show(adContainer, viewBinder, showListener);
    }

    public final void closeNativeAdOnMainThread() {
        // Off the main thread the close is posted to the main handler, so it runs after this
        // method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            closeNativeAd();
        } else {
            AdInitializer.get().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeNativeAd();
                }
            });
        }
    }

    /**
     * Close native ad.
     */
    private void closeNativeAd() {
        Logger.info("GAD_Native", "User want to closed native ad.");
        if (!isAdEnabled()) {
            return;
        }
        AdChannelRouter.getNativeAdChannel().close();
    }

    /**
     * Load OpenAd from server.
     * <p>
     *
     * @param maxShowTime  The maximum load time in seconds.
     * @param loadListener Call when ad was loaded or failed to load.
     */
    public final void loadOpenAd(final int maxShowTime, final GameAdLoadListener loadListener) {
        Logger.info("GAD_Open", "User request load open ad , the max load time = " + maxShowTime);
        // The one-element array lets the tracker, driven by lifecycle callbacks, hand the latest
        // started or resumed activity to the posted runnable.
        final Activity[] curActivity = new Activity[1];
        final CurrentActivityTracker tracker = new CurrentActivityTracker(curActivity);
        AdInitializer.get().application.registerActivityLifecycleCallbacks(tracker);
        // The request hops through the single-thread pool and then back to the main handler, and
        // the tracker stays registered until then; curActivity[0] holds an activity only if one
        // started or resumed in that window, and is null otherwise or after any destroy.
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AdInitializer.get().mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unregistered before the switch check, so the tracker is removed whether
                        // or not the ad loads.
                        AdInitializer.get().application.unregisterActivityLifecycleCallbacks(tracker);
                        if (!isAdEnabled()) {
                            Logger.warn("GAD_Open", "App open ad is closed.");
                        } else {
                            AdChannelRouter.getOpenAdChannel().load(curActivity[0], maxShowTime, loadListener);
                        }
                    }
                });
            }
        });
    }

    public final GameAdLoadListener getLoadListener() {
        return loadListener;
    }

    /**
     * Receives the instance from fetchInstance, called synchronously.
     */
    interface AdManagerCallback {
        void onReady(AdManager adManager);
    }

}
