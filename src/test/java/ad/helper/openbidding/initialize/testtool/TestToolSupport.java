/*
 * Shared setup for the test-tool tests. It builds the site JSON that VendorServer serves, reruns
 * SDK start-up on a blank activity, opens items of the floating menu, and waits on conditions
 * while driving the main looper. The server must be running before startUp, since start-up waits
 * until auth data arrives. appWithBanner then adds the banner, which openFromMenu needs for the
 * floating button. Static SDK state is reset and read through reflection by setStatic and
 * getStatic.
 */
package ad.helper.openbidding.initialize.testtool;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.initialize.BaseAuthTask;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BidmadBannerAd;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.VendorServer;

/** Start-up of the SDK against the stand-in server, as an app does it, and waiting helpers. */
final class TestToolSupport {
    /**
     * Site id under which server puts its flags and areas, and which startUp initializes.
     */
    static final String SITE = "a1b2c3d4-0000-4000-8000-00000000a001";
    static final String ADFIT = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";

    /** Server data: one site with the given flags, its ARPM areas, and extra top-level JSON. */
    static VendorServer server(boolean testtool, boolean arpm, String extra) throws Exception {
        // The four-argument form, with no areas.
        return server(testtool, arpm, "", extra);
    }

    static VendorServer server(boolean testtool, boolean arpm, String areas, String extra) throws Exception {
        // With testtool true, arpm false and an empty extra this yields
        // {"sites":{SITE:{"preload":false,"testtool":true,"arpm":false,"areas":[]}}}; a non-empty
        // extra is added after a comma as further top-level members.
        return VendorServer.start("{\"sites\":{\"" + SITE + "\":{\"preload\":false,\"testtool\":" + testtool
                + ",\"arpm\":" + arpm + ",\"areas\":[" + areas + "]}}" + (extra.isEmpty() ? "" : "," + extra) + "}");
    }

    /** One ARPM area (zone) of SITE. */
    static String area(String idx, String name, String adtype) {
        // Width and height are fixed at 320 and 50 for every area.
        return "{\"area_idx\":\"" + idx + "\",\"area_name\":\"" + name + "\",\"adtype\":\"" + adtype
                + "\",\"width\":\"320\",\"height\":\"50\"}";
    }

    /**
     * One entry of a zone's network list (an empty ad unit id is refused by the network). The
     * waterfall starts at an entry drawn by weight and goes on down the list.
     */
    static String entry(String network, String zone, String adcode, int order, int weight) {
        // pubid, passback and advidx are always empty; areaidx takes the zone key and adtype the
        // network key, and adweight and order are written as JSON numbers.
        return "{\"adtype\":\"" + network + "\",\"adcode\":\"" + adcode + "\",\"pubid\":\"\",\"passback\":\"\","
                + "\"advidx\":\"\",\"areaidx\":\"" + zone + "\",\"adweight\":" + weight + ",\"order\":" + order
                + ",\"width\":\"320\",\"height\":\"50\",\"adv_price\":\"1.0\"}";
    }

    /** BidmadCommon.initializeSdk for SITE, as a fresh process would run it; waits for the auth reply. */
    static void startUp(Activity activity) throws Exception {
        // Both static values are cleared so initializeSdk runs its start-up again, and the wait
        // below can't be met by auth data left from an earlier test.
        setStatic(BaseAuthTask.class, "isInit", false);
        setStatic(BidmadManager.class, "authData", null);
        BidmadCommon.initializeSdk(activity, SITE);
        // getStatic is used here because a lambda may not throw the checked exceptions that
        // setStatic declares.
        waitUntil(() -> getStatic(BidmadManager.class, "authData") != null);
    }

    /** An app screen with a banner (which adds the floating button) after start-up for SITE. */
    static Activity appWithBanner() throws Exception {
        // A bare, fully set-up Activity hosts both start-up and the banner.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startUp(activity);
        new BidmadBannerAd(activity, "zone-1");
        // Runs the work the banner posted to the main looper, so its views exist when the activity
        // is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Spreads the floating button's menu, taps one item and returns the screen it starts. */
    static Intent openFromMenu(Activity activity, int item) {
        activity.findViewById(R.id.fab_dev).performClick();
        // Advancing one second lets the menu finish spreading before an item is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(item).performClick();
        // Null when the tap started no activity; reading the intent removes it from the recorded
        // list.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Idles the main looper until the condition holds (at most 5 s). */
    static void waitUntil(BooleanSupplier condition) {
        // The limit uses the wall clock, so the loop ends after about 5 s of real time whatever
        // the simulated clock says.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 5 s");
            // Each round runs 20 ms of main-looper tasks on the simulated clock and sleeps 20 ms
            // in real time, so work on other threads can go on.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so waitUntil needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever became due in the step that met the condition.
        shadowOf(getMainLooper()).idle();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, and null is the
        // receiver because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
