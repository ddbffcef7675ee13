/*
 * Runs Vungle ads through BidmadBannerAd, BidmadInterstitialAd and BidmadRewardAd against a
 * VendorServer and the AdInventory. Each test puts its creative in the inventory and builds a zone
 * whose Vungle entries are tried in the order given. It then loads and waits for the listener's
 * events. Finally it checks the creative's text and the server's logs, which number those entries
 * from 1. setUp resets the inventory before every test, and tearDown ends the server the test
 * started.
 */
package com.prilatec.sdk.adapter.vungle;

import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.adnet.AdInventory;
import stub.server.VendorServer;

/** Vungle through the public ad classes: fill, reward, and no-serve (code 1, a no-fill for banners only) versus failure. */
@RunWith(RobolectricTestRunner.class)
public class VungleJobsTest {
    private static final String VUNGLE = VungleAdapter.TAG;
    private static final String APP = "vungle-app";
    /**
     * Each array is one zone entry of app and placement. The logs below name entries by their
     * position in the zone() call, so moving an array renumbers them.
     */
    private static final String[] FAIL = {APP, ""};
    private static final String[] NO_FILL = {APP, "no-fill"};
    private VendorServer server;

    @Before
    public void setUp() {
        AdInventory.clear();
        // The no-fill placement is registered without creative text, unlike the placements each
        // test adds with one.
        AdInventory.put(AdInventory.VUNGLE, APP, "no-fill");
        // Auto reload is off so that a show or close starts no further load that would add to the
        // events and logs the tests wait for.
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        finish(server);
    }

    @Test
    public void bannerGoesPastAFailureAndANoFillToItsAd() throws Exception {
        AdInventory.put(AdInventory.VUNGLE, APP, "banner", "Vungle banner");
        // Entry 1 is FAIL, entry 2 is NO_FILL and entry 3 is the banner placement, giving the
        // expected logs 1:fail, 2:nofill and 3:load.
        server = server(zone(ZONE, VUNGLE, "320x50", FAIL, NO_FILL, new String[]{APP, "banner"}));
        BidmadBannerAd banner = new BidmadBannerAd(startUp(), ZONE);
        Events events = new Events();
        banner.setAdViewListener(events);

        banner.load();
        events.await("load");
        // The view's text carries the creative put above, which shows that the third entry's ad is
        // the one displayed.
        assertTrue(text(banner.getView()).contains("Vungle banner"));
        awaitLogs(server, "1:fail", "2:nofill", "3:load");
        banner.onPause();
    }

    @Test
    public void interstitialFailsOnAnUnknownAppAndANoServeThenShowsAndCloses() throws Exception {
        AdInventory.put(AdInventory.VUNGLE, APP, "inter", "Vungle interstitial");
        // The first entry names an app the inventory lacks, so it fails. NO_FILL, which gives a
        // banner a no-fill, is logged for this interstitial as a plain 2:fail.
        server = server(zone(ZONE, VUNGLE, "320x50", new String[]{"other-app", "inter"}, NO_FILL,
                new String[]{APP, "inter"}));
        BidmadInterstitialAd ad = new BidmadInterstitialAd(startUp(), ZONE);
        Events events = new Events();
        ad.setInterstitialListener(events);

        ad.load();
        events.await("load");
        awaitLogs(server, "1:fail", "2:fail", "3:load");
        ad.show();
        assertTrue(playScreen(false).contains("Vungle interstitial"));
        // The list repeats load, so it names every callback since the start, in order.
        events.await("load", "show", "close");
    }

    @Test
    public void rewardGoesPastANoServeAndCompletes() throws Exception {
        AdInventory.put(AdInventory.VUNGLE, APP, "reward", "Vungle video");
        // With only two entries, the no-serve at 1 fails and entry 2 loads, shows and completes.
        // Those logs are checked after the events, once the video has played.
        server = server(zone(ZONE, VUNGLE, "320x50", NO_FILL, new String[]{APP, "reward"}));
        BidmadRewardAd ad = new BidmadRewardAd(startUp(), ZONE);
        Events events = new Events();
        ad.setRewardListener(events);

        ad.load();
        events.await("load");
        ad.show();
        assertTrue(playScreen(true).contains("Vungle video"));
        events.await("load", "show", "complete", "close");
        awaitLogs(server, "1:fail", "2:load", "2:show", "2:complete");
    }
}
