/*
 * Checks the AppLovin adapter end to end through the public banner, interstitial and reward
 * classes, against a started SDK and the server that startUp returns. Each test first runs the
 * filled zone and asserts the Events list and the logs posted for it. It then hands a factory to
 * noFillFailureAndTimeout for the other outcomes. Interstitial and reward auto reload stay off
 * during each test, so a close never adds a load, and every banner made is paused in tearDown.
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

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinWebViewActivity;
import com.prilatec.sdk.adapter.applovin.ApplovinTestSupport.Events;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;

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
import org.robolectric.util.ReflectionHelpers;

import stub.applovin.AppLovinService;
import stub.server.VendorServer;

/** The AppLovin network's banner, interstitial and reward, each from its public ad class. */
@RunWith(RobolectricTestRunner.class)
public class ApplovinJobsTest {
    private Activity activity;
    private VendorServer server;
    /**
     * Every banner made, kept so tearDown can pause each one after the test.
     */
    private final List<BidmadBannerAd> banners = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = startUp(activity, ADS.AD_APPLOVIN);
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

    private Events banner(String zone) {
        BidmadBannerAd banner = new BidmadBannerAd(activity, zone);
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
        // find digs the AppLovinAdView out of the banner view; its creative tagged creative-1 is
        // clicked to produce the click event.
        AppLovinAdView view = find(banners.get(0).getView(), AppLovinAdView.class);
        assertTrue(view.isShown());
        view.findViewWithTag("creative-1").performClick();
        // The click is asserted with no wait, so the listener must get it during performClick.
        assertEquals(Arrays.asList("load", "click"), events.list);
        // Both the load and the click must reach the server as logs with param fill.
        awaitLog(server, "load", "fill");
        awaitLog(server, "click", "fill");

        noFillFailureAndTimeout(server, this::banner);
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
        // startedScreen returns the full-screen activity the show started; show is already in the
        // list before the close.
        ActivityController<AppLovinWebViewActivity> screen = startedScreen();
        assertEquals(Arrays.asList("load", "show"), events.list);
        close(screen);
        assertEquals(Arrays.asList("load", "show", "close"), events.list);
        awaitLog(server, "show", "fill");

        noFillFailureAndTimeout(server, zone -> interstitial(activity, zone));
    }

    @Test
    public void anInterstitialAdapterWhoseLoadTimedOutReportsItsNextLoad() {
        Events events = new Events();
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "z-slow");
        ad.setInterstitialListener(events);
        ad.load();
        // z-slow gets up to 15 s to report, and its first event is fail:111.
        waitUntil(() -> !events.list.isEmpty(), 15000);
        // Changes what the service gives for the slow zone to creative-1, so the next load can
        // fill.
        AppLovinService.putZone("slow", 0, "creative-1");
        // Reaches through mInterstitial and mBidmadInterstitial to the adapter that timed out and
        // loads it directly. A second event, load, shows that an adapter past its timeout still
        // reports its next load.
        Object module = ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "mInterstitial"), "mBidmadInterstitial");
        ((InterstitialBidmad) ReflectionHelpers.getField(module, "AdNetworkAdapter")).loadAd();
        waitUntil(() -> events.list.size() == 2, 5000);
        assertEquals(Arrays.asList("fail:111", "load"), events.list);
    }

    /** Complete only for a view played to its end whose reward the service verified (not rejected, not over quota). */
    @Test
    public void rewardCompletesOnlyForAVerifiedRewardAndTellsNoFillFromFailureAndTimeout() {
        // One reward allowed for the fill zone, so the third view, though fully played, is over
        // quota.
        AppLovinService.capRewards("fill", 1);
        Events events = new Events();
        BidmadRewardAd ad = new BidmadRewardAd(activity, "z-fill");
        ad.setRewardListener(events);
        // Three views, each given looper time before the close: PLAY_MILLIS, then 1000 ms, then
        // PLAY_MILLIS again.
        for (long played : new long[] {AppLovinWebViewActivity.PLAY_MILLIS, 1000, AppLovinWebViewActivity.PLAY_MILLIS}) {
            ad.load();
            waitUntil(() -> ad.isLoaded(), 5000);
            ad.show();
            ActivityController<AppLovinWebViewActivity> screen = startedScreen();
            // Every view gets one click, hence click in every round of the expected list.
            screen.get().getWindow().getDecorView().findViewWithTag("creative-1").performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(played));
            close(screen);
        }
        assertEquals(Arrays.asList("load", "show", "click", "complete", "close",
                "load", "show", "click", "skip", "close",      // closed before its end: rejected
                "load", "show", "click", "skip", "close"),     // played, but over the zone's quota
                events.list);
        // The log check waits for the complete of the first round, the only one.
        awaitLog(server, "complete", "fill");

        noFillFailureAndTimeout(server, zone -> reward(activity, zone));
    }
}
