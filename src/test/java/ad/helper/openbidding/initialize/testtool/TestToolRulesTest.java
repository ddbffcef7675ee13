/*
 * Checks single rules of the test tool one at a time. They cover ClassLoadManager finding classes
 * on the class path and CallbackItemAdapter clearing a row's tint on rebind. They also cover the
 * floating button telling a tap from a drag and hiding menu items by site flags, MediationActivity
 * clearing DeviceInfo's log listener, and an ARPM zone without detail starting no screen. Tests
 * that need site data start a VendorServer through TestToolSupport, and tearDown stops it; static
 * SDK fields are read with getStatic.
 */
package ad.helper.openbidding.initialize.testtool;

import static ad.helper.openbidding.initialize.testtool.TestToolSupport.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItem;
import ad.helper.openbidding.initialize.testtool.model.network.CallbackItemAdapter;
import ad.helper.openbidding.initialize.testtool.model.network.ClassLoadManager;
import ad.helper.openbidding.initialize.testtool.view.arpm.ArpmAreaActivity;
import ad.helper.openbidding.initialize.testtool.view.mediation.MediationActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.userinfo.DeviceInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** The rules the test-tool jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TestToolRulesTest {
    /**
     * Stays null in tests that need no server, hence the null check in tearDown.
     */
    private VendorServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void classesOfAPackageAreFoundOnTheClassPath() {
        // The package of ClassLoadManager itself is searched, so the result must at least contain
        // that class.
        Class[] classes = ClassLoadManager.getClasses(RuntimeEnvironment.getApplication(),
                ClassLoadManager.class.getPackage().getName());
        assertTrue(Arrays.asList(classes).contains(ClassLoadManager.class));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRecycledCallbackRowWithNoCallsLosesTheTint() {
        CallbackItemAdapter counts = new CallbackItemAdapter();
        counts.addItem(new CallbackItem("onLoadAd", "1"));
        counts.addItem(new CallbackItem("onClickAd", "0"));
        // Held as a raw RecyclerView.Adapter so createViewHolder and bindViewHolder accept a plain
        // ViewHolder without naming the adapter's own holder type.
        RecyclerView.Adapter adapter = counts;
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The holder is bound first to onLoadAd with value 1, then reused for onClickAd with value
        // 0, as a recycled row would be.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        TextView name = row.itemView.findViewById(R.id.tv_callback_name);
        // Any tint left by the first binding must be gone after the second.
        assertNotEquals(Color.parseColor("#9DCFFF"), name.getCurrentTextColor());
    }

    @Test
    public void aPressThatBarelyMovesIsAClickAndOnlyTheArpmItemShowsForAnArpmOnlySite() throws Exception {
        // Test tool off and ARPM on: a site that offers only the ARPM item.
        server = server(false, true, "");
        Activity app = appWithBanner();
        View fab = app.findViewById(R.id.fab_dev);
        long t = SystemClock.uptimeMillis();
        // From down to up the press moves 3 px in x and 2 px in y, in steps 50 ms apart, which
        // must still count as a click and not a drag.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 303, 402, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 303, 402, 0));
        // One second of simulated time lets the menu finish spreading.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A drag would have moved the button; a click leaves it where it was.
        assertEquals(0f, fab.getTranslationX(), 0f);
        // The ARPM item ends 200 px from the button, so x plus y comes to 200 in size (for example
        // -200 and 0); the check allows 0.5 px for rounding.
        assertEquals(200f, Math.abs(app.findViewById(R.id.fl_arpm).getTranslationX()
                + app.findViewById(R.id.fl_arpm).getTranslationY()), 0.5f);
        // With the test tool off, the network and mediation items stay GONE.
        assertEquals(View.GONE, app.findViewById(R.id.fl_support_network).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.fl_support_mediation).getVisibility());
    }

    @Test
    public void leavingTheMediationTestStopsItsHistoryBoard() throws Exception {
        server = server(true, false, "");
        Intent intent = openFromMenu(appWithBanner(), R.id.fl_support_mediation);
        ActivityController<MediationActivity> mediation = Robolectric.buildActivity(MediationActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        // Starting a load registers DeviceInfo's static log listener; leaving the screen must set
        // it back to null.
        mediation.get().findViewById(R.id.btn_common_load).performClick();
        assertNotNull(getStatic(DeviceInfo.class, "mLogListener"));
        mediation.pause().stop().destroy();
        assertNull(getStatic(DeviceInfo.class, "mLogListener"));
    }

    @Test
    public void aZoneWithoutDetailOpensNothing() throws Exception {
        // One ARPM banner area with index 301, and no zone data for it.
        server = server(false, true, area("301", "No data", "banner"), "");
        Intent intent = new Intent().putExtra("sid", SITE);
        Activity areas = Robolectric.buildActivity(ArpmAreaActivity.class, intent).setup().get();
        RecyclerView list = areas.findViewById(R.id.rv_arpm_area);
        // The area list is loaded from the server, so the test waits for its single item.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Each area row holds its own list of zones, and its first child is zone 301.
        ViewGroup zones = list.getChildAt(0).findViewById(R.id.rv_area);
        assertEquals("301", ((TextView) zones.getChildAt(0).findViewById(R.id.tv_area_zone_id)).getText().toString());
        zones.getChildAt(0).performClick();
        // The click asks the server for the zone's detail; waiting for that request plus 500 ms
        // lets the reply be handled before checking that nothing was started.
        waitUntil(() -> server.requests("/api/arpmInfo.php").size() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(areas).getNextStartedActivity());
    }
}
