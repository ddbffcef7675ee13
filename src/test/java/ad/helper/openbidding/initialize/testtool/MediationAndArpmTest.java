/*
 * Opens the test tool's mediation and ARPM screens from the floating menu of an app screen with a
 * banner, with the activities built by hand from the intents the menu starts. The mediation tests
 * feed zone waterfalls through the server and read each page's history board, a list of TextView
 * rows, to see which network loaded. They also drive ProcessLifecycleOwner by hand to move the app
 * to the background and back for the app-open page. The ARPM test serves site zones and figures
 * for one zone, and checks the grouped zone list and the figures screen.
 */
package ad.helper.openbidding.initialize.testtool;

import static ad.helper.openbidding.initialize.testtool.TestToolSupport.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.view.arpm.ArpmAreaActivity;
import ad.helper.openbidding.initialize.testtool.view.mediation.MediationActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.arpm.ARPMActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.VendorServer;

/** Jobs 4 and 5: the mediation test and the ARPM zone screens. */
@RunWith(RobolectricTestRunner.class)
public class MediationAndArpmTest {
    /**
     * Used as the adtype for AdMob entries, next to the ADFIT constant from TestToolSupport.
     */
    private static final String ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    private VendorServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mediationPagesLoadThroughTheWaterfallAndListTheLoggedEvents() throws Exception {
        // Each zone starts at AdFit, which refuses the banner (no ad unit id) and has no adapter for
        // the other ad types, so every page's ad comes from the zone's second entry.
        StringBuilder zones = new StringBuilder();
        // Builds the body of the zones object, one "zone":[first,second] pair per mediation page.
        for (String zone : new String[]{"YOUR_BANNER_320X50_ZONE_ID", "YOUR_INTERSTITIAL_ZONE_ID", "YOUR_REWARD_ZONE_ID",
                "YOUR_NATIVE_ZONE_ID", "YOUR_APP_OPEN_ZONE_ID"}) {
            // The banner's second entry is AdFit again with a real unit ("unit-2"); every other
            // page falls back to AdMob.
            String second = zone.startsWith("YOUR_BANNER") ? entry(ADFIT, zone, "unit-2", 2, 0)
                    : entry(ADMOB, zone, "ca-app-pub-3940256099942544/1033173712", 2, 0);
            // A comma goes before every pair but the first: on the first pass zones is empty, so
            // nothing is added.
            zones.append(zones.length() == 0 ? "" : ",").append("\"").append(zone).append("\":[")
                    .append(entry(ADFIT, zone, "", 1, 100)).append(",").append(second).append("]");
        }
        // The first flag is the one that lets the menu open the mediation screen; the ARPM test
        // passes it as false.
        server = server(true, false, "\"zones\":{" + zones + "}");
        Intent intent = openFromMenu(appWithBanner(), R.id.fl_support_mediation);
        assertEquals(MediationActivity.class.getName(), intent.getComponent().getClassName());
        // The menu click only yields an intent, so the activity is built from that intent to get
        // the real screen.
        ActivityController<MediationActivity> controller = Robolectric.buildActivity(MediationActivity.class, intent).setup();
        Activity mediation = controller.get();
        shadowOf(getMainLooper()).idle();

        mediation.findViewById(R.id.btn_common_load).performClick();
        ViewGroup banner = mediation.findViewById(R.id.bannerLayout);
        // The banner page is page 0 and is loaded first; a child in bannerLayout means an ad view
        // arrived.
        waitUntil(() -> banner.getChildCount() == 1);
        List<String> rows = rows(mediation.findViewById(R.id.ll_history_list));
        assertTrue(rows.toString(), rows.size() >= 2);
        // Both banner entries are AdFit, so every logged row comes from AdFit: the empty-unit
        // refusal, then unit-2.
        assertTrue(rows.toString(), rows.stream().allMatch(r -> r.startsWith("Adfit/")));

        ViewGroup tabs = mediation.findViewById(R.id.layout_tt_tab);
        // The process lifecycle is cast to LifecycleRegistry, so the test can send foreground and
        // background events itself.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Indexed by page - 1, because the loop starts at page 1.
        int[] containers = {R.id.interstitial_m_container, R.id.reward_m_container, R.id.nativead_m_container,
                R.id.appopen_m_container};
        for (int page = 1; page < 5; page++) {
            tabs.getChildAt(page).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            View container = mediation.findViewById(containers[page - 1]);
            assertNotNull("page " + page, container);
            container.findViewById(R.id.btn_common_load).performClick();
            if (page == 4) {
                // The app-open page sends the app home; its ad loads when the app comes back.
                assertTrue(shadowOf(mediation).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
                // Leaving and returning is done by pausing and stopping the activity, stopping the
                // process, and then reversing both, which is the return the app-open load waits
                // for.
                controller.pause().stop();
                process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                controller.restart().start().resume();
                process.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }
            ViewGroup board = container.findViewById(R.id.ll_history_list);
            waitUntil(() -> rows(board).stream().anyMatch(r -> r.startsWith("Google AdMob/load/")));
            // The first row is AdFit, which shows that the waterfall tried AdFit before AdMob.
            assertTrue(rows(board).toString(), rows(board).get(0).startsWith("Adfit/"));
        }
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void aPageResetWhileItsAdLoadsDropsTheAdAndEndsTheAppOpenAd() throws Exception {
        // One AdMob entry per zone (order 1, weight 100), so each page's load goes straight to
        // AdMob.
        StringBuilder zones = new StringBuilder();
        for (String zone : new String[]{"YOUR_NATIVE_ZONE_ID", "YOUR_APP_OPEN_ZONE_ID"}) {
            zones.append(zones.length() == 0 ? "" : ",").append("\"").append(zone).append("\":[")
                    .append(entry(ADMOB, zone, "ca-app-pub-3940256099942544/1033173712", 1, 100)).append("]");
        }
        server = server(true, false, "\"zones\":{" + zones + "}");
        Intent intent = openFromMenu(appWithBanner(), R.id.fl_support_mediation);
        ActivityController<MediationActivity> controller = Robolectric.buildActivity(MediationActivity.class, intent).setup();
        Activity mediation = controller.get();
        shadowOf(getMainLooper()).idle();

        // Native: reset before the ad came.
        ViewGroup tabs = mediation.findViewById(R.id.layout_tt_tab);
        tabs.getChildAt(3).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View nativePage = mediation.findViewById(R.id.nativead_m_container);
        ViewGroup nativeBoard = nativePage.findViewById(R.id.ll_history_list);
        nativePage.findViewById(R.id.btn_common_load).performClick();
        // Reset is clicked right after load, before the ad has arrived.
        nativePage.findViewById(R.id.btn_common_reset).performClick();
        // The load still reaches the board once, even though the page was reset.
        waitUntil(() -> loads(nativeBoard) == 1);

        // App-open: reset while the ad loads on the return to the foreground; the dropped ad is ended.
        tabs.getChildAt(4).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        View appOpenPage = mediation.findViewById(R.id.appopen_m_container);
        ViewGroup appOpenBoard = appOpenPage.findViewById(R.id.ll_history_list);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Observer count taken before the app-open load, to compare after the reset.
        int observers = process.getObserverCount();
        appOpenPage.findViewById(R.id.btn_common_load).performClick();
        controller.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        controller.restart().start().resume();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        appOpenPage.findViewById(R.id.btn_common_reset).performClick();
        shadowOf(getMainLooper()).idle();
        // After the reset, the process lifecycle has the same number of observers as before the
        // load, so the app-open ad's observer is gone.
        assertEquals(observers, process.getObserverCount());
        // The dropped ad's load comes after the reset.
        waitUntil(() -> loads(appOpenBoard) == 1);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    private static long loads(ViewGroup board) {
        return rows(board).stream().filter(r -> r.startsWith("Google AdMob/load/")).count();
    }

    /**
     * Every board child is read as a TextView, so any other child type would throw
     * ClassCastException.
     */
    private static List<String> rows(ViewGroup board) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < board.getChildCount(); i++) rows.add(((TextView) board.getChildAt(i)).getText().toString());
        return rows;
    }

    @Test
    public void arpmListsTheSiteZonesByTypeAndOpensAZoneFigures() throws Exception {
        // Three zones in two types: two banners and one interstitial.
        String zones = area("101", "Main banner", "banner") + "," + area("102", "Top banner", "banner") + ","
                + area("201", "Level end", "interstitial");
        // Figures exist only for zone 101; its change_info values (imp 5, impValue 1200, ecpmValue
        // -40) are what the figure assertions expect.
        server = server(false, true, zones, "\"arpm\":{\"101\":{\"ecpm_rev_info\":{\"ecpm\":\"7days eCPM \\u20a91,234\","
                + "\"rev\":\"Feb. Rev. \\u20a956,789\"},\"change_info\":{\"imp\":5,\"impValue\":1200,\"ecpm\":-3,"
                + "\"ecpmValue\":-40,\"rev\":0,\"revValue\":0,\"region\":\"KR\"},\"area_info\":{\"area_idx\":\"101\","
                + "\"area_nm\":\"Main banner\",\"cfs_site\":\"c\",\"type\":\"NW\",\"ci_tier\":\"D\",\"ci_site_nm\":\"s\","
                + "\"site_nm\":\"Site\",\"op_type\":\"A\",\"ad_order\":[\"" + ADFIT + "\"],\"ad_ecpm\":[1.2],"
                + "\"ad_fill\":[95]},\"date\":{\"sd\":\"2024-01-01\",\"ed\":\"2024-01-07\"}}}");
        Intent intent = openFromMenu(appWithBanner(), R.id.fl_arpm);
        assertEquals(ArpmAreaActivity.class.getName(), intent.getComponent().getClassName());
        // The site id travels to the area screen as the "sid" extra.
        assertEquals(SITE, intent.getStringExtra("sid"));
        Activity areas = Robolectric.buildActivity(ArpmAreaActivity.class, intent).setup().get();
        RecyclerView list = areas.findViewById(R.id.rv_arpm_area);
        // Two rows, one per zone type, with each type's zones in its own nested list.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        List<String> types = new ArrayList<>();
        View mainBanner = null;
        // Only laid-out children are walked; if "Main banner" were not found, mainBanner stays
        // null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            types.add(((TextView) row.findViewById(R.id.tv_type)).getText().toString());
            RecyclerView zoneList = row.findViewById(R.id.rv_area);
            for (int j = 0; j < zoneList.getChildCount(); j++) {
                TextView name = zoneList.getChildAt(j).findViewById(R.id.tv_area_name);
                if (name.getText().toString().equals("Main banner")) mainBanner = zoneList.getChildAt(j);
            }
        }
        assertTrue(types.toString(), types.containsAll(List.of("banner", "interstitial")));
        mainBanner.performClick();
        Intent[] detail = new Intent[1];
        // Assigns inside the lambda through an array, so the started intent is kept once it
        // appears.
        waitUntil(() -> (detail[0] = shadowOf(areas).getNextStartedActivity()) != null);
        assertEquals(ARPMActivity.class.getName(), detail[0].getComponent().getClassName());

        Activity figures = Robolectric.buildActivity(ARPMActivity.class, detail[0]).setup().get();
        // imp 5 shows as "5%" and impValue 1200 as "+1,200", with a plus sign and a thousands
        // separator.
        assertEquals("5%", text(figures, R.id.impPercent));
        assertEquals("+1,200", text(figures, R.id.impValue));
        assertEquals("-40", text(figures, R.id.ecpmValue));
        // For these figures, arrow 3 is hidden while arrow 2 is shown.
        assertEquals(View.GONE, figures.findViewById(R.id.iv_arrow_3).getVisibility());
        assertEquals(View.VISIBLE, figures.findViewById(R.id.iv_arrow_2).getVisibility());
        // Only the amount after the label in the ecpm string is shown.
        assertEquals("\u20a91,234", text(figures, R.id.tv_desc_1_1));
        assertEquals("Main banner", text(figures, R.id.inventoryNameDesc));
        // For this area_info, the type line reads "Waterfall (NoFrame)".
        assertEquals("Waterfall (NoFrame)", text(figures, R.id.inventoryTypeDesc));
        figures.findViewById(R.id.layout_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the date opens a dialog that joins the sd and ed values with " ~ ".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2024-01-01 ~ 2024-01-07"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
