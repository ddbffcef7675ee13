/*
 * Checks the floating test-tool button over an app screen with a banner: dragging moves the button
 * together with its menu items, a click spreads the menu, and a second click collapses it. A
 * second case checks that the button is absent when the server's flags turn it off. Positions are
 * read as view translations after the main looper has idled long enough for the animations to end.
 */
package ad.helper.openbidding.initialize.testtool;

import static ad.helper.openbidding.initialize.testtool.TestToolSupport.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/** Job 1: the floating button over the app's screen, from start-up. */
@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
    private VendorServer server;

    @After
    public void tearDown() {
        // There is no null check, because every test assigns server first.
        server.stop();
    }

    @Test
    public void buttonSpreadsCollapsesAndDrags() throws Exception {
        // Both flags are true here; the second test passes false, false and gets no tool layout.
        server = server(true, true, "");
        Activity activity = appWithBanner();
        View fab = activity.findViewById(R.id.fab_dev);
        View network = activity.findViewById(R.id.fl_support_network);
        View arpm = activity.findViewById(R.id.fl_arpm);
        assertNotNull(activity.findViewById(R.id.fl_testtool));

        // A drag before the menu was ever spread moves the button and its items together.
        long t = SystemClock.uptimeMillis();
        // The drag runs from (300, 400) to (250, 330), so the expected translation is -50 on x and
        // -70 on y.
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 330, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 330, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-50f, fab.getTranslationX(), 0.5f);
        assertEquals(-70f, fab.getTranslationY(), 0.5f);
        // The menu items carry the same translation as the button, so they stay stacked under it.
        assertEquals(fab.getTranslationX(), network.getTranslationX(), 0.5f);
        assertEquals(fab.getTranslationY(), network.getTranslationY(), 0.5f);

        fab.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, network.getVisibility());
        // Once spread, the network item sits 360 from the button and the ARPM item 200.
        assertEquals(360f, offset(network, fab), 0.5f);
        assertEquals(200f, offset(arpm, fab), 0.5f);

        fab.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, network.getVisibility());
        // Collapsing brings the item back onto the button (offset 0) and hides it.
        assertEquals(0f, offset(network, fab), 0.5f);
    }

    /** How far a menu item sits from the button (the menu spreads along one axis). */
    private static float offset(View item, View fab) {
        // Sums both axis distances; since the menu spreads along one axis, one term is zero. For
        // example, item x 0 and button x -360 give 360.
        return Math.abs(item.getTranslationX() - fab.getTranslationX()) + Math.abs(item.getTranslationY() - fab.getTranslationY());
    }

    @Test
    public void noButtonWhenTheSiteDoesNotAllowIt() throws Exception {
        server = server(false, false, "");
        Activity activity = appWithBanner();
        assertNull(activity.findViewById(R.id.fl_testtool));
    }
}
