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
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterEntry;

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
    private static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    // BannerFragment's fixed 320x50 zone.
    private static final String BANNER_ZONE = "8671d1bf-d22c-41b2-9714-04e9655545f7";
    private VendorServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Set<String> names(ListAdapter adapter) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((AdListItem) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void networkListSplitsAttachedNetworksAndOpensTheirPages() throws Exception {
        server = server(true, false, "");
        Intent list = openFromMenu(appWithBanner(), R.id.fl_support_network);
        Activity networks = Robolectric.buildActivity(AdNetworkActivity.class, list).setup().get();
        ListView attached = networks.findViewById(R.id.lv_attach_ad_networks);
        ListView detached = networks.findViewById(R.id.lv_dettach_ad_networks);
        waitUntil(() -> attached.getAdapter() != null);

        Set<String> registered = new HashSet<>();
        for (AdapterEntry entry : Adapter.adaptedMap.values()) registered.add(entry.getName());
        assertTrue(registered.contains("Adfit"));
        assertEquals(registered, names(attached.getAdapter()));
        Set<String> others = new HashSet<>();
        for (ReflectionFactor.ClassNameNetwork network : ReflectionFactor.ClassNameNetwork.values()) others.add(network.VALUE);
        others.removeAll(registered);
        assertEquals(others, names(detached.getAdapter()));

        int adfit = 0;
        while (!((AdListItem) attached.getAdapter().getItem(adfit)).getName().equals("Adfit")) adfit++;
        assertEquals(Adapter.adaptedMap.get(ADFIT).getVersion(), ((AdListItem) attached.getAdapter().getItem(adfit)).getVersion());
        shadowOf(attached).populateItems();
        attached.getChildAt(adfit).performClick();
        Intent pages = shadowOf(networks).getNextStartedActivity();
        assertEquals(AdTypeActivity.class.getName(), pages.getComponent().getClassName());
        assertEquals(ADFIT, pages.getStringExtra("ad_network_key"));
    }

    @Test
    public void adTypePagesLoadThroughTheirNetworkOnlyAndGiveEveryNetworkBack() throws Exception {
        // AdMob is attached and first in the zone, but must not be used while AdFit's pages are open.
        server = server(true, false, "\"zones\":{\"" + BANNER_ZONE + "\":[" + entry(ADMOB, BANNER_ZONE, "m", 1, 100) + ","
                + entry(ADFIT, BANNER_ZONE, "unit-1", 2, 100) + "]}");
        Activity app = appWithBanner();
        assertTrue(Adapter.adaptedMap.containsKey(ADMOB));
        Set<String> allNetworks = new HashSet<>(Adapter.adaptedMap.keySet());
        openFromMenu(app, R.id.fl_support_network);

        Intent intent = new Intent(app, AdTypeActivity.class).putExtra("ad_network_key", ADFIT);
        ActivityController<AdTypeActivity> pages = Robolectric.buildActivity(AdTypeActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        ViewGroup tabs = pages.get().findViewById(R.id.layout_tt_tab);
        assertEquals(1, tabs.getChildCount());
        assertEquals(Set.of(ADFIT), Adapter.adaptedMap.keySet());
        TextView title = pages.get().findViewById(R.id.tv_callback_title);
        assertEquals("Adfit Callback", title.getText().toString());

        pages.get().findViewById(R.id.btn_common_load).performClick();
        CallbackItemAdapter counts = (CallbackItemAdapter) ((RecyclerView) pages.get().findViewById(R.id.rv_callback_list)).getAdapter();
        waitUntil(() -> count(counts, "onLoadAd") == 1);
        assertEquals(1, ((ViewGroup) pages.get().findViewById(R.id.bannerLayout)).getChildCount());
        assertEquals(0, count(counts, "onLoadFailAd"));

        // A reset creates a second page while the first one lives; leaving must still restore all.
        pages.get().findViewById(R.id.btn_common_reset).performClick();
        shadowOf(getMainLooper()).idle();
        pages.pause().stop().destroy();
        assertEquals(allNetworks, Adapter.adaptedMap.keySet());
    }

    private static int count(CallbackItemAdapter adapter, String name) {
        for (CallbackItem item : adapter.getItems()) {
            if (item.getName().equals(name)) return Integer.parseInt(item.getValue());
        }
        return -1;
    }
}
