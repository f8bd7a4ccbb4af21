package com.cc.ssplibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): Robolectric brings up the app as Android would (Application, then
 * MainActivity on the Unity stand-in), then this plays the game script's part once. Every log
 * line, each message to Unity among them, goes to standard output (robolectric.logging=stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();

        main.finish();
        controller.pause().stop().destroy();
    }
}
