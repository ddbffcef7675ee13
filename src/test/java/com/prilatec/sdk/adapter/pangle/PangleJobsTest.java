/*
 * Runs Pangle's banner, interstitial, reward and native ads through the SDK's public classes
 * against one stub zone per test. serve lays out the waterfall NO_FILL, FAIL, then the good
 * placement, and starts the server and the SDK. Each test checks the ad itself, then checks the
 * server log for no-fill, failure and load in that order. The native test also checks the filled
 * layout and that a click on a registered view reaches the listener.
 */
package com.prilatec.sdk.adapter.pangle;

import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.*;

import ad.helper.openbidding.R;
import ad.helper.openbidding.nativead.BidmadNativeAd;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/**
 * Pangle's adapters through the public ad classes. Each zone's waterfall is: a placement Pangle
 * has no ad for (20001: no-fill), an app id Pangle refuses to start with (failure), then a good
 * placement, which fills.
 */
@RunWith(RobolectricTestRunner.class)
public class PangleJobsTest {
    private static final String NET = PangleAdapter.TAG;
    private static final String[] NO_FILL = {"pangle-app", ""};
    /**
     * Entries are {app id, placement}: NO_FILL keeps the app id with a blank placement, and FAIL a
     * blank app id with a placement.
     */
    private static final String[] FAIL = {"", "pangle-any"};
    private VendorServer server;

    @After
    public void tearDown() {
        finish(server);
    }

    private Activity serve(String zone, String size, String placement) throws Exception {
        server = server(zone(zone, NET, size, NO_FILL, FAIL, new String[]{"pangle-app", placement}));
        return startUp();
    }

    private void assertNoFillThenFail(String placement) {
        assertLogged(server, NET, "pangle-app", "nofill");
        assertLogged(server, NET, "/pangle-any", "fail");
        assertLogged(server, NET, "pangle-app/" + placement, "load");
    }

    @Test
    public void bannerFillsAfterNoFillAndFailure() throws Exception {
        Activity activity = serve("zb", "300x250", "pangle-banner");
        assertTrue(shows(bannerLoaded(activity, "zb"), "Pangle pangle-banner"));
        assertNoFillThenFail("pangle-banner");
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        Activity activity = serve("zi", "320x50", "pangle-inter");
        interstitialShownAndClosed(activity, "zi");
        assertNoFillThenFail("pangle-inter");
    }

    @Test
    public void rewardCompletesWhenWatchedToTheEnd() throws Exception {
        Activity activity = serve("zr", "320x50", "pangle-reward");
        rewardWatchedToTheEnd(activity, "zr");
        assertNoFillThenFail("pangle-reward");
        // A reward watched to the end must also log "complete" for the good placement.
        assertLogged(server, NET, "pangle-app/pangle-reward", "complete");
    }

    @Test
    public void nativeAdFillsTheAppsViews() throws Exception {
        Activity activity = serve("zn", "320x50", "pangle-native");
        // Picasso (the icon) gets its context from its provider, which an app's merged manifest starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zn");
        // The layout and the ids of its media, icon, body, title and call-to-action views are set
        // before load; getNativeLayout later returns that layout.
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon,
                R.id.txt_body, R.id.txt_title, R.id.adCallToActionButton);
        Events heard = new Events();
        nativeAd.setNativeListener(heard);
        nativeAd.load();
        // The log is checked only once "load" is heard, after the waterfall has been walked.
        waitUntil(() -> heard.has("load"));
        assertNoFillThenFail("pangle-native");
        ViewGroup layout = nativeAd.getNativeLayout();
        assertEquals("Pangle pangle-native", ((TextView) layout.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Install", ((TextView) layout.findViewById(R.id.adCallToActionButton)).getText().toString());
        // The title is one of the views passed to setViewForInteraction, so clicking it must reach
        // the listener as "click".
        layout.findViewById(R.id.txt_title).performClick();
        assertTrue(heard.has("click"));
    }
}
