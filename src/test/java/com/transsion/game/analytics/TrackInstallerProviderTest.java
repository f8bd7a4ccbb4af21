/*
 * Checks that starting the manifest's providers switches the analytics Tracker on only when the
 * com.transsion.game.analytics.ENABLE meta-data is true, and that events sent through EventTracker
 * before then are dropped.
 */
package com.transsion.game.analytics;

import static com.cc.ssplibrary.MainActivityTest.logs;
import static com.cc.ssplibrary.MainActivityTest.metaData;
import static com.cc.ssplibrary.MainActivityTest.startProviders;
import static org.junit.Assert.assertEquals;

import com.transsion.gamead.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The analytics tracker starts with the app when the manifest flag is on. */
@RunWith(RobolectricTestRunner.class)
public class TrackInstallerProviderTest {

    @Before
    public void freshProcess() {
        // Clears the static config so each test begins with the Tracker uninitialized, as in a
        // fresh process.
        ReflectionHelpers.setStaticField(Tracker.class, "config", null);
    }

    @Test
    public void appStartInitializesTheTrackerAndEventsReachIt() throws Exception {
        EventTracker.track("privacy", "click", "state", "before");
        startProviders();
        EventTracker.track("privacy", "click", "state", "true");
        // The event sent before the providers started is absent, since Tracker drops events while
        // its config is null.
        assertEquals(List.of("Init track sdk auto.", "com.syverel.jumpingzoo privacy/click state=true"), logs("GameTrack"));
    }

    @Test
    public void flagOffOrMissingLeavesTheTrackerDroppingEvents() throws Exception {
        metaData().putBoolean("com.transsion.game.analytics.ENABLE", false);
        startProviders();
        // A provider start follows each change, so both a false flag and a missing one are
        // checked.
        metaData().remove("com.transsion.game.analytics.ENABLE");
        startProviders();
        EventTracker.track("privacy", "click", "state", "true");
        assertEquals(List.of(), logs("GameTrack"));
    }
}
