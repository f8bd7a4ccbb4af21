/*
 * Boots the whole app under Robolectric and walks through the game-facing calls in turn: ads,
 * reward state, vibration, analytics, the privacy overlay, the no-network dialog and shutdown.
 * Nothing is asserted; game prints each step's label, runs it and drains the main looper, so the
 * output of posted work appears right after the step that caused it.
 */
package com.cc.ssplibrary;

import static com.cc.ssplibrary.MainActivityTest.settle;

import android.widget.CheckBox;

import com.transsion.gamead.policy.GamePolicy;
import com.transsion.gamead.view.NoNetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): Robolectric brings up the app as Android would (the Application and the
 * manifest's providers, then MainActivity on the Unity stand-in), then this plays the game script's part once. Every log
 * line, each message to Unity among them, goes to standard output (robolectric.logging=stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Prints the game script's call, then lets the main thread run what it posted. */
    private static void game(String call, Runnable run) {
        System.out.println("> game: " + call);
        run.run();
        settle();
    }

    @Test
    public void play() throws Exception {
        // Robolectric skips the manifest's providers, so they are started first; without them the
        // analytics tracker stays off and drops every event.
        MainActivityTest.startProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();

        game("loadBannerAd()", main::loadBannerAd);
        game("(player taps the banner)", main.adview::performClick);
        // The value in the label is read when the argument is built, before game runs anything, so
        // it shows the state left by earlier steps.
        game("getMediationAdapterClassName() -> " + main.getMediationAdapterClassName(), () -> { });
        game("loadInterstitialAd(\"stage_end\")", () -> main.loadInterstitialAd("stage_end"));
        game("showInterstitialAd(\"stage_end\")", () -> main.showInterstitialAd("stage_end"));
        game("loadRewardAd(\"extra_life\")", () -> main.loadRewardAd("extra_life"));
        game("getRewardState() -> " + main.getRewardState(), () -> { });
        game("showRewardAd(\"extra_life\")", () -> main.showRewardAd("extra_life"));
        game("vibrate(200)", () -> main.vibrate(200));
        game("RecordCustomEvent(\"StageClear\", \"Stage\", \"1\")",
                () -> main.RecordCustomEvent("StageClear", "Stage", "1"));
        game("firstPlayCount(1)", () -> main.firstPlayCount(1));
        game("GamePolicy.init(activity, 20, listener)", () -> GamePolicy.init(main, 20,
                (button, checked) -> System.out.println("> game: privacy box ticked: " + checked)));
        game("GamePolicy.isChecked() -> " + GamePolicy.isChecked(), () -> { });
        game("(the player unticks the privacy box)", () ->
                ((CheckBox) main.findViewById(com.transsion.gamead.R.id.checkbox_agree)).setChecked(false));
        // Read before this step runs, this value already reflects the untick made by the step
        // above.
        game("GamePolicy.isChecked() -> " + GamePolicy.isChecked(), () -> { });
        // The network goes off before the dialog call and comes back before the wait, so the
        // dialog is asked for while offline and the wait runs with the network back.
        MainActivityTest.setOnline(false);
        game("(the device loses its network) NoNetDialog.showNoNetDialog()", NoNetDialog::showNoNetDialog);
        MainActivityTest.setOnline(true);
        game("(the network returns; a second later the dialog closes)", () -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        game("(the game finishes the activity)", () -> {
            main.finish();
            // Drives the lifecycle on through destroy after finish, which is where the activity
            // logs its analytics totals.
            controller.pause().stop().destroy();
        });
    }
}
