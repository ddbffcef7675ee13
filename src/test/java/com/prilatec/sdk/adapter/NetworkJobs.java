package com.prilatec.sdk.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.testtool.BidmadManager;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.ad.FullScreenAdScreen;
import stub.server.VendorServer;

/**
 * The network adapters' jobs from an app's side: the stand-in server serves one site and the zones
 * a test writes, the SDK starts up as an app starts it, and the ad's listener is recorded.
 */
public final class NetworkJobs {
    public static final String SITE = "c0ffee08-0000-4000-8000-00000000a008";

    private NetworkJobs() {
    }

    /** What an ad's listener heard, in order. */
    public static class Heard implements AdViewListener, InterstitialListener, RewardListener, NativeListener {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onLoadAd() { events.add("load"); }
        @Override public void onLoadFailAd(BMAdError error) { events.add("loadFail"); }
        @Override public void onClickAd() { events.add("click"); }
        @Override public void onShowAd() { events.add("show"); }
        @Override public void onShowFailAd(BMAdError error) { events.add("showFail"); }
        @Override public void onCompleteAd() { events.add("complete"); }
        @Override public void onCloseAd() { events.add("close"); }
        @Override public void onSkipAd() { events.add("skip"); }

        public boolean has(String event) {
            return events.contains(event);
        }
    }

    /**
     * A zone whose waterfall is the given entries of one network, tried in the order given
     * (falling prices; the first holds the weight). Each entry is {adcode, pubid}.
     */
    public static String zone(String zone, String network, String size, String[]... entries) {
        String[] wh = size.split("x");
        StringBuilder sb = new StringBuilder("\"" + zone + "\":[");
        for (int i = 0; i < entries.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"adtype\":\"").append(network).append("\",\"adcode\":").append(JSONObject.quote(entries[i][0]))
                    .append(",\"pubid\":").append(JSONObject.quote(entries[i][1]))
                    .append(",\"passback\":\"\",\"advidx\":\"\",\"areaidx\":\"").append(zone)
                    .append("\",\"adweight\":").append(i == 0 ? 100 : 0).append(",\"order\":").append(i + 1)
                    .append(",\"width\":\"").append(wh[0]).append("\",\"height\":\"").append(wh[1])
                    .append("\",\"adv_price\":\"").append(entries.length - i).append(".0\"}");
        }
        return sb.append(']').toString();
    }

    /** Serves the site with the given zones, starts the SDK in a new activity and returns it. */
    public static Activity startUp(VendorServer[] server, String... zones) throws Exception {
        server[0] = VendorServer.start("{\"sites\":{\"" + SITE + "\":{\"preload\":false,\"testtool\":false,"
                + "\"arpm\":false,\"areas\":[]}},\"zones\":{" + String.join(",", zones) + "}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        setStatic(BaseAuthTask.class, "isInit", false);
        setStatic(BidmadManager.class, "authData", null);
        BidmadCommon.initializeSdk(activity, SITE);
        waitUntil(() -> getStatic(BidmadManager.class, "authData") != null);
        return activity;
    }

    /** Stops the server and puts back what the tests changed for the whole process. */
    public static void finish(VendorServer[] server) {
        if (server[0] != null) server[0].stop();
        BidmadInterstitialAd.setAutoReload(true);
        BidmadRewardAd.setAutoReload(true);
        Locale.setDefault(Locale.US);
    }

    /** Waits until the server got the event log of one entry ("adcode/pubid" or "adcode") with that type. */
    public static void assertLogged(VendorServer server, String network, String param, String logType) {
        assertNotNull(network + " " + param + " " + logType, server.awaitRequest(r -> {
            if (!"POST".equals(r.method) || !r.path.contains("/sdk/log")) return false;
            JSONObject log = r.json();
            return log != null && network.equals(log.optString("networkIdx")) && param.equals(log.optString("param"))
                    && logType.equals(log.optString("logType"));
        }, 5000));
    }

    /** Idles the main looper until the condition holds (at most 5 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 5 s");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Loads the zone's banner; returns its view once the listener heard the load. */
    public static View bannerLoaded(Activity activity, String zone) {
        BidmadBannerAd banner = new BidmadBannerAd(activity, zone);
        Heard heard = new Heard();
        banner.setAdViewListener(heard);
        banner.load();
        waitUntil(() -> heard.has("load"));
        return banner.getView();
    }

    /** Loads the zone's interstitial, shows it and closes its screen. */
    public static Heard interstitialShownAndClosed(Activity activity, String zone) {
        BidmadInterstitialAd.setAutoReload(false);
        BidmadInterstitialAd interstitial = new BidmadInterstitialAd(activity, zone);
        Heard heard = new Heard();
        interstitial.setInterstitialListener(heard);
        interstitial.load();
        waitUntil(() -> heard.has("load"));
        interstitial.show();
        waitUntil(() -> heard.has("show"));
        close(screen());
        waitUntil(() -> heard.has("close"));
        assertFalse(heard.has("showFail"));
        return heard;
    }

    /** Loads the zone's rewarded ad, shows it, lets it play to the end and closes its screen. */
    public static Heard rewardWatchedToTheEnd(Activity activity, String zone) {
        BidmadRewardAd.setAutoReload(false);
        BidmadRewardAd reward = new BidmadRewardAd(activity, zone);
        Heard heard = new Heard();
        reward.setRewardListener(heard);
        reward.load();
        waitUntil(() -> heard.has("load"));
        reward.show();
        waitUntil(() -> heard.has("show"));
        Dialog screen = screen();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FullScreenAdScreen.PLAY_MILLIS));
        close(screen);
        waitUntil(() -> heard.has("close"));
        assertTrue(heard.events.toString(), heard.has("complete") && heard.events.indexOf("complete") < heard.events.indexOf("close"));
        assertFalse(heard.has("skip") || heard.has("showFail"));
        return heard;
    }

    /** Whether the view or one below it shows the text (or has it as its description). */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !found.isEmpty();
    }

    /** The full-screen ad on screen now. */
    public static Dialog screen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no full-screen ad shown", dialog);
        return dialog;
    }

    /** Taps the full-screen ad's close button. */
    public static void close(Dialog dialog) {
        View close = dialog.getWindow().getDecorView().findViewWithTag("close");
        close.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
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
