/*
 * Drives MainActivity's ad entry points as the game script does and checks the messages Unity
 * receives, read from the log by MainActivityTest.unity, plus the show counters and reward state.
 * Ad callbacks run on the main looper, so steps are followed by settle, and setOnline(false)
 * forces load failures.
 */
package com.cc.ssplibrary;

import static com.cc.ssplibrary.MainActivityTest.setOnline;
import static com.cc.ssplibrary.MainActivityTest.settle;
import static com.cc.ssplibrary.MainActivityTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The game script's ad calls on the running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void bannerOpensAndClosesOnTap() {
        main.loadBannerAd();
        settle();
        // The click counts the banner and sends RefreshBannerScreen at once; RefreshInitScreen
        // comes from work the click posts, so it shows up only after the next settle.
        main.adview.performClick();
        assertEquals(1, main.BannerCount);
        assertEquals(Collections.singletonList("RefreshBannerScreen"), unity());
        settle();
        assertEquals(Arrays.asList("RefreshBannerScreen", "RefreshInitScreen"), unity());
    }

    @Test
    public void mediationAdapterNameComesFromTheBannerResponse() {
        // With no banner loaded yet, the name is an empty string rather than null.
        assertEquals("", main.getMediationAdapterClassName());
        main.loadBannerAd();
        settle();
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", main.getMediationAdapterClassName());
    }

    @Test
    public void interstitialShowsClosesAndLoadsTheNext() {
        main.loadInterstitialAd("level_end");
        settle();
        main.showInterstitialAd("level_end");
        settle();
        assertEquals(1, main.InterstitialCount);
        assertEquals(Collections.singletonList("InterstitialClose"), unity());
        // the close loaded the next one, so a second show needs no load call
        main.showInterstitialAd("level_end");
        settle();
        assertEquals(2, main.InterstitialCount);
        assertEquals(Arrays.asList("InterstitialClose", "InterstitialClose"), unity());
    }

    @Test
    public void interstitialShowBeforeLoadAndFailedLoadAreReported() {
        main.loadInterstitialAd("e");
        // Showing right after the load, before the looper has run it, reports
        // InterstitialLoadNotFinish at once.
        main.showInterstitialAd("e");
        assertEquals(Collections.singletonList("InterstitialLoadNotFinish"), unity());
        settle();

        setOnline(false);
        // The ad loaded during the last settle still shows offline and closes; the next load that
        // the close starts then fails for lack of network.
        main.showInterstitialAd("e");
        settle();
        main.loadInterstitialAd("e");
        settle();
        main.showInterstitialAd("e");
        settle();
        assertEquals(Arrays.asList("InterstitialLoadNotFinish", "InterstitialClose",
                "InterstitialLoadFail", "InterstitialLoadFail", "InterstitialLoadNotFinish"), unity());
    }

    @Test
    public void rewardLoadsShowsPaysAndLoadsTheNext() {
        main.loadRewardAd("bonus");
        // The numbers follow RewardState's order: 1 is Loading, right after the call, and 2 is
        // Loaded, once the looper has run the load.
        assertEquals(1, main.getRewardState());
        assertFalse(main.isRewardLoaded());
        settle();
        assertEquals(2, main.getRewardState());
        assertTrue(main.isRewardLoaded());

        main.showRewardAd("bonus");
        // Showing consumes the loaded ad at once, before the looper runs.
        assertFalse(main.isRewardLoaded());
        settle();
        assertEquals(Arrays.asList("GetReward", "RewardClose"), unity());
        assertEquals(1, main.RewardVideoCount);
        // The close has already loaded the next reward ad, so the state is back to 2.
        assertEquals(2, main.getRewardState());
        assertTrue(main.isRewardLoaded());
    }

    @Test
    public void rewardFailuresAreReported() {
        setOnline(false);
        main.loadRewardAd("bonus");
        settle();
        // 3 is LoadFail, and a show then reports RewardLoadNotFinish without settling.
        assertEquals(3, main.getRewardState());
        main.showRewardAd("bonus");
        assertEquals(Arrays.asList("RewardLoadFail", "RewardLoadNotFinish"), unity());

        setOnline(true);
        main.loadRewardAd("bonus");
        settle();
        main.finish();
        // With the activity finishing, showing a loaded ad fails with RewardShowFailed and the
        // view counter stays at 0.
        main.showRewardAd("bonus");
        settle();
        assertEquals(Arrays.asList("RewardLoadFail", "RewardLoadNotFinish", "RewardShowFailed"), unity());
        assertEquals(0, main.RewardVideoCount);
    }
}
