/*
 * Checks that PolicyActivity shows the policy page in a WebView as its content view, titled User
 * Privacy Policy with an up arrow, logs a privacy/read event, and finishes when up is pressed.
 */
package com.transsion.gamead.policy;

import static com.cc.ssplibrary.MainActivityTest.logs;
import static com.cc.ssplibrary.MainActivityTest.startProviders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The policy screen. */
@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void showsThePolicyPageAndUpClosesIt() throws Exception {
        // Providers start first so the Tracker is on and the privacy/read event reaches the
        // GameTrack log.
        startProviders();
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();

        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.policy-host.example/static/h5sdk_policy/en.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("User Privacy Policy", activity.getTitle().toString());
        ActionBar bar = activity.getActionBar();
        assertNotNull(bar);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The read event carries an empty key and an empty value, hence nothing on either side of
        // the equals sign.
        assertTrue(logs("GameTrack").contains("com.syverel.jumpingzoo privacy/read ="));

        // Pressing up delivers android.R.id.home to the activity's menu handling.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
