/*
 * Base for app-open ads that loads as soon as start() is called and retries failed loads on a
 * main-thread timer, with no load listener. start() stores the context, resets counters, registers
 * a connectivity receiver once and calls loadAd(0). Subclasses report failed loads through
 * retryLoad, which schedules up to three reloads 15 s apart and then sends the error to the
 * FailureReporter singleton. When the receiver sees a switch to Wi-Fi or mobile data,
 * onNetworkConnected cancels queued retries and begins a phase of at most two reloads 10 s apart.
 * Counters and flags are plain fields shared by start, the handler's runnables and the receiver.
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

import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.AdStatEvent;
import com.transsion.gamead.proguard.AppContextProvider;
import com.transsion.gamead.proguard.ConnectionManager;
import com.transsion.gamead.proguard.FailureReporter;
import com.transsion.gamead.proguard.LogText;
import com.transsion.gamead.proguard.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseOpenAdManager {
    private final String tag = "GAD_Open";

    protected String adUnitId;
    protected Context context;
    /**
     * Failure retries in the current cycle; retryLoad schedules only while it is 0, 1 or 2.
     */
    protected int retryCount;
    /**
     * Every reload is posted here, so one removeCallbacksAndMessages(null) cancels all of them.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected int networkRetryCount = 0;//网络重连计数
    /**
     * While true, retryLoad sends every failure to retryNetwork instead of the 15 s path; set by
     * onNetworkConnected, cleared by resetState.
     */
    protected boolean networkRetryPending = false;//网络重连中
    private boolean pendingRetry = false;//标识当前是否处于失败重试中
    /**
     * True only when the network came back while a failure retry was queued; only then does
     * exhausting the network retries report the error.
     */
    private boolean networkRetry = false; //标识网络重连是否来自失败重试的暂停
    protected boolean loading = false;//Loading中
    /**
     * onNetworkConnected does nothing while this is true; it starts true and destroy sets it true
     * again.
     */
    protected boolean stopped = true;//手动停止loading
    protected int initialLoadMode = 1;//初次load模式
    /**
     * Passed as the key to loadAd on every timed reload; start passes 0 instead.
     */
    protected int retryLoadMode = 2;//失败重试后load模式
    protected AdEvents.OpenAdTracker tracker;
    private OpenAdNetworkReceiver networkReceiver;

    public BaseOpenAdManager(String adUnitId) {
        this.retryCount = 0;
        this.adUnitId = adUnitId;
        // The tracker is tied to the ad unit given here.
        this.tracker = new AdEvents.OpenAdTracker(adUnitId);
    }

    /**
     * Each call cancels queued reloads and zeroes counters before loading again; the receiver is
     * registered only on the first call.
     */
    public final void start(Context context) {
        AdStatEvent.record(120, "appOpen");
        this.context = context;
        resetState();
        if (networkReceiver == null) {
            networkReceiver = new OpenAdNetworkReceiver();
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//wifi开关被打开，或者关闭，或者出错，或者正在打开，正在关闭
            networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);//连接一个网络，或者断开一个网络，锁定IP成功你。
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context; destroy unregisters it from the application
            // context as well.
            this.context.getApplicationContext().registerReceiver(networkReceiver, networkFilter);
        }

        loadAd(0);
    }

    // Method to load open ad.
    public abstract void loadAd(int key);

    // Method to show open ad.
    public abstract void showAd(Activity activity);

    /**
     * Unregisters the receiver, cancels reloads, and clears flags and context; unlike the other ad
     * bases, there is no release hook.
     */
    public void destroy() {
        if (networkReceiver != null) {
            // start may never have run, so the process-wide context is used to reach the
            // application context.
            if (this.context == null) this.context = AppContextProvider.getInstance().getContext();
            // A failed unregister is only printed and networkReceiver stays set, so a later
            // destroy tries again.
            try {
                this.context.getApplicationContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resetState();

        stopped = true;
        loading = false;
        context = null;
    }

    //Check whether there is an valid ad.
    public abstract boolean isAdReady();

    /**
     * 重连
     */
    private void retryNetwork(int eCode, String eMessage) {
        // Allows two network reloads per recovery: onNetworkConnected enters with 0 and schedules,
        // a failed reload enters through retryLoad with 1 and schedules, and the next failure
        // finds 2 and stops, reporting only if networkRetry is set.
        if (networkRetryCount >= 2) {
            Logger.info(tag, "Up to max retry time while network is connect.");
            if (networkRetry) {
                Logger.warn(tag, "Retry much times! Stop to retry.");
                FailureReporter.getInstance().report(eCode, eMessage);
            }
        } else {
            ++networkRetryCount;
            Logger.info(tag, LogText.begin("Will retry to load open app ad due to network is connect. Current retry time is ")
                    .append(networkRetryCount).toString());

            // Unlike the 15 s path, this runnable does not check isAdReady before reloading.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(tag, "Call to retry load open app ad.");
                    loadAd(retryLoadMode);
                }
            }, 10 * 1000);//10s
        }
    }

    /**
     * Cancels every queued reload and zeroes both counters; pendingRetry and networkRetry are left
     * unchanged.
     */
    protected final void resetState() {
        handler.removeCallbacksAndMessages(null);
        retryCount = 0;
        networkRetryCount = 0;
        networkRetryPending = false;
    }

    /**
     * Called by subclasses after a failed load. Trace: calls with retryCount 0, 1 and 2 each
     * schedule a reload 15 s later; the fourth call finds 3 and reports eCode and eMessage to the
     * FailureReporter.
     */
    protected final void retryLoad(final int eCode, final String eMessage) {
        if (networkRetryPending) {
            retryNetwork(eCode, eMessage);
            return;
        }

        if (retryCount < 3) {
            pendingRetry = true;
            ++retryCount;
            Logger.info(tag, LogText.begin("Will retry to load  open app ad in next time = 15000,current retry time = ")
                    .append(retryCount).toString());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ad may have become ready during the wait, in which case no reload is
                    // made.
                    if (!isAdReady()) {
                        Logger.info(tag, "Call to retry load open app ad.");
                        loadAd(retryLoadMode);
                    } else {
                        Logger.info(tag, "Open app ad is ready, no need to retry.");
                    }
                }
            }, 15000L);//每次重试间隔15s
        } else {
            Logger.warn(tag, "Retry much times! Stop to retry.");
            FailureReporter.getInstance().report(eCode, eMessage);
            // No retry remains queued once the failure is reported.
            pendingRetry = false;
        }
    }

    /**
     * Called by the receiver on a change to Wi-Fi or mobile; acts only when not stopped and the
     * connection manager reports a connection.
     */
    static void onNetworkConnected(BaseOpenAdManager base) {
        if (!base.stopped && ConnectionManager.getInstance().isConnected()) {
            base.handler.removeCallbacksAndMessages(null);
            base.retryCount = 0;//网络恢复后，重置重试计数
            base.networkRetryCount = 0;
            base.networkRetryPending = true;
            base.networkRetry = false;
            // A queued failure retry is converted into network retries; networkRetry then lets the
            // network phase report the error when it runs out.
            if (base.pendingRetry) { // 正在重试中的任务暂停
                base.pendingRetry = false;
                base.networkRetry = true;
            }
            // Always schedules, because networkRetryCount was just zeroed; the -1 and empty
            // message are not reported from this call.
            base.retryNetwork(-1, "");
        }
    }

    private final class OpenAdNetworkReceiver extends BroadcastReceiver {

        /**
         * yyyyMMddHHmmss values per transition type; lastNetworkType starts at -3 so the first
         * broadcast of any type counts as a change.
         */
        private long lastWifiTime = 0L, lastMobileTime = 0L, lastNoneTime = 0L;
        private int lastNetworkType = -3;
        private SimpleDateFormat dateFormat;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 由于wifi与3G先后接入，触发了两次connect action, 取消一个
                if (dateFormat == null) dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // Parsing the formatted digits as a long gives the same value for any two
                // broadcasts in the same second; one landing in the second of a recorded
                // transition is dropped.
                long now = Long.valueOf(dateFormat.format(new Date()));
                if (now == lastWifiTime || now == lastMobileTime || now == lastNoneTime) return;

                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager.getActiveNetworkInfo();
                // Also -1 when the active network is connected but is neither Wi-Fi nor mobile.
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
                    onNetworkConnected(BaseOpenAdManager.this);
                } else if (netType == 1 && lastNetworkType != 1) {
                    lastMobileTime = now;
                    lastNetworkType = netType;
                    onNetworkConnected(BaseOpenAdManager.this);
                } else if (netType == -1 && lastNetworkType != -1) {
                    lastNoneTime = now;
                    lastNetworkType = netType;
                }
            }
        }
    }

}
