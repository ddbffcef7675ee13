package com.prilatec.sdk.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.prilatec.sdk.CoreTestSupport.waitUntil;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.CoreTestSupport;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.adnet.AdScreenActivity;
import stub.server.VendorServer;

/** The network job tests' app: start-up against the stand-in server with one zone, its event log, the ad screens. */
public final class NetworkJobSupport {
    public static final String SITE = "a1b2c3d4-0000-4000-8000-00000000a007";
    public static final String ZONE = "a1b2c3d4-0000-4000-8000-00000000b007";

    private NetworkJobSupport() {
    }

    /** What an ad's listener heard, in order ("loadFail:111" for a failure with its code). */
    public static final class Events implements AdViewListener, InterstitialListener, RewardListener {
        public final List<String> heard = new ArrayList<>();

        @Override public void onLoadAd() { heard.add("load"); }
        @Override public void onLoadFailAd(BMAdError error) { heard.add("loadFail:" + error.getErrorcode()); }
        @Override public void onShowFailAd(BMAdError error) { heard.add("showFail:" + error.getErrorcode()); }
        @Override public void onClickAd() { heard.add("click"); }
        @Override public void onShowAd() { heard.add("show"); }
        @Override public void onCompleteAd() { heard.add("complete"); }
        @Override public void onSkipAd() { heard.add("skip"); }
        @Override public void onCloseAd() { heard.add("close"); }

        /** Waits until the events heard so far are these. */
        public void await(String... expected) {
            waitUntil(() -> heard.size() >= expected.length);
            org.junit.Assert.assertEquals(List.of(expected), heard);
        }
    }

    /** A waterfall entry of ZONE; entries run by price, highest first, the first one picked by its weight. */
    public static String entry(String network, String adcode, String pubid, double price, int weight) {
        return "{\"adtype\":\"" + network + "\",\"adcode\":\"" + adcode + "\",\"pubid\":\"" + pubid + "\",\"passback\":\"\","
                + "\"advidx\":\"\",\"areaidx\":\"" + ZONE + "\",\"adweight\":" + weight + ",\"order\":1,"
                + "\"width\":\"320\",\"height\":\"50\",\"adv_price\":\"" + price + "\"}";
    }

    /** Serves SITE and ZONE with the given entries. */
    public static VendorServer server(String... entries) throws Exception {
        return VendorServer.start("{\"sites\":{\"" + SITE + "\":{\"preload\":false,\"testtool\":false,\"arpm\":false,"
                + "\"areas\":[]}},\"zones\":{\"" + ZONE + "\":[" + String.join(",", entries) + "]}}");
    }

    /** An app's Activity after BidmadCommon.initializeSdk(activity, SITE), as a fresh process runs it. */
    public static Activity startUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreTestSupport.freshProcess();
        BidmadCommon.initializeSdk(activity, SITE);
        waitUntil(BaseAuthTask::getInitStatus);
        return activity;
    }

    /** The event log of ZONE as "order:logType", in the order the events reached the server. */
    public static List<String> logs(VendorServer server) {
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests("/sdk/log")) {
            JSONObject body = r.json();
            if (body != null && ZONE.equals(body.optString("areaIdx"))) {
                out.add(body.optInt("order") + ":" + body.optString("logType"));
            }
        }
        return out;
    }

    /** Waits until ZONE's event log holds all the expected events. */
    public static void awaitLogs(VendorServer server, String... expected) {
        List<String> wanted = List.of(expected);
        waitUntil(() -> logs(server).containsAll(wanted));
    }

    /**
     * Plays the full-screen ad the SDK just opened: shows it, lets it play to the end (or not), and closes it.
     * Returns the text it showed.
     */
    public static String playScreen(boolean toEnd) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad screen opened", intent);
        @SuppressWarnings("unchecked")
        Class<? extends AdScreenActivity> screen;
        try {
            screen = (Class<? extends AdScreenActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends AdScreenActivity> controller = Robolectric.buildActivity(screen, intent).setup();
        String shown = text(controller.get().getWindow().getDecorView());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(toEnd ? AdScreenActivity.PLAY_MILLIS : 1000));
        controller.get().getWindow().getDecorView().findViewWithTag("close").performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        return shown;
    }

    /** The text of the views under view. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
