/*
 * Sets up a new SDK process whose four Bidmad zones each route to one AppLovin-side network, and
 * gives the AppLovin and MAX tests shared helpers. The helpers load interstitial and reward ads
 * into an Events recorder, wait for the VendorServer's event-log posts, drive the main looper, and
 * open and close the full-screen AppLovinWebViewActivity that a show starts. startUp must run
 * first. It resets the static show flags, fills AppLovinService's zones, starts the server with
 * the zone config and waits for initializeSdk to report success. The waiting helpers mix real
 * sleeps with main-looper idling, because posted callbacks run only when the looper is idled.
 */
package com.prilatec.sdk.adapter.applovin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.applovin.sdk.AppLovinWebViewActivity;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.CoreTestSupport;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.reward.RewardModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.applovin.AppLovinService;
import stub.server.VendorServer;

/**
 * AppLovin and MAX tests' common ground: Bidmad zones "z-fill", "z-nofill", "z-fail" and "z-slow"
 * whose one network (AppLovin or MAX) asks the stand-in AppLovin service for zone (or ad unit)
 * "fill" (one creative), "empty" (no fill), an unknown one (failure) and "slow" (answers after 60 s).
 */
final class ApplovinTestSupport {
    /**
     * Written into every zone entry below as its adcode.
     */
    static final String SDK_KEY = "al-sdk-key-0123456789";
    /**
     * Delay in milliseconds before the "slow" zone answers. advancePastLateAnswers idles the
     * looper 1000 ms beyond it, which is 61000 ms in all.
     */
    static final long LATE = 60000;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ApplovinTestSupport() {
    }

    /** Starts the stand-in servers for the network's four zones and starts the SDK up. */
    static VendorServer startUp(Activity activity, String network) throws Exception {
        CoreTestSupport.freshProcess();
        // These static flags survive between tests in the same JVM, so a show left open by an
        // earlier test could otherwise make a new show be refused.
        CoreTestSupport.setStatic(InterstitialModule.class, "isShowing", false);
        CoreTestSupport.setStatic(RewardModule.class, "isShowing", false);
        // Only "fill", "empty" and "slow" get entries, so the zone name "unknown" used for z-fail
        // matches nothing.
        AppLovinService.clear();
        AppLovinService.putZone("fill", 0, "creative-1");
        AppLovinService.putZone("empty", 0);
        AppLovinService.putZone("slow", LATE, "creative-late");
        JSONObject zones = new JSONObject();
        // Each pair maps a Bidmad zone id to the AppLovin zone its single network entry asks for.
        // Because every array holds one entry, that network is the zone's whole waterfall.
        for (String[] z : new String[][] {{"z-fill", "fill"}, {"z-nofill", "empty"}, {"z-fail", "unknown"}, {"z-slow", "slow"}}) {
            zones.put(z[0], new JSONArray().put(new JSONObject().put("adtype", network).put("adcode", SDK_KEY)
                    .put("pubid", z[1]).put("order", 1).put("adweight", 100).put("width", "320").put("height", "50")
                    .put("areaidx", z[0]).put("adv_price", "1.0")));
        }
        // The site is keyed by CoreTestSupport.KEY with preload, arpm and testtool all false. The
        // zones object is spliced in through its toString form.
        VendorServer server = VendorServer.start("{\"sites\":{\"" + CoreTestSupport.KEY + "\":{\"preload\":false,"
                + "\"arpm\":false,\"testtool\":false}},\"zones\":" + zones + "}");
        // A first screen and a drawn button, so that the shows' screens come up within the adapters'
        // 3 s (real-time) show timers.
        Robolectric.buildActivity(AppLovinWebViewActivity.class).setup().destroy();
        Button button = new Button(activity);
        button.setText("X");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        // Idling lets the added button attach and lay out before it is drawn onto an off-screen
        // 100x100 bitmap and removed again.
        shadowOf(getMainLooper()).idle();
        button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(button);
        // A one-slot array lets the callback lambda store the result. Null means nothing has been
        // reported yet, so the wait polls for up to 10 s, and the assert then requires true rather
        // than just any answer.
        Boolean[] ok = {null};
        BidmadCommon.initializeSdk(activity, CoreTestSupport.KEY, result -> ok[0] = result);
        waitUntil(() -> ok[0] != null, 10000);
        assertTrue(ok[0]);
        return server;
    }

    /** An interstitial of the zone, loading, and the events it reports. */
    static Events interstitial(Activity activity, String zone) {
        Events events = new Events();
        // The listener is set before load so that the load result is recorded. Only the Events
        // object is returned, so the caller observes the ad through its list.
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, zone);
        ad.setInterstitialListener(events);
        ad.load();
        return events;
    }

    /** A reward ad of the zone, loading, and the events it reports. */
    static Events reward(Activity activity, String zone) {
        Events events = new Events();
        // The same pattern as for interstitials: the listener is attached first, then load starts.
        BidmadRewardAd ad = new BidmadRewardAd(activity, zone);
        ad.setRewardListener(events);
        ad.load();
        return events;
    }

    /** Waits for the event log of that type about that AppLovin zone (the log's param ends with it). */
    static void awaitLog(VendorServer server, String logType, String alZone) {
        // Polls the server for up to 5 s for a request whose JSON logType matches and whose param
        // ends with "/" plus the zone. On failure, the message lists the types already seen for
        // that zone, in order.
        assertNotNull(logType + " log for " + alZone + " in " + logTypes(server, alZone),
                server.awaitRequest(r -> r.json() != null && logType.equals(r.json().optString("logType"))
                        && r.json().optString("param").endsWith("/" + alZone), 5000));
    }

    /** The logTypes posted so far about that AppLovin zone, in order. */
    static List<String> logTypes(VendorServer server, String alZone) {
        // Only POST bodies count. Other methods, and requests without a JSON body, are skipped.
        // Matching uses the param suffix "/" plus the zone, so "empty" matches a param ending in
        // "/empty".
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests()) {
            JSONObject body = "POST".equals(r.method) ? r.json() : null;
            if (body != null && body.optString("param").endsWith("/" + alZone)) out.add(body.optString("logType"));
        }
        return out;
    }

    /** Idles the main looper (its clock advancing with real time) until the condition holds. */
    static void waitUntil(BooleanSupplier condition, long millis) {
        // Each round advances the looper clock 20 ms and sleeps 20 ms of real time, so posted
        // delays and wall-clock timers move forward together. The deadline is checked only when
        // the condition is still false, so a condition already true returns after a single final
        // idle. With 5000 ms, that gives at most about 250 rounds.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + millis + " ms");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt turns into an unchecked exception that ends the test instead of
                // being swallowed.
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything that was posted just as the condition became true.
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the stand-in service's late answers arrive (main-looper clock advanced past them). */
    static void advancePastLateAnswers() {
        // Advances looper time by LATE plus 1000, that is 61000 ms, past the 60000 ms the slow
        // zone waits, so any late answer gets delivered here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(LATE + 1000));
    }

    /** The AppLovin full-screen screen the last show started, created and resumed. */
    static ActivityController<AppLovinWebViewActivity> startedScreen() {
        // Idling first lets the pending startActivity be recorded before it is taken.
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a second call sees only a later start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The failure message is the class actually started, which shows what screen came up
        // instead.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(AppLovinWebViewActivity.class.getName()));
        // The screen is built from the started intent so that it receives the show's extras, and
        // it is taken through create to resume.
        ActivityController<AppLovinWebViewActivity> screen = Robolectric.buildActivity(AppLovinWebViewActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Taps the screen's close button and lets it finish. */
    static void close(ActivityController<AppLovinWebViewActivity> screen) {
        // The close button is found by its "close" tag in the decor view. After the click, the
        // screen must be finishing. The lifecycle is then driven to destroy by hand, because
        // Robolectric does not run those steps on finish by itself.
        screen.get().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Loads "z-nofill", "z-fail" and "z-slow" at once: the first two end the waterfall (111) logged as
     * nofill and fail respectively; the slow one fails by the adapter's 10 s timeout, logged as fail,
     * and its late ad, arriving after, is dropped.
     */
    static void noFillFailureAndTimeout(VendorServer server, Function<String, Events> load) {
        // All three loads start before any waiting, so they run side by side.
        Events nofill = load.apply("z-nofill");
        Events fail = load.apply("z-fail");
        Events slow = load.apply("z-slow");
        // The no-fill and failure zones must answer within 5 s, long before the slow zone's
        // timeout.
        waitUntil(() -> !nofill.list.isEmpty() && !fail.list.isEmpty(), 5000);
        assertEquals(Arrays.asList("fail:111"), nofill.list);
        assertEquals(Arrays.asList("fail:111"), fail.list);
        awaitLog(server, "nofill", "empty");
        awaitLog(server, "fail", "unknown");
        // Cross-checks that no-fill is never logged as fail and failure is never logged as nofill.
        assertFalse(logTypes(server, "empty").contains("fail"));
        assertFalse(logTypes(server, "unknown").contains("nofill"));
        // At this point the slow zone must still be silent.
        assertTrue(slow.list.isEmpty());

        // Allows up to 15 s for the slow zone's timeout to report.
        waitUntil(() -> !slow.list.isEmpty(), 15000);
        assertEquals(Arrays.asList("fail:111"), slow.list);
        awaitLog(server, "fail", "slow");
        // After the late answer has had time to arrive, the list must still hold only the timeout
        // failure, and no load log may exist for "slow".
        advancePastLateAnswers();
        assertEquals(Arrays.asList("fail:111"), slow.list);
        assertFalse(logTypes(server, "slow").contains("load"));
    }

    /**
     * Depth-first pre-order search. It returns the view itself if it is of that type, otherwise
     * the first match among its descendants in child order, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Records what an ad's listener hears: "load", "fail:<code>", "show", "click", "complete", "skip", "close"... */
    static class Events implements AdViewListener, InterstitialListener, RewardListener {
        /**
         * Holds one entry per callback, in arrival order. Tests compare it to whole expected
         * lists.
         */
        final List<String> list = new ArrayList<>();
        @Override public void onLoadAd() { list.add("load"); }
        /**
         * Load failures and show failures get different prefixes, so the two can be told apart.
         */
        @Override public void onLoadFailAd(BMAdError e) { list.add("fail:" + e.getErrorcode()); }
        @Override public void onClickAd() { list.add("click"); }
        @Override public void onShowAd() { list.add("show"); }
        @Override public void onShowFailAd(BMAdError e) { list.add("showfail:" + e.getErrorcode()); }
        @Override public void onCompleteAd() { list.add("complete"); }
        @Override public void onCloseAd() { list.add("close"); }
        @Override public void onSkipAd() { list.add("skip"); }
    }
}
