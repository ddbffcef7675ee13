/*
 * Robolectric tests that drive the SDK through its public entry points against a stub
 * VendorServer. They check what the listeners hear, which requests reach the server, and what
 * static state is left behind. Before each test, setUp calls freshProcess and builds a new
 * Activity. Each test builds its own server, and tearDown pauses any banner that was made before
 * it stops the server. Results arrive on other threads, so most checks wait with waitUntil.
 */
package ad.helper.openbidding;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.KEY;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.getStatic;
import static com.prilatec.sdk.CoreTestSupport.logTypes;
import static com.prilatec.sdk.CoreTestSupport.network;
import static com.prilatec.sdk.CoreTestSupport.server;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.AdViewModule;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.initialize.AuthData;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;
import ad.helper.openbidding.interstitial.InterstitialModule;
import ad.helper.openbidding.reward.RewardModule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kakao.adfit.ads.ba.BannerAdView;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapter.NetworkJobs;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/** The core jobs from their public entries: start-up, a banner through AdFit, preloading. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {

    /** Records banner events as "load", "click" or "fail:<code>". */
    static class Events implements AdViewListener {
        /**
         * Filled from whichever thread calls the listener; the tests compare the whole list, so
         * both the order and the number of events matter.
         */
        final List<String> list = new ArrayList<>();
        @Override public void onLoadAd() { list.add("load"); }
        @Override public void onLoadFailAd(BMAdError e) { list.add("fail:" + e.getErrorcode()); }
        @Override public void onClickAd() { list.add("click"); }
    }

    private Activity activity;
    private VendorServer server;
    private BidmadBannerAd banner;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Set only by loadBanner, so tests that never load a banner skip this step.
        if (banner != null) banner.onPause();
        if (server != null) server.stop();
    }

    private boolean startUp() {
        // The array lets the lambda store the result. null means the callback has not run yet,
        // which is what waitUntil polls for.
        Boolean[] result = {null};
        BidmadCommon.initializeSdk(activity, KEY, ok -> result[0] = ok);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    private Events loadBanner(String zone) {
        banner = new BidmadBannerAd(activity, zone);
        Events events = new Events();
        banner.setAdViewListener(events);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());
        banner.load();
        return events;
    }

    @Test
    public void startUpRegistersTheAdaptersAndHandsTheAuthFlagsToTheTestTool() throws Exception {
        // Preload off, no preload list and an empty zone map, so only start-up itself is tested.
        server = server(false, null, "{}");

        assertTrue(startUp());
        // Adapter registration is checked as soon as the callback arrives, while the auth check
        // request and the AuthData it produces come later, hence the two waits.
        assertTrue(Adapter.adaptedMap.containsKey(ADS.AD_ADFIT));
        waitUntil(() -> server.requests("bidmadAuthCheck").size() == 1);
        assertEquals(KEY, server.requests("bidmadAuthCheck").get(0).param("sid"));
        waitUntil(() -> authData() != null);
        // Read by reflection from a static field of BidmadManager; with this server, only the arpm
        // flag is expected to be on.
        AuthData auth = authData();
        assertEquals(KEY, auth.getSiteId());
        assertTrue(auth.isArpm());
        assertFalse(auth.isPreload() || auth.isTools());
    }

    @Test
    public void aMalformedKeyReportsFalseAndALaterLoadFailsWith100RequestingNothing() throws Exception {
        server = server(false, null, "{\"zone-1\":[" + network("DAN-1", 100, "1.0") + "]}");
        // The keys are null, empty, a last group one character short, the first two groups run
        // together, an extra trailing group, and underscores in place of hyphens.
        for (String key : new String[] {null, "", "c0ffee00-1234-4abc-8def-0123456789a",
                "c0ffee001234-4abc-8def-0123456789ab", KEY + "-0", KEY.replace('-', '_')}) {
            Boolean[] result = {null};
            BidmadCommon.initializeSdk(activity, key, ok -> result[0] = ok);
            // Checked straight after the call with no wait, so a rejected key must report false
            // before initializeSdk returns; the key serves as the failure message.
            assertEquals(key, Boolean.FALSE, result[0]);
        }

        Events events = loadBanner("zone-1");
        // Running the main looper and then sleeping gives any stray background request time to
        // reach the server before the check that no request arrived.
        shadowOf(getMainLooper()).idle();
        Thread.sleep(300);

        assertEquals(Arrays.asList("fail:100"), events.list);
        assertTrue(server.requests().toString(), server.requests().isEmpty());
    }

    @Test
    public void aBannerLoadsThroughAdfitIsPlacedAndItsLoadIsLogged() throws Exception {
        server = server(false, null, "{\"zone-1\":[" + network("DAN-banner-1", 100, "1.0") + "]}");
        assertTrue(startUp());

        Events events = loadBanner("zone-1");
        waitUntil(() -> !events.list.isEmpty());

        assertEquals(Arrays.asList("load"), events.list);
        BannerAdView adfit = find(banner.getView(), BannerAdView.class);
        assertNotNull(adfit);
        assertTrue(adfit.isShown());
        assertEquals("zone-1", server.requests("/serving/ms3.php").get(0).param("area_idx"));
        // The event log is posted on its own thread, so the test waits up to 5000 ms for a JSON
        // body whose logType is load. It then checks that the body names the AdFit network, the
        // banner type and the id given to network().
        VendorServer.Request log = server.awaitRequest(r -> r.json() != null
                && "load".equals(r.json().optString("logType")), 5000);
        assertNotNull(server.requests().toString(), log);
        JSONObject body = log.json();
        assertEquals(ADS.AD_ADFIT, body.getString("networkIdx"));
        assertEquals("banner", body.getString("adType"));
        assertEquals("DAN-banner-1", body.getString("param"));

        // Refresh stopped, then started again: the new refresh runs at once.
        ((AdViewModule) banner.getView()).setIntervalCancel();
        banner.load();
        waitUntil(() -> server.requests("/serving/ms3.php").size() == 2);
    }

    @Test
    public void aBannerWhoseNetworksAllFailReports111() throws Exception {
        // Both networks are listed with an empty or blank id.
        server = server(false, null, "{\"zone-2\":[" + network("", 100, "2.0") + "," + network(" ", 100, "1.0") + "]}");
        assertTrue(startUp());

        Events events = loadBanner("zone-2");
        waitUntil(() -> !events.list.isEmpty());

        assertEquals(Arrays.asList("fail:111"), events.list);
        // A noshow log is expected instead of a load log.
        assertNotNull(server.awaitRequest(r -> r.json() != null && "noshow".equals(r.json().optString("logType")), 5000));
        assertFalse(logTypes(server).contains("load"));
    }

    @Test
    public void interstitialAndRewardLoadsThatCannotRequestReport111AndLetTheNextLoadTry() throws Exception {
        // One recorder listens to both modules, so the four entries in heard come from both, in
        // call order.
        NetworkJobs.Events events = new NetworkJobs.Events();
        InterstitialModule interstitial = new InterstitialModule(activity);
        interstitial.setInterstitialListener(events);
        RewardModule reward = new RewardModule(activity);
        reward.setRewardListener(events);

        // No zone was set, so neither can build its request.
        interstitial.load();
        // The second load of each module also reports 111, so a failed load leaves the module
        // ready for another try rather than stuck.
        interstitial.load();
        reward.load();
        reward.load();

        assertEquals(Arrays.asList("loadFail:111", "loadFail:111", "loadFail:111", "loadFail:111"), events.heard);
    }

    @Test
    public void withThePreloadFlagTheListedZonesAreLoaded() throws Exception {
        // The interstitial zones are listed with order 2 first and order 1 second, so the check
        // below tests sorting by order rather than by list position.
        server = server(true, "[{\"adtype\":\"interstitial\",\"zone\":\"zone-i2\",\"order\":2},"
                + "{\"adtype\":\"interstitial\",\"zone\":\"zone-i1\",\"order\":1},"
                + "{\"adtype\":\"reward\",\"zone\":\"zone-r1\",\"order\":1}]", "{}");
        assertTrue(startUp());

        waitUntil(() -> server.requests("/serving/ms3.php").size() == 3);

        List<String> zones = new ArrayList<>();
        for (VendorServer.Request r : server.requests("/serving/ms3.php")) zones.add(r.param("area_idx"));
        // Compared as sets because the order across ad types is not checked; only zone-i1 coming
        // before zone-i2 is.
        assertEquals(new HashSet<>(Arrays.asList("zone-i1", "zone-i2", "zone-r1")), new HashSet<>(zones));
        assertTrue(zones.indexOf("zone-i1") < zones.indexOf("zone-i2"));
        // Each preloaded zone ends up as a key in the map for its ad type.
        assertEquals(new HashSet<>(Arrays.asList("zone-i1", "zone-i2")), AdPrecedency.preloadedInterstitial.keySet());
        assertEquals(new HashSet<>(Arrays.asList("zone-r1")), AdPrecedency.preloadedReward.keySet());
    }

    private static AuthData authData() {
        try {
            return (AuthData) getStatic(BidmadManager.class, "authData");
        } catch (Exception e) {
            // Rethrown as unchecked so authData can be called inside the waitUntil lambda.
            throw new RuntimeException(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, each parent before its children, and returns the first match, or
        // null when the tree has none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
