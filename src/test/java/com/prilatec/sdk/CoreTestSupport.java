/*
 * Static helpers shared by the core and adapter tests. freshProcess returns the SDK's static state
 * to that of a just-started process. network and server write the JSON that a VendorServer serves.
 * logTypes reads back what the SDK posted, and waitUntil drives the main looper until asynchronous
 * work is done. setStatic and getStatic reach private static fields by reflection.
 */
package com.prilatec.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.defined.ADS;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stub.server.VendorServer;

/** Core tests' common ground: a fresh process state, the stand-in server's data, waiting. */
public final class CoreTestSupport {
    /**
     * The app key under which server() files the site.
     */
    public static final String KEY = "c0ffee00-1234-4abc-8def-0123456789ab";

    /** The SDK's process-wide state as a freshly started app has it. */
    public static void freshProcess() throws Exception {
        // Clears the init flag, the auth data, the registered adapter map and the preloaded ads.
        // Without this, one test's auth or preload would carry into the next.
        setStatic(BaseAuthTask.class, "isInit", false);
        setStatic(BidmadManager.class, "authData", null);
        Adapter.adaptedMap.clear();
        AdPrecedency.preloadedReward.clear();
        AdPrecedency.preloadedInterstitial.clear();
    }

    /** A zone network entry as the zone config serves it; null values are left out. */
    public static JSONObject network(String adcode, Integer weight, String price) throws Exception {
        // The defaults are the AD_ADFIT adtype, order 1, a 320x50 size and areaidx "1". Callers
        // can replace any of them with put, which overwrites the key.
        JSONObject o = new JSONObject().put("adtype", ADS.AD_ADFIT).put("adcode", adcode).put("order", 1)
                .put("width", "320").put("height", "50").put("areaidx", "1");
        // Leaving out adweight or adv_price is how tests serve a missing weight or price.
        if (weight != null) o.put("adweight", weight);
        if (price != null) o.put("adv_price", price);
        return o;
    }

    /** Server data: the app key's site with its auth flags, priority list and zones. */
    public static VendorServer server(boolean preload, String priority, String zones) throws Exception {
        // priority is raw JSON and is inserted unquoted, and zones is the JSON object text of the
        // zone map. preload comes from the argument, arpm is true and testtool is false.
        return VendorServer.start("{\"sites\":{\"" + KEY + "\":{\"preload\":" + preload + ",\"arpm\":true,"
                + "\"testtool\":false" + (priority == null ? "" : ",\"priority\":" + priority) + "}},"
                + "\"zones\":" + zones + "}");
    }

    /** The logTypes of the event logs posted so far. */
    public static List<String> logTypes(VendorServer server) {
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests()) {
            // Only POST bodies count as event logs, so other requests are skipped.
            JSONObject body = "POST".equals(r.method) ? r.json() : null;
            if (body != null) out.add(body.optString("logType"));
        }
        // Sorted, so tests compare the kinds of logs without depending on their arrival order.
        Collections.sort(out);
        return out;
    }

    /** Idles the main looper until the condition holds (at most 20 s). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 20 s limit is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 20 s");
            // Each round runs 20 ms of main-looper time for posted callbacks, then sleeps 20 ms of
            // real time so background threads can move on.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever is already due on the main looper once the condition holds, including when
        // it held from the start.
        shadowOf(getMainLooper()).idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
