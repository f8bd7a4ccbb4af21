package com.transsion.gamead.impl.ps;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.bean.AdInfoBean;
import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.Logger;
import com.transsion.gamead.proguard.TaskRunner;
import com.transsion.gamecore.util.EncryptSP;

/**
 * Ps ad provider for ui interface.
 */
public final class PsAdProvider {

    /**
     * Ad static info
     * ad status = -1  unknown
     * ad status = 0 not installed or no ad config data
     * ad status = 1 has ps
     * ad status = 10 immediate load ad from local cache
     */
    public static int adStatus = -1;
    private final PsAdManager adManager;

    private PsAdProvider() {
        adManager = new PsAdManager();
    }

    /**
     * update status without ps event
     */
    public final void updateStatus() {
        // A provider version gives status 1. Otherwise stored JSON gives 10, else 0. hasCachedInfo
        // also loads that JSON into memory.
        if (!adManager.fetchAdVersion()) { //no ps
            if (adManager.hasCachedInfo()) {//launch load
                adStatus = 10;
            } else {//not installed or no ad info
                adStatus = 0;
            }

        } else {//has ps
            adStatus = 1;
        }
    }

    /**
     * Button to load offline ad.
     *
     * @param listener Load listener to receive loading state for ui.
     */
    public final void loadOfflineAd(final GameAdLoadListener listener) {
        Logger.info("GAD_Interstitial", "User request load offline ad.");
        // An ad that is already ready is reported on the UI thread without a new request.
        if (adManager.isAdReady()) {
            new AdEvents.EventReport("-1", adManager.getAdVersion()).event("load", null, 2).report();
            Logger.debug("GAD_Interstitial", "Offline ad had loaded.");
            if (listener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded();
                    }
                });
            }
        } else {
            Logger.debug("GAD_Interstitial", "Request offline ad.");
            adManager.loadAd(listener);
        }
    }

    /**
     * Button to call ps ad activity.
     *
     * @param listener Show listener to receive showing state for ui.
     */
    public final void showOfflineAd(GameAdShowListener listener) {
        Logger.info("GAD_Interstitial", "User quest show offline ad.");
        if (adManager.isAdReady()) {
            adManager.showAd(listener);
        } else {
            Logger.info("GAD_Interstitial", "Offline ad not ready while show.");
            new AdEvents.EventReport("-1", adManager.getAdVersion()).event("load", null, -90).report();
            if (listener != null) {
                // Called synchronously on the caller's thread, unlike the load callbacks, which go
                // to the UI thread.
                listener.onShowFailed(-10, "You need to load first.");
            }
        }
    }

    public final void openAd() {
        adManager.openAd();
    }

    public final void reset() {
        adManager.reset();
    }

    public final AdInfoBean getAdInfo() {
        return adManager.getAdInfo();
    }

    public final boolean isAdReady() {
        return adManager.isAdReady();
    }

    public final boolean isOfflineAvailable() {
        // True for status 1 or 10 only.
        return adStatus == 1 || adStatus == 10;
    }

    public final void clearCache() {
        // Clears only the stored JSON. The manager's in-memory offlineJson and the files remain,
        // so hasCachedInfo can still return true.
        EncryptSP.putString("adInfo", "");
    }

    public final void handlePsEvent(int event, String message) {
        adManager.handlePsEvent(event, message);
    }

    /**
     * The holder class gives lazy, thread-safe creation through class initialization.
     */
    private static final class SingletonHolder {
        static final PsAdProvider instance = new PsAdProvider();
    }

    public static PsAdProvider getInstance() {
        return SingletonHolder.instance;
    }
}
