/*
 * Runs each Criteo ad kind through the SDK's public classes against one stub zone per test. serve
 * builds a three-entry zone in waterfall order (NO_FILL, FAIL, then the good ad unit), starts a
 * VendorServer and the SDK, and returns the activity. Each test drives its ad kind with the shared
 * NetworkJobs helpers. It then checks from the server's log that the first entry was reported as
 * no-fill, the second as a failure and the third as a load. tearDown stops the server after every
 * test.
 */
package com.prilatec.sdk.adapter.criteo;

import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.*;

import ad.helper.openbidding.R;
import ad.helper.openbidding.nativead.BidmadNativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.criteo.publisher.advancednative.CriteoMediaView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/**
 * Criteo's adapters through the public ad classes. Each zone's waterfall is: an ad unit Criteo has
 * no bid for (ERROR_CODE_NO_FILL: no-fill), a publisher id Criteo refuses to start with (failure),
 * then a good ad unit, which fills.
 */
@RunWith(RobolectricTestRunner.class)
public class CriteoJobsTest {
    private static final String NET = CriteoAdapter.TAG;
    /**
     * Entries are {publisher id, ad unit}: NO_FILL has a publisher id but a blank ad unit, and
     * FAIL a blank publisher id with an ad unit.
     */
    private static final String[] NO_FILL = {"criteo-pub", ""};
    private static final String[] FAIL = {"", "criteo-any"};
    private VendorServer server;

    @After
    public void tearDown() {
        finish(server);
    }

    private Activity serve(String zone, String size, String adUnit) throws Exception {
        server = server(zone(zone, NET, size, NO_FILL, FAIL, new String[]{"criteo-pub", adUnit}));
        return startUp();
    }

    private void assertNoFillThenFail(String adUnit) {
        // All three outcomes must be logged, proving the waterfall moved past both bad entries
        // before it filled.
        assertLogged(server, NET, "criteo-pub", "nofill");
        assertLogged(server, NET, "/criteo-any", "fail");
        assertLogged(server, NET, "criteo-pub/" + adUnit, "load");
    }

    @Test
    public void bannerFillsAfterNoFillAndFailure() throws Exception {
        Activity activity = serve("zb", "300x250", "criteo-banner");
        assertTrue(shows(bannerLoaded(activity, "zb"), "Criteo criteo-banner"));
        assertNoFillThenFail("criteo-banner");
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        Activity activity = serve("zi", "320x50", "criteo-inter");
        interstitialShownAndClosed(activity, "zi");
        assertNoFillThenFail("criteo-inter");
    }

    @Test
    public void nativeAdRendersThroughTheAdaptersRenderer() throws Exception {
        Activity activity = serve("zn", "320x50", "criteo-native");
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zn");
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon,
                R.id.txt_body, R.id.txt_title, R.id.adCallToActionButton);
        Events heard = new Events();
        nativeAd.setNativeListener(heard);
        nativeAd.load();
        // The log is checked only after the listener hears "load", once the whole waterfall has
        // been walked.
        waitUntil(() -> heard.has("load"));
        assertNoFillThenFail("criteo-native");
        ViewGroup layout = nativeAd.getNativeLayout();
        // Title and call-to-action text come from the stub's native ad for this ad unit.
        assertEquals("Criteo criteo-native", ((TextView) layout.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Shop now", ((TextView) layout.findViewById(R.id.adCallToActionButton)).getText().toString());
        // The renderer swapped the icon and media views for Criteo's media views, holding the ad's images.
        assertNull(layout.findViewById(R.id.img_icon));
        assertNull(layout.findViewById(R.id.mediaView));
        assertTrue(shows(layout, "https://cdn.example/criteo/native/criteo-native/logo.png"));
        assertTrue(shows(layout, "https://cdn.example/criteo/native/criteo-native/product.png"));
    }
}
