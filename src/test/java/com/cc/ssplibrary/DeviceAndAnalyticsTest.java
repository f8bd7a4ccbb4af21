/*
 * Checks that MainActivity's vibration calls reach the device vibrator, read back through
 * Robolectric's shadow, and that its analytics events reach the FirebaseAnalytics log in order,
 * with the session's ad totals written when the activity is destroyed.
 */
package com.cc.ssplibrary;

import static com.cc.ssplibrary.MainActivityTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;

/** Vibration and analytics events, as the game script calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndAnalyticsTest {

    @Test
    public void vibrationCallsReachTheDeviceVibrator() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow records the last duration, pattern, repeat index and whether cancel was
        // called, which the asserts below read.
        ShadowVibrator vibrator = shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasVibrator(true);

        assertTrue(main.hasVibrator());
        main.vibrate(120);
        assertEquals(120, vibrator.getMilliseconds());
        // Repeat index 1 loops the pattern from its second entry, the 50 ms buzz, after the first
        // pass.
        main.vibrateRepeat(new long[] {0, 50, 100}, 1);
        assertArrayEquals(new long[] {0, 50, 100}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        main.cancelVibrator();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void customEventsAreLoggedAndTotalsSentOnDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.RecordCustomEvent("StageClear", "Stage", "4");
        Bundle bundle = new Bundle();
        bundle.putString("Item", "hat");
        main.RecordCustomEvent("Buy", bundle);
        // Two level calls give a single NewPlayerLevel event, with Level=3; the call with 2 adds
        // none.
        main.firstPlayCount(3);
        main.firstPlayCount(2);
        // Set directly to show that the totals logged on destroy read the counter as it stands
        // then.
        main.BannerCount = 1;
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("logEvent app_open", "logEvent StageClear Stage=4", "logEvent Buy Item=hat",
                "logEvent NewPlayerLevel Level=3", "logEvent AllBannerCount BannerCount=1",
                "logEvent AllInterstitialCount InterstitialCount=0",
                "logEvent AllRewardVideoCount RewardVideoCount=0"), logs("FirebaseAnalytics"));
    }

    @Test
    public void noLevelEventWithoutAPlayedLevel() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertTrue(logs("FirebaseAnalytics").stream().noneMatch(m -> m.contains("NewPlayerLevel")));
        // Four events: app_open at start plus the three ad totals from destroy.
        assertEquals(4, logs("FirebaseAnalytics").size());
    }
}
