/*
 * Drives NoNetDialog through its static showNoNetDialog call under Robolectric, with the network
 * switched by setOnline. Each test reads the dialog from the static current field and checks which
 * activity owns it. It then watches the dialog close or its timer stop, whether the network
 * returns, the activity finishes, a tap lands, or a newer call replaces it.
 */
package com.transsion.gamead.view;

import static com.cc.ssplibrary.MainActivityTest.setOnline;
import static com.cc.ssplibrary.MainActivityTest.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.cc.ssplibrary.MainActivity;
import com.transsion.gamead.R;
import com.transsion.gamead.policy.PolicyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The no-network dialog, as the game calls it on its running activity. */
@RunWith(RobolectricTestRunner.class)
public class NoNetDialogTest {
    private Activity main;

    @Before
    public void start() {
        // the SDK's state is static and outlives a test in this JVM: start as a fresh process does
        ReflectionHelpers.setStaticField(NoNetDialog.class, "suppressed", false);
        // Clearing current matters because the tests and the After method read it to find the
        // dialog. A stale one would be dismissed or asserted on instead.
        NoNetDialog.current = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopTimer() {
        // A dialog a test leaves behind is dismissed here, so its once-a-second timer does not
        // keep polling into the next test.
        if (NoNetDialog.current != null) NoNetDialog.current.dismiss();
    }

    private static Context ownerOf(NoNetDialog dialog) {
        // The cast assumes the dialog wraps its context, as Dialog does with a theme wrapper. The
        // base context underneath is the activity it was shown on.
        return ((ContextWrapper) dialog.getContext()).getBaseContext();
    }

    @Test
    public void offlineShowsTheDialogUntilTheNetworkReturns() throws InterruptedException {
        setOnline(false);
        NoNetDialog.showNoNetDialog();
        NoNetDialog dialog = NoNetDialog.current;
        assertTrue(dialog.isShowing());
        assertSame(main, ownerOf(dialog));

        setOnline(true);
        // the dialog polls the network every second, on its timer thread
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            // Each pass sleeps 100 ms and then calls settle, so the loop gives up after about 50 ×
            // 100 ms = 5 s, several of the dialog's one-second polls.
            Thread.sleep(100);
            settle();
        }
        assertFalse(dialog.isShowing());

        setOnline(false);
        NoNetDialog.showNoNetDialog();
        // Once the dialog has closed because the network returned, a later offline call shows
        // nothing and current stays null.
        assertNull(NoNetDialog.current);
    }

    @Test
    public void networkReturningWhileTheActivityFinishesStopsTheTimer() throws InterruptedException {
        setOnline(false);
        NoNetDialog.showNoNetDialog();
        NoNetDialog dialog = NoNetDialog.current;
        main.finish();

        setOnline(true);
        // There is no settle here: the timer must be cleared within about 5 s although the
        // activity it belongs to is finishing.
        for (int i = 0; i < 50 && dialog.timer != null; i++) Thread.sleep(100);
        assertNull(dialog.timer);
    }

    @Test
    public void secondCallReplacesTheDialogOnTheActivityInFront() {
        setOnline(false);
        NoNetDialog.showNoNetDialog();
        NoNetDialog first = NoNetDialog.current;
        // Building a second activity puts it in front of main, so the next call should move the
        // dialog onto it.
        Activity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        NoNetDialog.showNoNetDialog();
        settle();

        assertFalse(first.isShowing());
        assertNotSame(first, NoNetDialog.current);
        assertTrue(NoNetDialog.current.isShowing());
        assertSame(policy, ownerOf(NoNetDialog.current));
    }

    @Test
    public void onlineShowsNothing() {
        // Without a setOnline call, this relies on a test starting with a connected network.
        NoNetDialog.showNoNetDialog();
        assertNull(NoNetDialog.current);
    }

    @Test
    public void tapClosesTheDialog() {
        setOnline(false);
        NoNetDialog.showNoNetDialog();
        NoNetDialog dialog = NoNetDialog.current;
        dialog.findViewById(R.id.container).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }
}
