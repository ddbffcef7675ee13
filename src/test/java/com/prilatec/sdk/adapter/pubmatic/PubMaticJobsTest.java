/*
 * Runs PubMatic's banner, interstitial and reward through the SDK's public classes, one stub zone
 * per test. serve builds the waterfall NO_FILL, FAIL, then a code whose ad unit is the test's.
 * Each test checks the ad, then checks the server log for no-fill, failure and load, keyed by each
 * entry's full ad code.
 */
package com.prilatec.sdk.adapter.pubmatic;

import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.*;

import android.app.Activity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/**
 * PubMatic's adapters through the public ad classes; the ad code is
 * "storeUrl|publisherId|profileId|adUnitId". Each zone's waterfall is: a blank ad unit OpenWrap has
 * no ad for (1002: no-fill), a request without a publisher id (1001: failure), then a good ad unit,
 * which fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PubMaticJobsTest {
    private static final String NET = PubMaticAdapter.TAG;
    private static final String STORE = "https://play.example/store/apps/details?id=app";
    /**
     * NO_FILL's ad unit is a single space and FAIL's publisher id is empty; the second field of
     * every entry is blank.
     */
    private static final String[] NO_FILL = {STORE + "|pub-8|11| ", ""};
    private static final String[] FAIL = {STORE + "||11|pm-any", ""};
    private VendorServer server;

    @After
    public void tearDown() {
        finish(server);
    }

    private Activity serve(String zone, String size, String adUnit) throws Exception {
        server = server(zone(zone, NET, size, NO_FILL, FAIL, new String[]{STORE + "|pub-8|11|" + adUnit, ""}));
        return startUp();
    }

    private void assertNoFillThenFail(String adUnit) {
        // The log is searched for each entry's whole ad code, store URL included.
        assertLogged(server, NET, NO_FILL[0], "nofill");
        assertLogged(server, NET, FAIL[0], "fail");
        assertLogged(server, NET, STORE + "|pub-8|11|" + adUnit, "load");
    }

    @Test
    public void bannerFillsAfterNoFillAndFailure() throws Exception {
        // The adapter's package is found by its lower-cased network name, whatever the device's language.
        Locale.setDefault(new Locale("tr", "TR"));
        Activity activity = serve("zb", "320x100", "pm-banner");
        assertTrue(shows(bannerLoaded(activity, "zb"), "PubMatic pm-banner"));
        assertNoFillThenFail("pm-banner");
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        Activity activity = serve("zi", "320x50", "pm-inter");
        interstitialShownAndClosed(activity, "zi");
        assertNoFillThenFail("pm-inter");
    }

    @Test
    public void rewardCompletesWhenWatchedToTheEnd() throws Exception {
        Activity activity = serve("zr", "320x50", "pm-reward");
        rewardWatchedToTheEnd(activity, "zr");
        assertNoFillThenFail("pm-reward");
        // The reward's completion is logged under the good entry's full code.
        assertLogged(server, NET, STORE + "|pub-8|11|pm-reward", "complete");
    }
}
