package com.prilatec.sdk.adapter.ironsource;

import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.assertTrue;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.adnet.AdInventory;
import stub.server.VendorServer;

/** IronSource (LevelPlay) through the public ad classes: fill, reward, and no fill (606/1158/1058) versus failure. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceJobsTest {
    private static final String IS = IronSourceAdapter.TAG;
    private static final String[] FAIL = {"is-app", ""};
    private static final String[] NO_FILL = {"is-app", "no-fill"};
    private VendorServer server;

    @Before
    public void setUp() {
        AdInventory.clear();
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        finish(server);
    }

    @Test
    public void bannerGoesPastAFailureAndANoFillToItsAd() throws Exception {
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "no-fill");
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "banner", "IronSource banner");
        server = server(zone(ZONE, IS, "320x50", FAIL, NO_FILL, new String[]{"is-app", "banner"}));
        Activity activity = startUp();
        BidmadBannerAd banner = new BidmadBannerAd(activity, ZONE);
        Events events = new Events();
        banner.setAdViewListener(events);

        banner.load();
        events.await("load");
        assertTrue(text(banner.getView()).contains("IronSource banner"));
        awaitLogs(server, "1:fail", "2:nofill", "3:load");
        banner.onPause();
    }

    @Test
    public void interstitialFailsOnAnUnknownAppKeyHasNoFillThenShowsAndCloses() throws Exception {
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "inter"}));
        BidmadInterstitialAd ad = new BidmadInterstitialAd(startUp(), ZONE);
        Events events = new Events();
        ad.setInterstitialListener(events);

        ad.load();
        events.await("loadFail:111");
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "inter");
        ad.load();
        events.await("loadFail:111", "loadFail:111");
        awaitLogs(server, "1:fail", "1:nofill");

        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "inter", "IronSource interstitial");
        ad.load();
        events.await("loadFail:111", "loadFail:111", "load");
        ad.show();
        assertTrue(playScreen(false).contains("IronSource interstitial"));
        events.await("loadFail:111", "loadFail:111", "load", "show", "close");
        awaitLogs(server, "1:load", "1:show");
    }

    @Test
    public void rewardFailsOnAnUnknownAppKeyHasNoFillThenCompletes() throws Exception {
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "reward"}));
        BidmadRewardAd ad = new BidmadRewardAd(startUp(), ZONE);
        Events events = new Events();
        ad.setRewardListener(events);

        ad.load();
        events.await("loadFail:111");
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "reward");
        ad.load();
        events.await("loadFail:111", "loadFail:111");
        awaitLogs(server, "1:fail", "1:nofill");

        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "reward", "IronSource video");
        ad.load();
        events.await("loadFail:111", "loadFail:111", "load");
        ad.show();
        assertTrue(playScreen(true).contains("IronSource video"));
        events.await("loadFail:111", "loadFail:111", "load", "show", "complete", "close");
        awaitLogs(server, "1:load", "1:show", "1:complete");
    }
}
