/*
 * Shared Robolectric helpers for the other test classes, plus two start-up tests of MainActivity.
 * Messages to Unity and analytics events are read back from the captured log by tag, settle drains
 * the main looper so posted work runs, setOnline switches the shadow connectivity state, and
 * startProviders and metaData reproduce the app-start providers and the manifest data the app
 * reads.
 */
package com.cc.ssplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static List<String> logs(String tag) {
        // Returns every message logged under the tag so far, oldest first.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The methods that Unity's SSPManager object received, in order. */
    static List<String> unity() {
        // Lines read "UnitySendMessage SSPManager <method> ...", so the third space-separated word
        // is kept: "UnitySendMessage SSPManager GetReward" gives GetReward; lines for other
        // objects are dropped.
        return logs("Unity").stream().filter(m -> m.startsWith("UnitySendMessage SSPManager "))
                .map(m -> m.split(" ")[2]).collect(Collectors.toList());
    }

    /**
     * Starts the content providers that the manifest declares, as Android does at app start
     * (Robolectric leaves them out).
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            // create with the ProviderInfo attaches it and runs the provider's onCreate, as at app
            // start; a class named in the manifest but absent throws ClassNotFoundException.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** The app's manifest meta-data, as the app reads it; a test may change it. */
    public static Bundle metaData() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This is the shadow package manager's own bundle, so a put or remove here changes what
        // the app later reads from getApplicationInfo.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
    }

    public static void settle() {
        // Runs every task due now on the main looper, including ones those tasks post, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi network, which Utils.getNetworkType reports as NETWORK_WIFI;
        // offline clears the active network, which it reports as NETWORK_UNKNOWN.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void startHostsUnityAndSetsUpAdsAnalyticsAndMessaging() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        LinearLayout unityLayout = main.findViewById(R.id.unityViewLayout);
        assertTrue(main.playerView instanceof UnityPlayer);
        assertEquals(main.playerView, unityLayout.getChildAt(0));
        assertEquals(main.adview, main.findViewById(R.id.bannerview));
        int ui = main.getWindow().getDecorView().getSystemUiVisibility();
        // Only the fullscreen and hide-navigation bits are compared; any other flags are masked
        // off.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertNotNull(main.bannerActivity);
        assertNotNull(main.interstitialActivity);
        assertNotNull(main.rewardActivity);
        assertTrue(logs("FirebaseAnalytics").contains("logEvent app_open"));
        List<String> messaging = logs("MainActivityTag");
        assertTrue(messaging.contains("success"));
        // Any 36 characters of hex digits and dashes pass, the shape of a UUID string.
        assertTrue(messaging.stream().anyMatch(m -> m.matches("FCM token: [0-9a-f-]{36}")));
    }

    @Test
    public void gameCallsBeforeAdsInitReportFailureOrDoNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(main.bannerActivity);

        main.loadBannerAd();
        main.loadInterstitialAd("e1");
        main.showInterstitialAd("e1");
        main.loadRewardAd("e2");
        main.showRewardAd("e2");
        // The interstitial and reward calls report failure at once, before any settle, while
        // loadBannerAd sends nothing.
        assertEquals(Arrays.asList("InterstitialLoadFail", "InterstitialLoadNotFinish",
                "RewardLoadFail", "RewardLoadNotFinish"), unity());
        settle();
        assertEquals(0, main.BannerCount);
        assertEquals("", main.getMediationAdapterClassName());
    }
}
