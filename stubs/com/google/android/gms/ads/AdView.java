// Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): a load is
// served by AdRequest; a tap on a loaded banner opens it, and it closes right after.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    /** The adapter that serves this stand-in's banners. */
    static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private AdListener listener;
    private ResponseInfo responseInfo;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (responseInfo == null || listener == null) return;
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdClosed());
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.serve(getContext(), () -> {
            // Every banner reports the AdMob adapter here, whatever the real mediation would be.
            responseInfo = new ResponseInfo(ADAPTER);
            if (listener != null) listener.onAdLoaded();
        }, code -> {
            if (listener != null) listener.onAdFailedToLoad(code);
        });
    }

    /** Releases the banner: no listener is called and no response is kept after this. */
    public void destroy() {
        listener = null;
        responseInfo = null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
