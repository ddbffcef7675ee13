/*
 * Drives the core banner path against a VendorServer started for each test. AdViewModule.load runs
 * a given waterfall and reports to an AdViewListener, while the SDK posts event logs that the test
 * reads back from the server's request list. setUp clears process state and registers only
 * AdfitAdapter before serving zone-p and zone-q, which DataParsingTask fetches and turns into a
 * sorted entry list. AdEntry.processNewAdList is checked on its own. Listener events and logs
 * arrive at different times, so every check first waits for both.
 */
package com.prilatec.sdk;

import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.logTypes;
import static com.prilatec.sdk.CoreTestSupport.network;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.prilatec.sdk.adapter.adfit.AdfitAdapter;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.defined.ADS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/** The rules the core jobs rest on: weight pick, waterfall order and end, zone config parsing. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Built fresh for each test, and every AdViewModule and DataParsingTask runs against it.
     */
    private Activity activity;
    private VendorServer server;
    /**
     * All load() calls of a test share it, so it is cleared together with the server's requests
     * between phases to keep each phase's events apart.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Static SDK state outlives a single test, so it is reset before anything registers.
        freshProcess();
        // Only this adapter is registered, so zone entries of any other adtype, such as DAN-3 in
        // zone-p, are left out of the parsed list.
        new AdfitAdapter(null).init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // zone-p serves three entries: DAN-1 with weight 100, price 1.0, order 2 and areaidx 7;
        // DAN-2 with no weight and price 3.0; and DAN-3 of another adtype. zone-q serves DAN-1 and
        // a DAN-2 that has no price.
        server = VendorServer.start("{\"zones\":{\"zone-p\":[" + network("DAN-1", 100, "1.0").put("order", 2)
                .put("areaidx", "7") + ","
                + network("DAN-2", null, "3.0") + "," + network("DAN-3", 100, "2.0").put("adtype", ADS.AD_APPLOVIN)
                + "],\"zone-q\":[" + network("DAN-1", 100, "1.0") + "," + network("DAN-2", 100, null) + "]}}");
    }

    @After
    public void tearDown() {
        // Debug mode is process-wide, and one test turns it on.
        Common.setDebugging(false);
        server.stop();
    }

    /** A waterfall entry of one zone response (one ssid); adtype AdFit unless given. */
    private static AdEntry entry(String adcode, int weight, String... adtype) {
        // Every entry has ssid-1 and price 1.0, so all prices are equal, which is the case the
        // last test gives processNewAdList.
        AdEntry e = new AdEntry("zone-w");
        e.setAdtype(adtype.length > 0 ? adtype[0] : ADS.AD_ADFIT);
        e.setAdcode(adcode);
        e.setWeight(weight);
        e.setSsid("ssid-1");
        e.setPrice("1.0");
        return e;
    }

    /**
     * Each call builds a new module whose listener records "load", "fail:<code>" or "click" into
     * the shared events list.
     */
    private AdViewModule load(AdEntry... list) {
        AdViewModule module = new AdViewModule(activity);
        module.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
        });
        // The bare zone-w entry stands for the zone, and the given list is the waterfall in the
        // order given.
        module.load(new AdEntry("zone-w"), Arrays.asList(list));
        return module;
    }

    /** The ad code of each event log of the given type, in arrival order. */
    private List<String> logged(String logType) {
        // Unlike logTypes, this counts any request with a JSON body and does no sorting, so the
        // result keeps the arrival order. For example, two req logs give ["", "DAN-c"].
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests()) {
            JSONObject body = r.json();
            if (body != null && logType.equals(body.optString("logType"))) out.add(body.optString("param"));
        }
        return out;
    }

    @Test
    public void theFirstNetworkIsPickedByWeightAndNoWeightMeansNoPick() {
        // Only DAN-b has a weight, so it is picked and loaded, and the zero-weight entries are not
        // picked first.
        load(entry("DAN-a", 0), entry("DAN-b", 100), entry("DAN-c", 0));
        waitUntil(() -> !events.isEmpty() && logged("load").size() == 1);
        assertEquals(Arrays.asList("load"), events);
        assertEquals(Arrays.asList("DAN-b"), logged("load"));
        // A single sorted log type: the load of the picked entry, with nothing else posted.
        assertEquals(Arrays.asList("load"), logTypes(server));

        events.clear();
        server.clearRequests();
        // All weights are zero, so nothing can be picked. The listener hears failure code 111 and
        // the server gets a fail log and a noshow log.
        load(entry("DAN-a", 0), entry("DAN-b", 0));
        waitUntil(() -> !events.isEmpty() && logTypes(server).size() == 2);
        assertEquals(Arrays.asList("fail:111"), events);
        assertEquals(Arrays.asList("fail", "noshow"), logTypes(server));
    }

    @Test
    public void theWaterfallGoesDownTheListAndEndsWithTheHouseImage() {
        Common.setDebugging(true);
        // DAN-x is picked for its weight, but its adtype is unknown-network and it fails. The
        // waterfall then goes on in list order: the empty ad code is requested and fails, and
        // DAN-c is requested and loads.
        load(entry("DAN-x", 100, "unknown-network"), entry("", 0), entry("DAN-c", 0));
        waitUntil(() -> !events.isEmpty() && logTypes(server).size() == 5);
        assertEquals(Arrays.asList("load"), events);
        assertEquals(Arrays.asList("DAN-c"), logged("load"));
        assertEquals(Arrays.asList("", "DAN-c"), logged("req"));
        // These are sorted: two fails (DAN-x and the empty code), one load, and one req for each
        // of the two entries actually requested, since DAN-x sends no req.
        assertEquals(Arrays.asList("fail", "fail", "load", "req", "req"), logTypes(server));

        events.clear();
        server.clearRequests();
        // A second module with a house image set, fed only entries that fail.
        AdViewModule module = new AdViewModule(activity);
        module.setHouseImg(android.R.drawable.btn_star);
        module.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { }
        });
        // The codes "" and " " both fail. Once the list runs out, the module shows the house
        // image, still reports onLoadAd, and logs house and noshow.
        module.load(new AdEntry("zone-w"), Arrays.asList(entry("", 100), entry(" ", 0)));
        waitUntil(() -> !events.isEmpty() && logTypes(server).containsAll(Arrays.asList("house", "noshow")));
        assertEquals(Arrays.asList("load"), events);
        // The house image is the first child of the module's first child.
        ImageView house = (ImageView) ((android.view.ViewGroup) module.getChildAt(0)).getChildAt(0);
        // getCreatedFromResId confirms that the drawable came from the resource passed to
        // setHouseImg.
        assertEquals(android.R.drawable.btn_star, org.robolectric.Shadows.shadowOf(house.getDrawable()).getCreatedFromResId());
        assertTrue(logTypes(server).contains("noshow"));
    }

    @Test
    public void theZoneConfigIsSortedByPriceKeepsRegisteredNetworksAndNeedsPrices() {
        // complete() adds the parsed list and fail() adds null, so there is one result per
        // finished task.
        List<List<AdEntry>> results = new ArrayList<>();
        DataParsingTask.DataParsingTaskCallback callback = new DataParsingTask.DataParsingTaskCallback() {
            @Override public void complete(List<AdEntry> list) { results.add(list); }
            @Override public void fail() { results.add(null); }
        };
        // Fetches zone-p's config. The request carries the app's UUID as ai, which is checked
        // below.
        new DataParsingTask("banner", new AdEntry("zone-p"), activity, callback).start();
        waitUntil(() -> results.size() == 1);
        List<AdEntry> list = results.get(0);
        // DAN-3 is dropped for its adtype. DAN-2 (3.0) comes before DAN-1 (1.0) because prices
        // fall, and they get orders 1 and 2.
        assertEquals(2, list.size());
        assertEquals("DAN-2", list.get(0).getAdcode());
        assertEquals(1, list.get(0).getOrder());
        // DAN-2 was served without an adweight, and that parses as 0.
        assertEquals(0, list.get(0).getWeight());
        assertEquals("DAN-1", list.get(1).getAdcode());
        assertEquals(2, list.get(1).getOrder());
        assertEquals(list.get(0).getSsid(), list.get(1).getSsid());
        // Both entries get realzoneid "1", even DAN-1, whose areaidx was "7".
        assertEquals("1", list.get(0).getRealzoneid());
        assertEquals("1", list.get(1).getRealzoneid());
        assertEquals(Common.getUUID(activity), list.get(0).getUuid());
        // The zone config request went to /serving/ms3.php.
        VendorServer.Request asked = server.requests("/serving/ms3.php").get(0);
        assertEquals(Common.getUUID(activity), asked.param("ai"));

        // zone-q has an entry with no price and zone-none is not served, so both tasks fail.
        // Because both results are null, they match whichever task ends first.
        new DataParsingTask("banner", new AdEntry("zone-q"), activity, callback).start();
        new DataParsingTask("banner", new AdEntry("zone-none"), activity, callback).start();
        waitUntil(() -> results.size() == 3);
        assertNull(results.get(1));
        assertSame(null, results.get(2));
    }

    @Test
    public void equalPricesPutTheFirstAdmobBiddingEntryFirstAndKeepEveryEntry() {
        // Four entries with price 1.0 and orders 1 to 4: two plain entries and two of the
        // AD_GOOGLE_ADMOB_OB adtype.
        List<AdEntry> list = new ArrayList<>(Arrays.asList(entry("DAN-a", 0), entry("OB-1", 0, ADS.AD_GOOGLE_ADMOB_OB),
                entry("DAN-b", 0), entry("OB-2", 0, ADS.AD_GOOGLE_ADMOB_OB)));
        for (int i = 0; i < list.size(); i++) list.get(i).setOrder(i + 1);
        List<String> codes = new ArrayList<>();
        // The result moves OB-1 to the front and keeps DAN-a, DAN-b and OB-2 in their order, and
        // no entry is lost.
        for (AdEntry e : AdEntry.processNewAdList(list)) codes.add(e.getAdcode());
        assertEquals(Arrays.asList("OB-1", "DAN-a", "DAN-b", "OB-2"), codes);
    }
}
