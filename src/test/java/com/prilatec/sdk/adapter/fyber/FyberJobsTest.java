/*
 * Runs Fyber's banner, interstitial and reward through the SDK's public classes against one stub
 * zone per test. serve lays out the waterfall NO_FILL, FAIL, then the good spot, all at 320x50,
 * and starts the server and the SDK. Each test checks the ad's behaviour and, from the server's
 * log, that the entries were reported as no-fill, failure and load in turn.
 */
package com.prilatec.sdk.adapter.fyber;

import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/**
 * Fyber's adapters through the public ad classes. Each zone's waterfall is: a spot Fyber has no ad
 * for (NO_FILL: no-fill), an app id Fyber cannot start with, so the request fails (failure), then
 * a good spot, which fills.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberJobsTest {
    private static final String NET = FyberAdapter.TAG;
    /**
     * Entries are {app id, spot}: NO_FILL keeps the app id with a blank spot, and FAIL a blank app
     * id with a spot.
     */
    private static final String[] NO_FILL = {"fyber-app", ""};
    private static final String[] FAIL = {"", "fyber-any"};
    private VendorServer server;

    @After
    public void tearDown() {
        finish(server);
    }

    private Activity serve(String zone, String spot) throws Exception {
        server = server(zone(zone, NET, "320x50", NO_FILL, FAIL, new String[]{"fyber-app", spot}));
        return startUp();
    }

    private void assertNoFillThenFail(String spot) {
        assertLogged(server, NET, "fyber-app", "nofill");
        assertLogged(server, NET, "/fyber-any", "fail");
        assertLogged(server, NET, "fyber-app/" + spot, "load");
    }

    @Test
    public void bannerFillsOnItsImpression() throws Exception {
        Activity activity = serve("zb", "fyber-banner");
        assertTrue(shows(bannerLoaded(activity, "zb"), "Fyber fyber-banner"));
        assertNoFillThenFail("fyber-banner");
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        Activity activity = serve("zi", "fyber-inter");
        interstitialShownAndClosed(activity, "zi");
        assertNoFillThenFail("fyber-inter");
    }

    @Test
    public void rewardCompletesWhenWatchedToTheEnd() throws Exception {
        Activity activity = serve("zr", "fyber-reward");
        rewardWatchedToTheEnd(activity, "zr");
        assertNoFillThenFail("fyber-reward");
        // A watched reward must also log "complete" for the good spot, on top of its load.
        assertLogged(server, NET, "fyber-app/fyber-reward", "complete");
    }
}
