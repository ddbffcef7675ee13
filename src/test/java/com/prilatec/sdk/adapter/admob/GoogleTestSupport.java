/*
 * Shared helpers for the Google tests: zone JSON for the server, SDK start-up with a wait for its
 * result, event logs read back from the server, listeners that record through dynamic proxies, and
 * handling of the full-screen AdActivity. A caller shows an ad first. adScreen then takes the
 * activity that show started, and close clicks its Close button and runs it down to destroy.
 */
package com.prilatec.sdk.adapter.admob;

import static com.prilatec.sdk.CoreTestSupport.KEY;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.BidmadCommon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.BMAdError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** Google network tests' common ground: zones, listeners that record, the ad screen. */
final class GoogleTestSupport {
    /** A unit of the stand-in's demo publisher (always filled) and one without inventory (no fill). */
    static final String ADMOB_DEMO = "ca-app-pub-3940256099942544/6300978111";
    static final String ADMOB_OWN = "ca-app-pub-1111111111111111/2222222222";
    static final String MANAGER_DEMO = "/6499/example/banner";
    static final String MANAGER_OWN = "/1234567/app/banner";

    private GoogleTestSupport() {
    }

    /** A zone whose waterfall tries the unit without inventory, then an empty unit, then the demo unit. */
    static String zone(String name, String tag, String own, String demo) throws Exception {
        JSONArray list = new JSONArray();
        // Weight 100 on index 0 makes the no-fill unit the pick; adv_price falls 3, 2, 1 down the
        // list, and order runs 1 to 3.
        String[] units = {own, "", demo};
        for (int i = 0; i < 3; i++) {
            list.put(new JSONObject().put("adtype", tag).put("adcode", units[i]).put("order", i + 1)
                    .put("adweight", i == 0 ? 100 : 0).put("adv_price", String.valueOf(3 - i))
                    .put("width", "320").put("height", "50").put("areaidx", "1"));
        }
        return new JSONObject().put(name, list).toString();
    }

    /** Runs the SDK's start-up against the stand-in server. */
    static void startUp(Activity activity) {
        // A one-slot array lets the callback lambda set a result it could not assign to a local;
        // null means no answer yet.
        Boolean[] result = {null};
        BidmadCommon.initializeSdk(activity, KEY, ok -> result[0] = ok);
        waitUntil(() -> result[0] != null);
        // A false result fails the test here, not later in some load that would fail with no clear
        // reason.
        if (!result[0]) throw new AssertionError("start-up failed");
    }

    /** The event logs posted for the network as "logType:param" (waits until one with the logType is in). */
    static List<String> logs(VendorServer server, String tag, String until) {
        // Waits up to 5000 ms for the logType given in until, then scans every request, earlier
        // ones included. Only POST bodies whose networkIdx equals tag are kept, in request order;
        // a load log with param fill becomes load:fill.
        server.awaitRequest(r -> r.json() != null && until.equals(r.json().optString("logType")), 5000);
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests()) {
            JSONObject body = "POST".equals(r.method) ? r.json() : null;
            if (body != null && tag.equals(body.optString("networkIdx"))) {
                out.add(body.optString("logType") + ":" + body.optString("param"));
            }
        }
        return out;
    }

    /** A listener of the given interface recording each call's name (a BMAdError as "name:code"). */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> events) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods such as toString and equals go to the events list, so the proxy can
            // be printed or compared without recording anything.
            if (method.getDeclaringClass() == Object.class) return method.invoke(events, args);
            // Only the first argument is checked, and args is null for methods with no parameters.
            // Example: onShowFailAd given a BMAdError of code 302 records onShowFailAd:302.
            events.add(method.getName() + (args != null && args[0] instanceof BMAdError
                    ? ":" + ((BMAdError) args[0]).getErrorcode() : ""));
            return null;
        });
    }

    /** The full-screen ad screen the last show started, brought up. */
    static ActivityController<AdActivity> adScreen() {
        // getNextStartedActivity removes the intent it returns, so each show's screen can be taken
        // only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        if (intent == null || !AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no ad screen started: " + intent);
        }
        // setup runs create, start and resume, so the Close button exists by the time close looks
        // for it.
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /** Closes the ad screen with its close button. */
    static void close(ActivityController<AdActivity> screen) {
        // Clicks first so the ad sees a user close, then winds the activity down through pause and
        // stop to destroy.
        find(screen.get().getWindow().getDecorView(), Button.class, "Close").performClick();
        screen.pause().stop().destroy();
    }

    /** The first view of the type under root (with the text, when one is given), or null. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        // A text match casts to TextView, so text is meaningful only for TextView types such as
        // Button. The search is depth-first, with children in index order.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
