package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.proguard.Logger;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

/**
 * A game ad instance.
 */
public abstract class GameAd {

    /**
     * Set only by subclasses and read here; a null listener means load results are not reported.
     */
    protected GameAdLoadListener loadListener;
    protected GameAdShowListener showListener;

    final String adId;


    public GameAd(String adId) {
        this.adId = adId;
    }

    private int failCount = 0;

    /**
     * Is loading ads
     */
    boolean loading = false;

    /**
     * Marking ad loading
     */
    public final void markLoading() {
        this.loading = true;
        Logger.info("GAD_Process", getClass().getSimpleName() + " loading is true");
    }

    /**
     * Also true while failCount is nonzero, so a scheduled retry counts as loading. failCount
     * returns to 0 in notifyLoaded, in cancel and when retries give up.
     */
    public final boolean isLoading() {
        return loading || failCount != 0;
    }

    /**
     * Called when the ad has loaded.
     */
    public final void notifyLoaded() {
        // Drops the network observer and clears failCount so later failures start counting again
        // from 1.
        removeNetObserver();
        failCount = 0;
        loading = false;
        if (loadListener != null) {
            Logger.info("GAD_Process", getClass().getSimpleName() + "load call back.");
            loadListener.onAdLoaded();
        }
    }

    Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            Logger.info("GAD_Process", adId + " ad load failed, try again. " + getClass().getSimpleName() + " try " + failCount);
            startLoad();
        }
    };

    //完全停止获取广告
    public final void cancel() {
        removeNetObserver();
        failCount = 0;
        GameCoreInitializer.get().mainThreadHandler.removeCallbacks(retryLoad);
    }

    /**
     * @param sdkErrorCode sdk内部的错误码
     * @param exceptionMsg 该异常的具体信息描述
     * @param self         ad自身的请求的信息描述
     */
    public final void reportLoadFailure(int sdkErrorCode, String exceptionMsg, String self) {
        Logger.info("GAD_Process", "Load ad fail, source message = " + self + " error code = " + sdkErrorCode + ",error message = " + exceptionMsg);
        handleLoadFailure(sdkErrorCode, exceptionMsg);
    }

    public final void handleLoadFailure(int sdkErrorCode, String exceptionMsg) {
        this.failCount++;
        // Retries twice at 10 s intervals. The third failure in a row reports onAdFailedToLoad:
        // failCount 1 and 2 schedule retryLoad, 3 gives up and starts the count again. With no
        // network (state -1) it gives up on the first failure.
        if (failCount > 2
                || NetStateSync.getNetState() == -1) {
            failCount = 0;
            if(loadListener != null){
                loadListener.onAdFailedToLoad(sdkErrorCode, exceptionMsg);
            }
            Logger.info("GAD_Process", "Load ad fail too times, stop to load " + adId);
        } else {
            Logger.info("GAD_Process", adId + " Ad load failed, try after 10000 try times " + failCount);
            GameCoreInitializer.get().mainThreadHandler.postDelayed(retryLoad, 10000L);
        }
        loading = false;
        // Always called; addNetStateObserver only registers when the network state is -1, so a
        // reconnect can restart loading.
        addNetStateObserver(this);
    }


    private volatile Observer<Integer> netStateObserver;


    /**
     * The field is cleared under the lock, but LiveData observers must be removed on the main
     * thread, so the removal is posted.
     */
    private void removeNetObserver() {
        synchronized (this) {
            final Observer<Integer> observer = netStateObserver;
            if (observer == null) {
                Logger.info("GAD_Process", "Never add net observer.");
                return;
            }
            netStateObserver = null;
            GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("GAD_Process", "Remove net observer.");
                    NetStateSync.getNetStateLiveData().removeObserver(observer);
                }
            });
        }
    }

    /**
     * Observe the network state changes , to retry when net is connected.
     */
    void addNetStateObserver(final GameAd ad) {
        synchronized (this) {
            // The null check under the lock keeps at most one observer per ad. The observer
            // records the current state (-1) so a later change can be detected.
            if (NetStateSync.getNetState() == -1) {
                if (netStateObserver != null) {
                    Logger.info("GAD_Process", adId + " addNetStateObserver()-> ever add observer");
                    return;
                }
                final Observer<Integer> observer = this.netStateObserver = new NetStateObserver(ad, NetStateSync.getNetState());
                GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("GAD_Process", adId + " run()-> add net observer");
                        NetStateSync.getNetStateLiveData().observeForever(observer);
                    }
                });
            }
        }
    }


    /**
     * Starts loading the ad; also called again to retry after a failure or when the network comes back.
     */
    protected abstract void startLoad();
}
