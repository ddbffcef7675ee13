/*
 * Runs Unity Ads' banner, interstitial and reward through the SDK's public classes against a stub
 * network that answers from AdInventory. setUp empties AdInventory, registers a placement with no
 * ad and turns auto-reload off. Each test then adds its own ad, serves a zone, and drives the ad
 * while checking listener events and the server log. The log's "position:outcome" entries
 * distinguish a failure from a no-fill, which the listener cannot.
 */
package com.prilatec.sdk.adapter.unityads;

import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.adnet.AdInventory;
import stub.server.VendorServer;

/** Unity Ads through the public ad classes: fill, reward, and NO_FILL versus other load errors. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsJobsTest {
    private static final String UNITY = UnityAdsAdapter.TAG;
    private static final String GAME = "1234567";
    private static final String[] FAIL = {GAME, ""};
    /**
     * Entries are {game id, placement}: FAIL has a blank placement, and NO_FILL names the
     * placement that setUp registers with no ad.
     */
    private static final String[] NO_FILL = {GAME, "no-fill"};
    private VendorServer server;

    @Before
    public void setUp() {
        AdInventory.clear();
        // Every test gets this empty placement; the blank placement of FAIL is never put, so it is
        // not in AdInventory.
        AdInventory.put(AdInventory.UNITYADS, GAME, "no-fill");
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        finish(server);
    }

    @Test
    public void bannerGoesPastAFailureAndANoFillToItsAd() throws Exception {
        AdInventory.put(AdInventory.UNITYADS, GAME, "banner", "Unity banner");
        server = server(zone(ZONE, UNITY, "320x50", FAIL, NO_FILL, new String[]{GAME, "banner"}));
        Activity activity = startUp();
        // The first banner of a process: Unity Ads is not up yet, and the banner loads once it is.
        setStatic(UnityAds.class, "initialized", false);
        BidmadBannerAd banner = new BidmadBannerAd(activity, ZONE);
        Events events = new Events();
        banner.setAdViewListener(events);

        banner.load();
        events.await("load");
        assertTrue(text(banner.getView()).contains("Unity banner"));
        // Failure at entry 1, no-fill at 2 and load at 3 show the banner waited for start-up and
        // still walked the whole waterfall.
        awaitLogs(server, "1:fail", "2:nofill", "3:load");
        banner.onPause();
    }

    @Test
    public void interstitialGoesPastAFailureAndANoFillThenShowsAndCloses() throws Exception {
        AdInventory.put(AdInventory.UNITYADS, GAME, "inter", "Unity interstitial");
        server = server(zone(ZONE, UNITY, "320x50", FAIL, NO_FILL, new String[]{GAME, "inter"}));
        BidmadInterstitialAd ad = new BidmadInterstitialAd(startUp(), ZONE);
        Events events = new Events();
        ad.setInterstitialListener(events);

        ad.load();
        events.await("load");
        awaitLogs(server, "1:fail", "2:nofill", "3:load");
        ad.show();
        assertTrue(playScreen(false).contains("Unity interstitial"));
        events.await("load", "show", "close");
    }

    @Test
    public void rewardGoesPastANoFillAndCompletes() throws Exception {
        AdInventory.put(AdInventory.UNITYADS, GAME, "reward", "Unity video");
        // No FAIL entry here, so the no-fill sits at position 1 and the good placement at 2.
        server = server(zone(ZONE, UNITY, "320x50", NO_FILL, new String[]{GAME, "reward"}));
        BidmadRewardAd ad = new BidmadRewardAd(startUp(), ZONE);
        Events events = new Events();
        ad.setRewardListener(events);

        ad.load();
        events.await("load");
        ad.show();
        assertTrue(playScreen(true).contains("Unity video"));
        events.await("load", "show", "complete", "close");
        // Show and completion are logged under position 2, the entry that filled.
        awaitLogs(server, "1:nofill", "2:load", "2:show", "2:complete");
    }
}
