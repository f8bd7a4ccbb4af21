/*
 * Provides an upload sign. It reads the sign from encrypted preferences through an in-memory
 * cache, and when nothing is stored it starts a network sync that posts the app key, the package
 * name and a SHA-256 value from SignatureHasher. A volatile state of WILL, DOING or DONE lets only
 * one sync run at a time. After each finished request an immediate retry follows while fewer than
 * five requests have ended and the network state is not -1, and a failure also registers a
 * LiveData observer that queues a sync task when the network changes. A success writes a marker
 * value, moves the state to DONE and removes the observer.
 */
package com.transsion.gamecore.apihelper;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.UploadSignInfo;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;

import com.transsion.gamecore.apihelper.signature.SignatureHasher;
import com.transsion.gamecore.apihelper.api.UploadSignApi;

public class SignUploadHelper {
    private static final String TAG = "SignUploadHelper";
    private static final boolean DEBUG = false;
    private static final String SP_KEY_CHANNEL = "sp.key.signupload";
    private static String cacheUploadSign;
    /**
     * Sync state, one of WILL, DOING or DONE; only WILL lets syncUploadSign start.
     */
    private static volatile int sSync;

    private static final int WILL = 0;
    private static final int DOING = 1;
    private static final int DONE = 2;

    /**
     * At most one observer exists at a time. The field is set and cleared under the TAG lock,
     * while the LiveData calls are posted to the main thread, where observeForever and
     * removeObserver must run.
     */
    private static volatile Observer<Integer> sNetStateObserver;
    /**
     * Number of requests that have ended, success or not; immediate retries stop once it reaches
     * RETYR_TIMES.
     */
    private static int sSyncCount;
    private static final int RETYR_TIMES = 5;

    private static void addNetStateObserver() {
        synchronized (TAG) {
            if (sNetStateObserver == null) {
                Observer<Integer> observer = createNetStateObserver();
                sNetStateObserver = observer;
                GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetStateSync.getNetStateLiveData().observeForever(observer);
                    }
                });
            }
        }
    }

    private static Observer<Integer> createNetStateObserver() {
        return new Observer<Integer>() {
            @Override
            public void onChanged(Integer netState) {
                // -1 means no network
                if (netState != -1 && !nonSync()) {
                    GameCoreInitializer.get().executor.execute(new SyncUploadSignTask());
                }
            }
        };
    }

    public static String doUpload() {
        return readOrCreateUploadSignSafely();
    }

    private static String getDefaultUploadSign() {
        return GameCoreInitializer.get().channel;
    }

    private static void lockSafeCheck() {
        // Throws when the calling thread already holds the class lock, so the read and write entry
        // points that call this must not be reached from inside the synchronized methods.
        if (Thread.holdsLock(SignUploadHelper.class)) {
            throw new IllegalStateException("即将进入堆栈溢出啦");
        }
    }

    private static synchronized String readCacheUploadSign() {
        // An empty cache is re-read from preferences on every call, so a value written later is
        // picked up; once a value is found, it is kept in memory.
        if (TextUtils.isEmpty(cacheUploadSign)) {
            cacheUploadSign = EncryptSP.getString(SP_KEY_CHANNEL, null);
        }
        return cacheUploadSign;
    }

    private static synchronized String readOrCreateUploadSign() {
        String uploadSign = readCacheUploadSign();
        // With nothing stored, a sync is started and the null or empty value that was read is
        // still returned, so callers see the sign only on a later call, after a sync has stored
        // it.
        if (TextUtils.isEmpty(uploadSign)) {
            syncUploadSign();
        } else {
            GameSDKUtils.LOG.i("Get UploadSign from storage is " + uploadSign);
        }
        return uploadSign;
    }

    private static String readOrCreateUploadSignSafely() {
        lockSafeCheck();
        return readOrCreateUploadSign();
    }

    private static void removeNetStateObserver() {
        synchronized (TAG) {
            final Observer<Integer> observer = sNetStateObserver;
            if (observer != null) {
                sNetStateObserver = null;
                GameCoreInitializer.get().mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NetStateSync.getNetStateLiveData().removeObserver(observer);
                    }
                });
            }
        }
    }

    public static synchronized void syncUploadSign() {
        // Claims the DOING state under the class lock so that concurrent triggers do nothing. A
        // failed request build puts it back to WILL so a retry stays possible.
        if (nonSync()) return;
        sSync = DOING;
        GameCoreInitializer coreInitializer = GameCoreInitializer.get();
        UploadSignInfo uploadSignInfo = new UploadSignInfo();
        uploadSignInfo.appKey = coreInitializer.appKey;
        String sha256 = SignatureHasher.getSha256(CoreUtil.getContext());
        uploadSignInfo.sha256 = sha256;
        uploadSignInfo.packageName = CoreUtil.getContext().getPackageName();
        GcmEncryptResult requestFormat = DataParse.requestFormat(uploadSignInfo);
        if (requestFormat == null) {
            sSync = WILL;
            return;
        }

        GameSDKUtils.LOG.i("sha256 " + sha256);

        UploadSignApi uploadSignApi = RetrofitHelper.create(UploadSignApi.class);
        uploadSignApi.uploadSign(requestFormat.requestFormat)
            .enqueue(new EncryptCB() {
                boolean succeeded = false;

                @Override
                public void successful(boolean empty, int errcode, Object object) {
                    String resChannel = (String) object;
                    // Success needs both the empty flag and a non-null object; anything else
                    // leaves succeeded false, so end treats the request as failed.
                    if (empty && resChannel != null) {
                        succeeded = true;
                        writeUploadSign("success");
                        GameSDKUtils.LOG.i("sync channel successfully, new channel is " + resChannel);
                    }
                }

                @Override
                public void end(int code, boolean empty) {
                    sSyncCount++;
                    // The state is settled before the retry below, since syncUploadSign returns at
                    // once unless the state is WILL; after a success, DONE makes that retry do
                    // nothing.
                    sSync = succeeded ? DONE : WILL;
                    if (succeeded) {
                        removeNetStateObserver();
                    } else {
                        addNetStateObserver();
                    }
                    // For example, after the fifth ended request the count is 5 and no immediate
                    // retry follows, so a failure then depends on the network observer alone.
                    if (sSyncCount < RETYR_TIMES) {
                        if (NetStateSync.getNetState() != -1)
                            syncUploadSign();
                    }

                    GameSDKUtils.LOG.i("sync channel result is " + empty);
                }
            });
    }

    private static void writeUploadSign(String sign) {
        lockSafeCheck();
        writeUploadSignSafely(sign);
    }

    private static synchronized void writeUploadSignSafely(String sign) {
        EncryptSP.putString(SP_KEY_CHANNEL, sign);
    }

    private static boolean nonSync() {
        return sSync != WILL;
    }

}
