/*
 * Defines a video ad unit for one code seat on top of TBaseAd, caching ads through a
 * VideoCacheHandler, accepting only filling type 5 and never preloading. show runs its checks in a
 * fixed order: destroyed state, then validation, then the cached ad. Each failure before the cache
 * lookup is tracked and sent to the listener. The one-argument show passes an empty scene.
 */
package com.tornetra.mediation.ad;

import android.app.Activity;
import android.content.Context;

import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.TAdErrorCode;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.mediation.AdValidator;
import com.tornetra.mediation.handler.CacheHandler;
import com.tornetra.mediation.VideoCacheHandler;

public class TVideoAd extends TBaseAd<BaseVideo> {
    public TVideoAd(Context context, String codeseatId) {
        super(context, codeseatId);
    }

    @Override
    public CacheHandler createCacheHandler() {
        return new VideoCacheHandler(codeSeatId, cacheConfig);
    }

    // Video only accepts filling type 5
    @Override
    public boolean isSupportedType(int filling_type) {
        return filling_type == 5;
    }

    @Override
    public boolean isPreloadEnabled() {
        // Preloading is switched off for video units.
        return false;
    }

    public void show(Activity activity, String scene) {
        if (destroyed) {
            trackingTriggerShowError(TAdErrorCode.ERROR_CURRENT_OBJECT_IS_DESTROYED);
            notifyShowError(TAdErrorCode.ERROR_CURRENT_OBJECT_IS_DESTROYED);
            return;
        }
        // Validation info is fetched lazily on the first show and reused on later shows.
        if (validationInfo == null) {
            validationInfo = AdValidator.obtain(codeSeatId);
        }
        TAdErrorCode tAdErrorCode = checkShowError(validationInfo);
        if (tAdErrorCode != null) {
            trackingTriggerShowError(tAdErrorCode);
            notifyShowError(tAdErrorCode);
            return;
        }

        try {
            CacheHandler cacheHandler = getCacheHandler();
            if (cacheHandler != null) {
                // The cached ad is cast to BaseVideo; a cast failure falls into the catch below as
                // a show exception.
                BaseVideo baseVideo = (BaseVideo) cacheHandler.getCachedAd();
                if (baseVideo != null) {
                    // Records the fill source in the ad's bundle before it is shown.
                    baseVideo.mBundle.putInt("filling_source", mFillSource);
                    baseVideo.showVideo(activity, scene, getShowParams(scene));
                } else {
                    AdLogUtil.Log().w("video", "no ad or ad is expired ");
                    // An empty or expired cache goes to onNoAdToShow instead of the tracked error
                    // path.
                    onNoAdToShow();
                }
            } else {
                AdLogUtil.Log().w("video", "show error,video handler is null");
                trackingTriggerShowError(TAdErrorCode.ERROR_AD_HANDLER_IS_NULL);
                // The null-handler path reports through reportShowError, while the other failures
                // use notifyShowError.
                reportShowError(TAdErrorCode.ERROR_AD_HANDLER_IS_NULL);
            }
        } catch (Exception e) {
            // Any exception while showing is reported as a generic show exception.
            AdLogUtil.Log().e("video", "show exception ");
            trackingTriggerShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
            notifyShowError(TAdErrorCode.ERROR_SHOW_EXCEPTION);
        }
    }

    public void show(Activity activity) {
        show(activity, "");
    }
}
