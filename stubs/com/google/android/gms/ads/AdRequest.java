// Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here). Serving is done
// here for the banner, interstitial and rewarded stand-ins: on the main thread, a request
// succeeds when the device has a connected network and fails with ERROR_CODE_NETWORK_ERROR
// otherwise.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    AdRequest() {
    }

    /** Answers later on the main thread, as the ad service answers a request. */
    public void serve(Context context, Runnable loaded, IntConsumer failed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // Only connectivity decides the outcome here; the real service can also fail for other
        // reasons, such as no fill.
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                Log.i("Ads", "ad loaded");
                loaded.run();
            } else {
                Log.i("Ads", "ad failed to load: network error " + ERROR_CODE_NETWORK_ERROR);
                failed.accept(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
