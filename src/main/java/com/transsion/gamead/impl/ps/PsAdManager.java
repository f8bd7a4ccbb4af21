/*
 * Loads one offline interstitial ad from the com.common.bgainfo content provider, keeps its JSON
 * in EncryptSP under "adInfo" and its icon and image under filesDir/ad/<planId>, and reports
 * shows, closes and clicks to that provider and to AdEvents. loadAd moves to a background thread,
 * tries the saved JSON through loadFromCache and otherwise calls requestAdFromPs, which clears the
 * cache, reads the JSON, parses it and copies both files. Load results reach loadListener on the
 * UI thread. adVersion, filled by fetchAdVersion, picks the request URI, and adReady is what
 * callers check before showing.
 */
package com.transsion.gamead.impl.ps;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.core.CoreUtil;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdManager;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.adconfig.AdConfigHelper;
import com.transsion.gamead.bean.AdInfoBean;
import com.transsion.gamead.proguard.AdEvents;
import com.transsion.gamead.proguard.DeviceUtil;
import com.transsion.gamead.proguard.FileUtil;
import com.transsion.gamead.proguard.Logger;
import com.transsion.gamead.proguard.TaskRunner;
import com.transsion.gamecore.util.EncryptSP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Ad manager for request or get data from ps.
 */
final class PsAdManager {

    /**
     * Set from the parsed adInfo in parseOfflineAd and cleared by clearCache and reset; used as
     * the plan id in event reports, track queries and the cache subdirectory name.
     */
    String planId = "";
    /**
     * filesDir/ad, holding one subdirectory per planId; stays null when no context was available
     * at construction.
     */
    private File cacheDir;
    /**
     * Set to true before each pair of downloads; the first failing downloadFile turns it false,
     * which makes the next downloadFile return at once and requestAdFromPs report -30.
     */
    private boolean downloadSucceeded = true;
    /**
     * Raw provider JSON of the current ad; filled from EncryptSP by hasCachedInfo or by a parse
     * whose result is true, and written to EncryptSP only after both files are saved.
     */
    private String offlineJson = "";
    private AdInfoBean adInfo;
    /**
     * True after a fresh request or a cache check finds both files; showAd and reset clear it, so
     * PsAdProvider rejects a second show until the next load.
     */
    private boolean adReady = false;
    /**
     * Result of the latest parseOfflineAd, cleared at its start.
     */
    private boolean adParsed = false;
    /**
     * Provider version string from fetchAdVersion; "1", "2" or any other value selects one of
     * three request URI shapes in requestAdFromPs.
     */
    String adVersion = "";
    ContentResolver resolver;
    /**
     * Read from CoreUtil once; when null, resolver and cacheDir stay null and showAd reports -30
     * instead of starting the activity.
     */
    private Context context = CoreUtil.getContext();
    private GameAdShowListener showListener;
    GameAdLoadListener loadListener;
    /**
     * Start of the provider request, used for the loadTime timing reports.
     */
    private long requestStartTime;

    PsAdManager() {
        if (context != null) {
            resolver = context.getContentResolver();
            cacheDir = new File(context.getFilesDir(), "ad");
        }
    }

    /**
     * Tells the provider about a click by querying its openHalfPage path with planId as the
     * selection arguments, off the UI thread; the returned cursor is only closed, never read.
     */
    private void reportClick() {
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                Logger.debug("GAD_Interstitial", "Notify call click , the plan id =" + planId);
                Cursor cursor = resolver.query(Uri.parse("content://com.common.bgainfo.provider/openHalfPage")
                        , null, null, new String[]{planId}, null);
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Maps an event code passed in through PsAdProvider to listener calls and reports: 10 is
     * shown, -10 and -20 are show failures, 20 is close, and other codes do nothing. Each case
     * sends a track query of plan id and event value: planId with "1" when shown, planId with "3"
     * on close, and "-1" with the negative code itself on failure.
     */
    final void handlePsEvent(int event, String other) {
        switch (event) {
            case 10://展示成功
                Logger.info("GAD_Interstitial", "On call interstitial show successful by ps, the plan id = " + planId);
                if (showListener != null) {
                    showListener.onShow();
                }
                new AdEvents.EventReport(planId, adVersion).shown(true).report();
                final String webPageEventSuccess = "1";
                final String adShowSuccess = planId;
                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("GAD_Interstitial", "Report event = " + webPageEventSuccess + ", plan id = " + adShowSuccess);
                        Cursor cursor = resolver.query(Uri.parse("content://com.common.bgainfo.provider/track"), null, null, new String[]{adShowSuccess, webPageEventSuccess}, null);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
                break;
            case -10:
            case -20:
                if (showListener != null) {
                    showListener.onShowFailed(event, other);
                }
                new AdEvents.EventReport("-1", adVersion).showResult(false, event).report();
                final String webPageEventFail = String.valueOf(event);
                final String adIdFail = "-1";
                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("GAD_Interstitial", "Report event = " + webPageEventFail + ", plan id = " + adIdFail);
                        Cursor cursor = resolver.query(Uri.parse("content://com.common.bgainfo.provider/track"), null, null, new String[]{adIdFail, webPageEventFail}, null);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
                // Empties both the saved and in-memory JSON, so the next loadAd finds no cache
                // (hasCachedInfo reads "" from EncryptSP) and goes to the provider.
                clearCache();
                break;
            case 20:
                Logger.info("GAD_Interstitial", "On call interstitial page close by ps, the plan id = " + planId);
                if (showListener != null) {
                    showListener.onClose();
                }
                final String webPageEventClose = "3";
                final String adShowClose = planId;
                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("GAD_Interstitial", "Report event = " + webPageEventClose + ", plan id = " + adShowClose);
                        Cursor cursor = resolver.query(Uri.parse("content://com.common.bgainfo.provider/track"), null, null, new String[]{adShowClose, webPageEventClose}, null);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                });
                new AdEvents.EventReport(planId, adVersion).closed().report();
                // As on failure, a closed ad leaves no cache behind, so the next load asks the
                // provider again.
                clearCache();

                // Marks the offline ad as closed in AdConfigHelper and starts a new interstitial
                // load with the AdManager's load listener, under this object's lock.
                synchronized (this) {
                    AdConfigHelper.psAdClosed = true;
                    AdHelper.loadInterstitial(context, AdManager.getInstance().getLoadListener());
                }
                break;
        }
    }

    /**
     * True when offlineJson is set or can be refilled from EncryptSP "adInfo"; the assignment
     * inside the check fills offlineJson as a side effect, and loadFromCache then parses that
     * value.
     */
    final boolean hasCachedInfo() {
        if (TextUtils.isEmpty(offlineJson)) {
            return !TextUtils.isEmpty(offlineJson = EncryptSP.getString("adInfo", ""));
        }
        return true;
    }

    /**
     * Asks the provider for its version through getType on getAdVersion; a null or empty answer is
     * stored as "" and returns false, which PsAdProvider.updateStatus treats as no provider.
     */
    final boolean fetchAdVersion() {
        adVersion = context.getContentResolver().getType(Uri.parse("content://com.common.bgainfo.provider/getAdVersion"));
        if (TextUtils.isEmpty(adVersion)) {
            adVersion = "";
            Logger.debug("GAD_Interstitial", "Can not get ps version or version is empty.");
            return false;
        } else {
            Logger.debug("GAD_Interstitial", "Ps offline version = " + adVersion);
            return true;
        }
    }

    /**
     * Blocks on provider calls and file copies on the calling thread; loadAd runs it on
     * TaskRunner's background thread. Clearing first means no failure path leaves JSON saved in
     * EncryptSP.
     */
    final void requestAdFromPs() {
        Logger.debug("GAD_Interstitial", "Call request ad from ps.");
        clearCache();
        ContentResolver resolver = context.getContentResolver();
        Uri uri;

        // Version "1" sends no arguments, "2" appends the device id, and any other value,
        // including "" after a failed fetchAdVersion, appends the package name and then the device
        // id.
        if ("1".equals(adVersion)) {
            uri = Uri.parse("content://com.common.bgainfo.provider/getAdInfo");
        } else if ("2".equals(adVersion)) {
            uri = Uri.parse("content://com.common.bgainfo.provider/getAdInfo/" + DeviceUtil.getDeviceId(CoreUtil.getContext()));
        } else {
            uri = Uri.parse("content://com.common.bgainfo.provider/getAdInfo" + "/" + context.getPackageName() + "/" + DeviceUtil.getDeviceId(CoreUtil.getContext()));
        }

        Logger.debug("GAD_Interstitial", "Request offline game info = " + uri.toString());
        new AdEvents.EventReport("-1", adVersion).event("callLoad", null, null).report();
        requestStartTime = System.currentTimeMillis();
        // The provider returns the ad JSON as the getType result rather than through a cursor; a
        // null or empty reply is treated as the provider being unreachable.
        String offlineInfo = resolver.getType(uri);
        long loadTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(offlineInfo)) {
            // The last timing argument is 0 here, 1 after a reply arrives and 10 after the files
            // are saved.
            new AdEvents.TimingReport("loadTime", loadTime - requestStartTime, 0).report();
            Logger.debug("GAD_Interstitial", "Can not connect to ps.");
            new AdEvents.EventReport("-1", adVersion).error(-40, "Can not connect to ps.").report();
            adReady = false;
            // Makes PsAdProvider.isOfflineAvailable false until updateStatus runs again.
            PsAdProvider.adStatus = -1;
            if (loadListener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListener.onAdFailedToLoad(-10, "Can not connect to ps.");
                    }
                });
            }
            return;
        }
        new AdEvents.TimingReport("loadTime", loadTime - requestStartTime, 1).report();
        Logger.debug("GAD_Interstitial", "On get offline ad info from ps.");
        // parseOfflineAd sends its own error event; a wrong version, a false result, an empty
        // adInfo or bad JSON all reach the listener here as -20.
        if (!parseOfflineAd(offlineInfo)) {
            if (loadListener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListener.onAdFailedToLoad(-20, "Can not get offline ad.");
                    }
                });
            }
            return;
        }
        final AdInfoBean info = adInfo;
        downloadSucceeded = true;
        // planId comes from provider data, so its directory must resolve inside cacheDir. A planId
        // of "../x" resolves outside and is rejected, and so is a missing one (cacheDir itself).
        File adCacheDir = new File(cacheDir, info.planId != null ? info.planId : "");
        final boolean inCacheDir = isInside(cacheDir, adCacheDir);
        if (inCacheDir) {
            // An earlier copy of this plan's directory is deleted first, so only files from this
            // request remain in it.
            if (adCacheDir.exists()) {
                FileUtil.delete(adCacheDir.getAbsolutePath());
            }
            adCacheDir.mkdirs();
            // The icon is fetched first; if it fails, downloadSucceeded turns false and the image
            // call returns without reading.
            downloadFile(info.iconPath, info.iconName, adCacheDir);
            downloadFile(info.imagePath, info.imageName, adCacheDir);
        } else {
            Logger.error("GAD_Interstitial", "Invalid ad plan id = " + info.planId);
            downloadSucceeded = false;
        }
        if (downloadSucceeded) {
            Logger.debug("GAD_Interstitial", "Cache ad info in local.");
            // The JSON is saved only once both files exist on disk; loadFromCache still checks the
            // files before trusting it.
            EncryptSP.putString("adInfo", offlineJson);
            adReady = true;
            loadTime = System.currentTimeMillis();
            new AdEvents.TimingReport("loadTime", loadTime - requestStartTime, 10).report();
            if (loadListener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListener.onAdLoaded();
                        // Sent from inside the UI runnable, so the loaded event is reported only
                        // when a listener is set.
                        new AdEvents.EventReport(planId, adVersion).loaded(true).report();
                    }
                });
            }
        } else {
            Logger.error("GAD_Interstitial", "Request ad file failed. Clean all files and info.");
            // inCacheDir is checked again so a rejected planId never leads to deleting a path
            // outside cacheDir.
            if (inCacheDir && adCacheDir.exists()) {
                FileUtil.delete(adCacheDir.getAbsolutePath());
            }
            EncryptSP.putString("adInfo", "");
            adReady = false;
            new AdEvents.EventReport(planId, adVersion).error(-30, "Can not get ad files or write files failed.").report();
            if (loadListener != null) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadListener.onAdFailedToLoad(-30, "Can not get ad files or write files failed.");
                    }
                });
            }
        }
    }

    /**
     * Acts on a click by adInfo.openType: null or 1 only reports the click, 2 opens link with
     * ACTION_VIEW, 3 opens link in PsInterstitialWebViewActivity, other values do nothing. Needs
     * adInfo from a load; reset sets it to null. reportEvent gets 1 on success or 0 with -10 for
     * an empty link, -20 for an exception, -30 when no activity handles the link.
     */
    final void openAd() {
        Integer openType = adInfo.openType;
        if (openType == null || 1 == openType) {
            reportClick();
            reportEvent(1, null, 1);
        } else if (2 == openType) {
            String link = adInfo.link;
            if (!TextUtils.isEmpty(link)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        // The context is not necessarily an Activity, and starting an activity
                        // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        reportEvent(1, null, 2);
                    } else {
                        reportEvent(0, -30, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("GAD_Interstitial", "Can not open this link.");
                    reportEvent(0, -20, 2);
                }
            } else {
                Logger.error("GAD_Interstitial", "Can not find deep link path.");
                reportEvent(0, -10, 2);
            }
            // The provider is told about the click whether or not the link opened.
            reportClick();
        } else if (3 == openType) {
            String link = adInfo.link;
            if (!TextUtils.isEmpty(link)) {
                try {
                    Intent intent = new Intent(context, PsInterstitialWebViewActivity.class);
                    intent.putExtra("link", link);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    reportEvent(1, null, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportEvent(0, -20, 3);
                    Logger.error("GAD_Interstitial", "Can not open web view activity!");
                }
            } else {
                reportEvent(0, -10, 3);
                Logger.error("GAD_Interstitial", "Can not find web url.");
            }
            reportClick();
        }

    }

    /**
     * Keeps the listener for later handlePsEvent callbacks, starts PsAdActivity and clears adReady
     * at once, so the ad counts as used before any show event arrives.
     */
    final void showAd(GameAdShowListener showListener) {
        this.showListener = showListener;
        if (context != null) {
            new AdEvents.EventReport(planId, adVersion).event("callShow", null, null).report();
            Intent intent = new Intent(context, PsAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            adReady = false;
        } else {
            Logger.info("GAD_Interstitial", "Context is null!");
            if (showListener != null) {
                showListener.onShowFailed(-30, "Context is null!");
            }
            new AdEvents.EventReport(planId, adVersion).event("userShowFail", -30, null).report();
        }
    }

    /**
     * Parse offline information from ps.
     *
     * @param adJson Offline Ad info.
     * @return Parse true or false. Result.
     */
    private boolean parseOfflineAd(String adJson) {
        // Accepts only a JSON object with version 1, result true and a non-empty adInfo that Gson
        // maps to AdInfoBean. For example version 2 reports -20, and result false reports -10 as
        // no fill; both return false.
        Logger.debug("GAD_Interstitial", "Offline ad info = " + adJson);
        // adInfo and planId are not cleared, so on failure they keep their previous values.
        adParsed = false;
        try {
            JSONObject jsonObject = new JSONObject(adJson);
            int version = jsonObject.optInt("version", -1);
            if (version == 1) {
                if (jsonObject.optBoolean("result", false)) {
                    // Stored before adInfo is mapped, so offlineJson holds this reply even when
                    // the Gson step fails.
                    offlineJson = adJson;
                    String adInfoStr = jsonObject.optString("adInfo");
                    if (!TextUtils.isEmpty(adInfoStr)) {
                        try {
                            Gson gson = new Gson();
                            adInfo = gson.fromJson(adInfoStr, AdInfoBean.class);
                            // May be null when the JSON lacks it; requestAdFromPs then uses "" for
                            // the directory, which isInside rejects.
                            planId = adInfo.planId;
                            adParsed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("GAD_Interstitial", "Can not parse ad data info from ps.");
                            if (loadListener != null) {
                                TaskRunner.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadListener.onAdFailedToLoad(-20,
                                                "Can not parse ad info ,error info = " + e.getMessage());
                                    }
                                });
                                new AdEvents.EventReport("-1", adVersion).error(-20, "Can not parse ad data info from ps.").report();
                            }
                        }
                    }
                } else {
                    Logger.warn("GAD_Interstitial", "No offline ad fill.");
                    new AdEvents.EventReport("-1", adVersion).error(-10, "No offline ad fill.").report();
                }

            } else {
                Logger.error("GAD_Interstitial", "Can not parse this data version.");
                new AdEvents.EventReport("-1", adVersion).error(-20, "Can not parse this data version.").report();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("GAD_Interstitial", "Can not parse this data from ps!");
            new AdEvents.EventReport("-1", adVersion).error(-20, "Can not parse this data from ps!").report();
        }
        return adParsed;
    }

    /**
     * Copies the provider file at uri into cacheFileDir/fileName in 1 KB chunks. Any exception
     * sets downloadSucceeded false, including a null fileName (the File constructor throws) or one
     * like "../x" that resolves outside the directory. A null resolver or descriptor leaves it
     * unchanged and writes nothing.
     */
    private void downloadFile(String uri, String fileName, File cacheFileDir) {
        if (!downloadSucceeded) {
            Logger.error("GAD_Interstitial", "Request ad file error last time, skip this download.");
            return;
        }
        if (resolver != null) {
            try {
                Logger.debug("GAD_Interstitial", "File name =" + fileName + ", file uri path =" + uri);
                Uri pathUri = Uri.parse(uri);
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(pathUri, "r");
                if (descriptor != null) {
                    ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
                    //Save file to local
                    File file = new File(cacheFileDir, fileName);
                    if (!isInside(cacheFileDir, file)) {
                        descriptor.close();
                        throw new IOException("Invalid file name.");
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                        descriptor.close();
                    }
                    Logger.debug("GAD_Interstitial", "Save the file , path is " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("GAD_Interstitial", "Sava file error ,the file = " + fileName + ", error message = " + e.getMessage());
                downloadSucceeded = false;
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the file to
     * lie strictly below base: base/x passes, while base itself and base/../x fail. The separator
     * keeps a sibling such as ad2 from matching ad. A null base becomes the working directory, and
     * an IOException counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = (base != null ? base : new File("")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * click takes errorCode before startUSeUp, the reverse of this method's order.
     */
    private void reportEvent(Integer startUSeUp, Integer errorCode, int type) {
        new AdEvents.EventReport(planId, adVersion).click(errorCode, startUSeUp, type).report();
    }


    /**
     * Stores the listener for requestAdFromPs and runs the load in the background: the saved JSON
     * is tried first, and a failed cache check falls back to a provider request.
     */
    final void loadAd(final GameAdLoadListener listener) {
        this.loadListener = listener;
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (hasCachedInfo()) {
                    Logger.info("GAD_Interstitial", "Try to load cache ad info.");
                    if (!loadFromCache(PsAdManager.this, listener)) {
                        Logger.info("GAD_Interstitial", "Cache ad info load failed. Request ad from ps.");
                        requestAdFromPs();
                    }
                } else {
                    Logger.info("GAD_Interstitial", "Request ad from ps while no cache.");
                    requestAdFromPs();
                }
            }
        });
    }

    /**
     * Re-parses offlineJson and succeeds only when adInfo and planId are set, the plan directory
     * lies inside cacheDir and both icon and image files exist inside it; adReady is then set and
     * the listener told on the UI thread. A present directory with a missing file wipes the
     * directory and the saved JSON, while an absent directory just returns false.
     */
    static boolean loadFromCache(PsAdManager adManager, final GameAdLoadListener listener) {
        adManager.parseOfflineAd(adManager.offlineJson);
        if (adManager.adInfo != null && !TextUtils.isEmpty(adManager.planId)) {
            File adCacheDir = new File(adManager.cacheDir, adManager.planId);
            if (!isInside(adManager.cacheDir, adCacheDir)) {
                return false;
            }
            if (adCacheDir.exists()) {
                File iconFile = new File(adCacheDir, adManager.adInfo.iconName);
                File imageFile = new File(adCacheDir, adManager.adInfo.imageName);
                boolean statusOk = isInside(adCacheDir, iconFile) && isInside(adCacheDir, imageFile)
                        && iconFile.exists() && imageFile.exists();
                if (statusOk) {
                    adManager.adReady = true;
                    new AdEvents.EventReport(adManager.planId, adManager.adVersion).event("load", null, 5).report();
                    if (listener != null) {
                        TaskRunner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdLoaded();
                            }
                        });
                    }
                    return true;
                } else {
                    FileUtil.delete(adCacheDir.getAbsolutePath());
                    EncryptSP.putString("adInfo", "");
                    adManager.adReady = false;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the whole ad directory, not just the current plan, and the in-memory and saved JSON;
     * adInfo and adReady are left for reset.
     */
    final void clearCache() {
        Logger.debug("GAD_Interstitial", "Clean all ad cache info and file.");
        planId = "";
        offlineJson = "";
        EncryptSP.putString("adInfo", "");
        if (cacheDir != null && cacheDir.exists()) {
            FileUtil.delete(cacheDir.getAbsolutePath());
        }
    }

    /**
     * Leaves the JSON and files in place, so a later loadAd can still succeed from cache by
     * re-parsing offlineJson.
     */
    final void reset() {
        planId = "";
        adInfo = null;
        adReady = false;
    }

    final AdInfoBean getAdInfo() {
        return adInfo;
    }

    final String getAdVersion() {
        return adVersion;
    }

    final boolean isAdReady() {
        return adReady;
    }
}
