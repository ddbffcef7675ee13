/*
 * Runs the AppLovin banner, interstitial and reward checks on the MAX adapter, with startUp given
 * ADS.AD_APPLOVIN_MAX. Banners here are built from the application context. Two cases differ from
 * the plain adapter. A banner destroyed while still loading must end with one fail:111 and no
 * crash. A reward completes only when MAX's rewarded callback arrives and the screen stayed up for
 * 10 s of real time. Interstitial and reward auto reload stay off during each test and are
 * restored in tearDown.
 */
package com.prilatec.sdk.adapter.applovin;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.awaitLog;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.close;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.find;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.interstitial;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.noFillFailureAndTimeout;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.reward;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.startUp;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.startedScreen;
import static com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinWebViewActivity;
import com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.Events;
import com.prilatec.sdk.defined.ADS;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** The AppLovin MAX network's banner, interstitial and reward, each from its public ad class. */
@RunWith(RobolectricTestRunner.class)
public class ApplovinMaxJobsTest {
    private Activity activity;
    private VendorServer server;
    /**
     * Every banner made, kept so tearDown can pause each one after the test.
     */
    private final List<BidmadBannerAd> banners = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startUp(activity, ADS.AD_APPLOVIN_MAX);
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        for (BidmadBannerAd banner : banners) banner.onPause();
        BidmadInterstitialAd.setAutoReload(true);
        BidmadRewardAd.setAutoReload(true);
        server.stop();
    }

    /** A banner made from the application context (no Activity: the load timeout must not need one). */
    private Events banner(String zone) {
        // This helper is also the factory passed to noFillFailureAndTimeout, so the timeout case
        // there runs without an Activity as well.
        BidmadBannerAd banner = new BidmadBannerAd(activity.getApplicationContext(), zone);
        banners.add(banner);
        Events events = new Events();
        banner.setAdViewListener(events);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());
        banner.load();
        return events;
    }

    @Test
    public void bannerShowsTheServedCreativeCountsItsClickAndTellsNoFillFromFailureAndTimeout() {
        Events events = banner("z-fill");
        waitUntil(() -> !events.list.isEmpty(), 5000);
        assertEquals(Arrays.asList("load"), events.list);
        MaxAdView view = find(banners.get(0).getView(), MaxAdView.class);
        assertTrue(view.isShown());
        // The click is asserted with no wait, so it must reach the listener during performClick.
        view.findViewWithTag("creative-1").performClick();
        assertEquals(Arrays.asList("load", "click"), events.list);
        awaitLog(server, "load", "fill");
        awaitLog(server, "click", "fill");

        noFillFailureAndTimeout(server, this::banner);
    }

    /** The load times out within the second the destroyed view waits for its destruction. */
    @Test
    public void aBannerDestroyedWhileLoadingTimesOutWithoutACrash() throws Exception {
        // Real time, since the slow load must be under way, 500 ms in, before the banner is
        // destroyed.
        long start = System.currentTimeMillis();
        Events events = banner("z-slow");
        waitUntil(() -> System.currentTimeMillis() > start + 500, 5000);
        // Destroys the banner while its slow load is still pending.
        banners.get(0).onPause();
        // Sleeps TIMER_DELAY so the load timeout is due, then idles the looper for it and for a
        // further 2 s of looper time. The only expected outcome is one fail:111 and no exception.
        Thread.sleep(ApplovinAdapter.TIMER_DELAY);
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("fail:111"), events.list);
    }

    @Test
    public void interstitialShowsOnTheFullScreenAndClosesAndTellsNoFillFromFailureAndTimeout() {
        Events events = new Events();
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "z-fill");
        ad.setInterstitialListener(events);
        ad.load();
        // The wait is on isLoaded, not on the event list.
        waitUntil(() -> ad.isLoaded(), 5000);
        ad.show();
        ActivityController<AppLovinWebViewActivity> screen = startedScreen();
        assertEquals(Arrays.asList("load", "show"), events.list);
        close(screen);
        assertEquals(Arrays.asList("load", "show", "close"), events.list);
        awaitLog(server, "show", "fill");

        noFillFailureAndTimeout(server, zone -> interstitial(activity, zone));
    }

    /** Complete only with MAX's user-rewarded callback (the view played to its end) and 10 s (real time) on screen. */
    @Test
    public void rewardCompletesOnlyWhenRewardedAfterTenSecondsOnScreenAndTellsNoFillFromFailureAndTimeout()
            throws Exception {
        Events events = new Events();
        BidmadRewardAd ad = new BidmadRewardAd(activity, "z-fill");
        ad.setRewardListener(events);
        // Each run holds looper time played, then real time slept. With full play and 0 ms, the ad
        // is rewarded but closed at once, giving skip. With 1000 ms and 10500 ms, it is long
        // enough on screen but not rewarded, also skip. With full play and 10500 ms, it gives
        // complete.
        for (long[] run : new long[][] {{AppLovinWebViewActivity.PLAY_MILLIS, 0}, {1000, 10500},
                {AppLovinWebViewActivity.PLAY_MILLIS, 10500}}) {
            ad.load();
            waitUntil(() -> ad.isLoaded(), 5000);
            ad.show();
            ActivityController<AppLovinWebViewActivity> screen = startedScreen();
            screen.get().getWindow().getDecorView().findViewWithTag("creative-1").performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(run[0]));
            // idleFor moves only the looper's clock, so this sleep is what lets the wall clock
            // pass 10 s.
            Thread.sleep(run[1]);
            // Runs callbacks posted during the sleep before the close.
            shadowOf(getMainLooper()).idle();
            close(screen);
        }
        assertEquals(Arrays.asList("load", "show", "click", "skip", "close",   // rewarded, but closed at once
                "load", "show", "click", "skip", "close",                       // 10 s on screen, not rewarded
                "load", "show", "click", "complete", "close"),
                events.list);
        // The log check waits for the third round's complete, the only one.
        awaitLog(server, "complete", "fill");

        noFillFailureAndTimeout(server, zone -> reward(activity, zone));
    }
}
