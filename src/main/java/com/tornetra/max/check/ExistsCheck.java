/*
 * Serves as the MAX ad-source entry point: it builds MAX-backed banner, interstitial, native,
 * splash and rewarded-video objects for a given Network, and lazily holds one shared AppLovinSdk
 * instance. init stores the debug and test-device flags from the config. Those flags are read only
 * when getAppLovinSdk first builds the instance, so init must run before that first call for them
 * to take effect. initAdSource starts SDK initialization, and does nothing until getAppLovinSdk
 * has created the instance.
 */
package com.tornetra.max.check;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.cloud.sdk.commonutil.util.DeviceUtil;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.AdMuteStatus;
import com.tornetra.common.bean.AdSourceConfig;
import com.tornetra.common.bean.Network;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.max.executer.MaxBanner;
import com.tornetra.max.executer.MaxInterstitial;
import com.tornetra.max.executer.MaxNative;
import com.tornetra.max.executer.MaxSplash;
import com.tornetra.max.executer.MaxVideo;
import com.tornetra.max.holder.NativeAdViewHolder;

import java.util.Collections;

public class ExistsCheck implements IBaseAdSummary {

    public static final String MAX_TAG = "max_log";

    /**
     * Cached after the first successful build. Later calls return it whatever context or
     * applicationId they pass.
     */
    private static AppLovinSdk appLovinSdk;
    public static boolean isDebug = false;
    private static boolean testDeviceEnabled = false;

    /**
     * Returns null only when no instance exists yet and context is null. Flags changed by init
     * after the first build are not applied to the cached instance.
     */
    public static AppLovinSdk getAppLovinSdk(Context context, String applicationId) {
        if (appLovinSdk != null) {
            return appLovinSdk;
        }
        if (context == null) {
            return null;
        }
        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(context);
        // close the recording of UA
        appLovinSdkSettings.setExtraParameter("user_agent_collection_enabled", "false");
        if (testDeviceEnabled) {
            // The advertising id of the current device is registered as the only test device.
            appLovinSdkSettings.setTestDeviceAdvertisingIds(Collections.singletonList(DeviceUtil.getAdvertisingId()));
        }
        appLovinSdkSettings.setVerboseLogging(isDebug);
        appLovinSdkSettings.setMuted(AdMuteStatus.MUTE_ALL);
        appLovinSdk = AppLovinSdk.getInstance(applicationId, appLovinSdkSettings, context);
        appLovinSdk.setMediationProvider("max");

        return appLovinSdk;
    }

    /**
     * Skips silently when no instance has been built, so the listener is never called in that
     * case.
     */
    public static void initAdSource(AppLovinSdk.SdkInitializationListener listener) {
        if (appLovinSdk != null) {
            appLovinSdk.initializeSdk(listener);
        }
    }

    @Override
    public BaseBanner getBanner(Context context, Network network, int width, int height) {
        return new MaxBanner(context, network, width);
    }

    @Override
    public BaseInterstitial getInterstitial(Context context, Network network) {
        return new MaxInterstitial(context, network);
    }

    @Override
    public BaseNative getNative(Context context, Network network, int mediaId) {
        return new MaxNative(context, network, mediaId);
    }

    @Override
    public BaseNativeViewHolder getNativeViewHolder() {
        return new NativeAdViewHolder();
    }

    @Override
    public BaseSplash getSplash(Context context, Network network) {
        return new MaxSplash(context, network);
    }

    @Override
    public BaseVideo getVideo(Context context, Network network) {
        return new MaxVideo(context, network);
    }

    @Override
    public BaseQueryPrice getQueryPrice() {
        return null;
    }

    @Override
    public void init(@NonNull Context context, AdSourceConfig config) {
        // On missing input the debug and test-device flags keep their previous values.
        if (context == null || config == null) {
            AdLogUtil.Log().d(MAX_TAG, "Max initialize exception");
            return;
        }
        isDebug = config.isDebug;
        testDeviceEnabled = config.testDevice;
    }
}
