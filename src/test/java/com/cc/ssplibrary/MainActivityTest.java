package com.cc.ssplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void startHostsUnityAndSetsUpAdsAnalyticsAndMessaging() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        LinearLayout unityLayout = main.findViewById(R.id.unityViewLayout);
        assertTrue(main.playerView instanceof UnityPlayer);
        assertEquals(main.playerView, unityLayout.getChildAt(0));
        assertEquals(main.adview, main.findViewById(R.id.bannerview));
        int ui = main.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        assertNotNull(main.bannerActivity);
        assertNotNull(main.interstitialActivity);
        assertNotNull(main.rewardActivity);
        assertTrue(logs("FirebaseAnalytics").contains("logEvent app_open"));
        List<String> messaging = logs("MainActivityTag");
        assertTrue(messaging.contains("success"));
        assertTrue(messaging.stream().anyMatch(m -> m.matches("FCM token: [0-9a-f-]{36}")));
    }
}
