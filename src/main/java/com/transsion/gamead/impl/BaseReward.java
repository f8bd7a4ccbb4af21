/*
 * Base for rewarded ads that gates load and show calls and retries failed loads on a main-thread
 * timer. load() rejects the call while a load is in flight, reports an ad that is already ready,
 * or starts a fresh cycle: it resets counters, stores the context, calls startLoad, registers a
 * connectivity receiver once, and calls requestLoad with loadMode 0. Subclasses report each failed
 * request through retryLoad, which schedules up to three reloads 15 s apart and then hands the
 * error to onLoadFailed. When the receiver sees a switch to Wi-Fi or mobile data,
 * onNetworkConnected cancels queued retries and starts a phase of at most two reloads 10 s apart.
 * All counters and flags are plain fields shared by load, the handler's runnables and the
 * receiver.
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

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.proguard.AdConfig;
import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.AdStatEvent;
import com.transsion.gamead.proguard.AppContextProvider;
import com.transsion.gamead.proguard.ConnectionManager;
import com.transsion.gamead.proguard.LogText;
import com.transsion.gamead.proguard.Logger;
import com.transsion.gamead.proguard.RewardAd;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseReward implements RewardAd {
    private final String tag = "GAD_Reward";
    /**
     * retryLoad schedules only while this is 0, 1 or 2, so one cycle has at most three timed
     * reloads; resetState and onNetworkConnected set it back to 0.
     */
    protected int retryCount;//重试计数
    /**
     * Both kinds of retry are posted here, so one removeCallbacksAndMessages(null) cancels every
     * queued reload.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());//定时器
    protected boolean loading = false;//Loading中
    /**
     * onNetworkConnected ignores connectivity changes while this is true; it starts true and
     * destroy sets it true again.
     */
    protected boolean stopped = true;//手动停止loading
    protected Context context;

    /**
     * While true, retryLoad routes every failure to retryNetwork instead of the 15 s path, until
     * resetState clears it.
     */
    protected boolean networkRetryPending = false;//网络重连中
    private boolean pendingRetry = false;//标识当前是否处于失败重试中
    /**
     * True only when the network came back while a failure retry was queued; only then does
     * exhausting the network retries deliver the error.
     */
    private boolean networkRetry = false; //标识网络重连是否来自失败重试的暂停
    protected int networkRetryCount = 0;//网络重连计数
    protected int initialLoadMode = 1;//初次load模式
    protected int retryLoadMode = 2;//失败重试后load模式
    /**
     * Read by the subclass's requestLoad: 0 for a fresh load and retryLoadMode for timed reloads;
     * initialLoadMode is not assigned here.
     */
    protected int loadMode = 0;//load类型 初次加载or重新加载
    protected final AdEvents.RewardEvent tracker;
    /**
     * Created on the first load that requests an ad and kept until destroy, so repeated loads
     * never register twice.
     */
    private RewardNetworkReceiver networkReceiver;

    public BaseReward() {
        retryCount = 0;
        this.tracker = new AdEvents.RewardEvent(AdConfig.getRewardConfig());
    }

    /**
     * Outcomes: -50 if loading is set, immediate onAdLoaded if an ad is already ready, otherwise a
     * new cycle whose result arrives later through the subclass.
     */
    @Override
    public final void load(Context context, GameAdLoadListener listener) {
        AdStatEvent.record(120, "reward");
        if (loading) {//如果已经在loading 阻塞load调用
            new AdEvents.EventRecorder().record(121, "reward");
            Logger.info(tag, "Reward ad is loading,please wait for result.");
            if (listener != null) listener.onAdFailedToLoad(-50, "Ad is loading.");
            tracker.loadFailed(-50).report();
            return;
        }
        // A ready ad counts as loaded without a new request or a reset, so a cached ad is kept;
        // the success event is reported even when no listener is given.
        if (isAdReady()) {//当前是否已经ready
            AdStatEvent.record(122, "reward");
            tracker.loadSuccess().report();
            if (listener != null) {
                Logger.info(tag, "Reward ad had load.");
                listener.onAdLoaded();
            }
        } else {
            AdStatEvent.record(123, "reward");
            // Cancels reloads queued by an earlier cycle before the new context is stored.
            resetState();//每次load前都重置各个状态
            this.context = context;

            // startLoad gets the listener before requestLoad runs, so what it sets up is in place
            // when the request goes out.
            startLoad(listener);

            if (networkReceiver == null) {
                networkReceiver = new RewardNetworkReceiver();
                IntentFilter networkFilter = new IntentFilter();
                networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关被打开，或者关闭，或者出错，或者正在打开，正在关闭
                networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//连接一个网络，或者断开一个网络，锁定IP成功你。
                networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered on the application context; destroy unregisters it from the
                // application context as well.
                this.context.getApplicationContext().registerReceiver(networkReceiver, networkFilter);
            }

            // Every fresh load uses mode 0; there is no first-load mode.
            loadMode = 0;
            requestLoad();
        }
    }

    @Override
    public final boolean isReady() {
        return isAdReady();
    }

    /**
     * 重连
     *
     * @param eCode    错误Code
     * @param eMessage 错误原因
     * @param listener load回调
     */
    private void retryNetwork(int eCode, String eMessage, GameAdLoadListener listener) {
        // Allows two network reloads per recovery: onNetworkConnected enters with 0 and schedules,
        // a failed reload enters through retryLoad with 1 and schedules, and the next failure
        // finds 2 and stops, calling onLoadFailed only if networkRetry is set and a listener was
        // passed.
        if (networkRetryCount >= 2) {
            Logger.info(tag, "Up to max retry time while network is connect.");
            if (networkRetry) {
                if (listener != null) onLoadFailed(eCode, eMessage, listener);
            }
        } else {
            ++networkRetryCount;
            Logger.info(tag, LogText.begin("Will retry to load reward due to network is connect. Current retry time is ")
                    .append(networkRetryCount).toString());

            // After 10 s the runnable reloads in retry mode unless an ad became ready meanwhile.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdReady()) {
                        Logger.info(tag, "Call to retry load reward.");
                        loadMode = retryLoadMode;
                        requestLoad();
                    }
                }
            }, 10 * 1000);//10s
        }
    }

    /**
     * Unregisters the receiver, cancels retries, lets the subclass release its ad, and clears
     * flags and context.
     */
    @Override
    public final void destroy() {
        if (networkReceiver != null) {
            // load may never have stored a context, so the process-wide one is used to reach the
            // application context.
            if (context == null) context = AppContextProvider.getInstance().getContext();
            // A failed unregister is only printed and networkReceiver stays set, so a later
            // destroy tries again.
            try {
                context.getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resetState();

        release();
        stopped = true;
        loading = false;
        context = null;
    }

    /**
     * Checks the activity first (-30), then readiness (-90); only a live activity with a ready ad
     * reaches doShow.
     */
    @Override
    public final void show(Activity activity, GameAdRewardShowListener listener) {
        AdStatEvent.record(220, "reward");
        if (activity == null || activity.isFinishing()) {
            new AdEvents.EventRecorder().record(221, "reward");
            Logger.warn(tag, "Activity is null or activity is finish.");
            tracker.showFailed(-30).report();
            if (listener != null) listener.onShowFailed(-30, "Param must be not null.");
            return;
        }

        AdStatEvent.record(222, "reward");
        if (isAdReady()) {
            AdStatEvent.record(223, "reward");
            doShow(activity, listener);
        } else {
            Logger.warn(tag, "Reward ad is not ready,please call load first.");
            new AdEvents.EventRecorder().record(224, "reward");
            tracker.showFailed(-90).report();
            if (listener != null)
                listener.onShowFailed(-90,
                        "Reward ad is not ready, you should call load first or wait to loaded.");
        }
    }

    /**
     * Cancels all queued reloads and zeroes both counters; pendingRetry and networkRetry are left
     * unchanged.
     */
    protected final void resetState() {
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;
        networkRetryCount = 0;
        networkRetryPending = false;
    }

    /**
     * Called by subclasses after a failed request. Trace: calls with retryCount 0, 1 and 2 each
     * schedule a reload 15 s later; the fourth call finds 3 and delivers the error to
     * onLoadFailed.
     */
    protected final void retryLoad(int eCode, String eMessage, GameAdLoadListener listener) {
        if (networkRetryPending) { // 网络重连
            retryNetwork(eCode, eMessage, listener);
            return;
        }

        if (retryCount < 3) {
            // Marks a queued failure retry so onNetworkConnected can tell that it interrupted one.
            pendingRetry = true;
            ++retryCount;
            Logger.info(tag, LogText.begin("Will retry to load reward in next time = 15000,current retry time = ")
                    .append(retryCount).toString());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ad may have become ready during the 15 s wait, in which case no request
                    // is made.
                    if (!isAdReady()) {
                        Logger.info(tag, "Call to retry load reward.");
                        loadMode = retryLoadMode;
                        requestLoad();
                    } else {
                        Logger.info(tag, "The reward is ready, no need to retry.");
                    }
                }
            }, 15000L);//每次重试间隔15s
        } else {
            // The error reaches the listener only here or in retryNetwork; pendingRetry is cleared
            // because nothing remains queued.
            onLoadFailed(eCode, eMessage, listener);
            pendingRetry = false;
        }
    }

    /**
     * Receives the caller's listener at the start of each fresh load cycle.
     */
    protected abstract void startLoad(GameAdLoadListener listener);

    protected abstract void onLoadFailed(int errorCode, String errorMessage, GameAdLoadListener listener);

    protected abstract void doShow(Activity activity, GameAdRewardShowListener listener);

    /**
     * Gates load, show and every timed reload.
     */
    protected abstract boolean isAdReady();

    /**
     * Issues one request using the current loadMode.
     */
    protected abstract void requestLoad();

    /**
     * Called by destroy after retries are cancelled.
     */
    protected abstract void release();

    /**
     * Called from the receiver on a change to Wi-Fi or mobile; acts only when stopped is false and
     * the connection manager reports a connection.
     */
    static void onNetworkConnected(BaseReward base) {
        if (!base.stopped && ConnectionManager.getInstance().isConnected()) {
            base.handler.removeCallbacksAndMessages(null);
            base.retryCount = 0;//网络恢复后，重置重试计数
            base.networkRetryCount = 0;
            base.networkRetryPending = true;
            base.networkRetry = false;
            // A queued failure retry becomes a network retry; networkRetry then lets the network
            // phase deliver the error when it runs out.
            if (base.pendingRetry) { // 正在重试中的任务暂停
                base.pendingRetry = false;
                base.networkRetry = true;
            }
            // Always schedules, since networkRetryCount was just zeroed; the null listener means
            // this call never reaches onLoadFailed.
            base.retryNetwork(-1, "", null);
        }
    }

    private final class RewardNetworkReceiver extends BroadcastReceiver {

        /**
         * yyyyMMddHHmmss values per transition type; lastNetworkType starts at -3 so the first
         * broadcast of any type counts as a change.
         */
        private long lastWifiTime = 0L, lastMobileTime = 0L, lastNoneTime = 0L;
        private int lastNetworkType = -3;
        private SimpleDateFormat dateFormat;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the connectivity broadcast is handled; the two registered Wi-Fi actions return
            // without effect.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 由于wifi与3G先后接入，触发了两次connect action, 取消一个
                if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // The formatted digits are parsed as a long, so broadcasts in the same second
                // share a value; one landing in the second of a recorded transition is dropped.
                long now = Long.valueOf(dateFormat.format(new Date()));
                if (now == lastWifiTime || now == lastMobileTime || now == lastNoneTime) return;

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                // Also stays -1 when the active network is connected but is neither Wi-Fi nor
                // mobile.
                int netType = -1;//0=WIFI 1=指定手机流量
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        netType = 0;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        netType = 1;
                    }
                }

                // Only a change of type triggers a reload; a change to no network is just
                // recorded, so the next reconnect counts as a change.
                if (netType == 0 && lastNetworkType != 0) {
                    lastWifiTime = now;
                    lastNetworkType = netType;
                    onNetworkConnected(BaseReward.this);
                } else if (netType == 1 && lastNetworkType != 1) {
                    lastMobileTime = now;
                    lastNetworkType = netType;
                    onNetworkConnected(BaseReward.this);
                } else if (netType == -1 && lastNetworkType != -1) {
                    lastNoneTime = now;
                    lastNetworkType = netType;
                }
            }
        }
    }

}
