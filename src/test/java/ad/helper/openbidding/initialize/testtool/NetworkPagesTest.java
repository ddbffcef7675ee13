/*
 * Checks the test tool's network screens end to end under Robolectric. A VendorServer supplies the
 * site data, TestToolSupport starts the SDK and opens the floating menu, and the tests drive
 * AdNetworkActivity and AdTypeActivity through their views. The first test compares the attached
 * and detached lists with Adapter.adaptedMap and ReflectionFactor.ClassNameNetwork, then taps one
 * row. The second opens one network's pages and checks three things: Adapter.adaptedMap holds only
 * that network while the pages live, every key comes back once they are destroyed, and the ad
 * callbacks are counted in each page's list.
 */
package ad.helper.openbidding.initialize.testtool;

import static ad.helper.openbidding.initialize.testtool.TestToolSupport.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.AdListItem;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItem;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItemAdapter;
import ad.helper.openbidding.initialize.testtool.view.network.AdNetworkActivity;
import ad.helper.openbidding.initialize.testtool.view.network.AdTypeActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** Jobs 2 and 3: the network list and one network's ad-type pages. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPagesTest {
    /**
     * Key of this network in Adapter.adaptedMap, used both as the "ad_network_key" extra and as
     * the adtype of zone entries built by entry.
     */
    private static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    // InterstitialFragment's fixed zone.
    private static final String INTERSTITIAL_ZONE = "bb6bccdb-01e5-438f-b4e2-cd61932025b4";
    // BannerFragment's 320X50 zone.
    private static final String BANNER_ZONE = "8671d1bf-d22c-41b2-9714-04e9655545f7";
    /**
     * Started anew by each test and stopped by tearDown, so no server outlives its test.
     */
    private VendorServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the names of an AdListItem adapter into a set, so list order and repeats don't
     * count in the comparisons; any other item type fails the cast.
     */
    private static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((AdListItem) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void networkListSplitsAttachedNetworksAndOpensTheirPages() throws Exception {
        // A site with the test tool on and ARPM off, with no zone data.
        server = server(true, false, "");
        Intent list = openFromMenu(appWithBanner(), R.id.fl_support_network);
        Activity networks = Robolectric.buildActivity(AdNetworkActivity.class, list).setup().get();
        ListView attached = networks.findViewById(R.id.lv_attach_ad_networks);
        ListView detached = networks.findViewById(R.id.lv_dettach_ad_networks);
        // The lists are filled after the activity is set up, so nothing is read until the attached
        // adapter exists.
        waitUntil(() -> attached.getAdapter() != null);

        Set<String> registered = new HashSet<>();
        for (AdapterEntry entry : Adapter.adaptedMap.values()) registered.add(entry.getName());
        assertTrue(registered.contains("Adfit"));
        // The attached list must hold exactly the networks registered in Adapter.adaptedMap,
        // matched by name.
        assertEquals(registered, names(attached.getAdapter()));
        Set<String> others = new HashSet<>();
        for (ReflectionFactor.ClassNameNetwork network : ReflectionFactor.ClassNameNetwork.values()) others.add(network.VALUE);
        // The detached list holds every ClassNameNetwork value left once the registered names are
        // taken out, so no name appears in both lists.
        others.removeAll(registered);
        assertEquals(others, names(detached.getAdapter()));
        // Each network shows a logo of its own, none the close icon that stands in for a missing one.
        Set<Integer> logos = new HashSet<>();
        for (ListView view : new ListView[] {attached, detached}) {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // getCreatedFromResId gives the drawable resource id the logo was loaded from, so
                // networks sharing a logo collapse into one set entry.
                logos.add(shadowOf(((AdListItem) view.getAdapter().getItem(i)).getLogo()).getCreatedFromResId());
            }
        }
        // Equal counts mean every network got a logo resource that no other network uses.
        assertEquals(ReflectionFactor.ClassNameNetwork.values().length, logos.size());
        assertFalse(logos.contains(R.drawable.icon_close));

        int adfit = 0;
        while (!((AdListItem) attached.getAdapter().getItem(adfit)).getName().equals("Adfit")) adfit++;
        assertEquals(Adapter.adaptedMap.get(ADFIT).getVersion(), ((AdListItem) attached.getAdapter().getItem(adfit)).getVersion());
        // Robolectric lays out no list rows by itself; populateItems creates the child views, so
        // child index adfit is the row at adapter position adfit.
        shadowOf(attached).populateItems();
        attached.getChildAt(adfit).performClick();
        // The row click must start AdTypeActivity keyed by ADFIT, the adaptedMap key whose entry
        // is named Adfit.
        Intent pages = shadowOf(networks).getNextStartedActivity();
        assertEquals(AdTypeActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(ADFIT, pages.getStringExtra("ad_network_key"));
    }

    /**
     * The interstitial zone lists ADFIT at order 1 and ADMOB at order 2, both with weight 100, and
     * the banner zone lists ADMOB only.
     */
    @Test
    public void adTypePagesLoadAndShowThroughTheirNetworkOnlyAndGiveEveryNetworkBack() throws Exception {
        // AdFit is attached and first in the zone, but must not be used while AdMob's pages are open.
        server = server(true, false, "\"zones\":{\"" + INTERSTITIAL_ZONE + "\":[" + entry(ADFIT, INTERSTITIAL_ZONE, "f", 1, 100) + ","
                + entry(ADMOB, INTERSTITIAL_ZONE, "ca-app-pub-3940256099942544/1033173712", 2, 100) + "],\"" + BANNER_ZONE
                + "\":[" + entry(ADMOB, BANNER_ZONE, "ca-app-pub-3940256099942544/6300978111", 1, 100) + "]}");
        Activity app = appWithBanner();
        assertTrue(Adapter.adaptedMap.containsKey(ADMOB));
        // Snapshot of every registered key, compared with the map after the pages are destroyed.
        Set<String> allNetworks = new HashSet<>(Adapter.adaptedMap.keySet());
        openFromMenu(app, R.id.fl_support_network);

        Intent intent = new Intent(app, AdTypeActivity.class).putExtra("ad_network_key", ADMOB);
        ActivityController<AdTypeActivity> pages = Robolectric.buildActivity(AdTypeActivity.class, intent).setup();
        // Runs the tasks that setup posted to the main looper before the tabs are counted.
        shadowOf(getMainLooper()).idle();
        ViewGroup tabs = pages.get().findViewById(R.id.layout_tt_tab);
        assertEquals(5, tabs.getChildCount());
        // While the pages are open the map holds ADMOB alone, which is what keeps ADFIT, first in
        // the interstitial zone, from being used.
        assertEquals(Set.of(ADMOB), Adapter.adaptedMap.keySet());
        TextView title = pages.get().findViewById(R.id.tv_callback_title);
        assertEquals("Google AdMob Callback", title.getText().toString());

        // Load pressed twice before the first banner came: one banner shows.
        View banner = pages.get().findViewById(R.id.banner_container);
        banner.findViewById(R.id.btn_common_load).performClick();
        banner.findViewById(R.id.btn_common_load).performClick();
        // Waiting for onLoadAd to reach 2 makes sure both presses were answered before the
        // layout's children are counted.
        waitUntil(() -> count(counts(banner), "onLoadAd") == 2);
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.bannerLayout)).getChildCount());

        // Tab index 2 leads to the interstitial page; advancing the clock 500 ms lets the page
        // change complete before its views are looked up.
        tabs.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View interstitial = pages.get().findViewById(R.id.interstitial_container);
        // Held in a local so the wait lambda below can read it.
        CallbackItemAdapter counts = counts(interstitial);
        interstitial.findViewById(R.id.btn_common_load).performClick();
        waitUntil(() -> count(counts, "onLoadAd") == 1);
        interstitial.findViewById(R.id.btn_common_show).performClick();
        shadowOf(getMainLooper()).idle();
        // Showing starts AdActivity, which Robolectric only records; the test builds it and runs
        // it down itself, as a user closing the ad would.
        Intent shown = shadowOf(pages.get()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown).setup();
        ad.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // count returns -1 for a missing row, so the zero for onLoadFailAd also proves that row
        // exists.
        assertEquals(1, count(counts, "onShowAd"));
        assertEquals(1, count(counts, "onCloseAd"));
        assertEquals(0, count(counts, "onLoadFailAd"));

        // A reset creates another page while the others live; leaving must still restore all.
        interstitial.findViewById(R.id.btn_common_reset).performClick();
        shadowOf(getMainLooper()).idle();
        // Destroying the pages must give back every key captured in allNetworks, even after the
        // reset made an extra page.
        pages.pause().stop().destroy();
        assertEquals(allNetworks, Adapter.adaptedMap.keySet());
    }

    /**
     * A page's callback rows live in its rv_callback_list RecyclerView, whose adapter is a
     * CallbackItemAdapter.
     */
    private static CallbackItemAdapter counts(View page) {
        return (CallbackItemAdapter) ((RecyclerView) page.findViewById(R.id.rv_callback_list)).getAdapter();
    }

    /**
     * Returns the named callback's value parsed as an int, or -1 when no row has that name; a
     * non-numeric value throws NumberFormatException.
     */
    private static int count(CallbackItemAdapter adapter, String name) {
        for (CallbackItem item : adapter.getItems()) {
            if (item.getName().equals(name)) return Integer.parseInt(item.getValue());
        }
        return -1;
    }
}
