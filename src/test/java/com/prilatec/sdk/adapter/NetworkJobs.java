/*
 * Helps adapter tests run an ad the way an app does. server and zone write the site and zone JSON
 * that a VendorServer serves, and startUp initialises the SDK and waits for its auth data. The ad
 * helpers load, show and close an ad while an Events object records its listener. A full-screen ad
 * appears either as a dialog, handled by screen and close, or as a started activity, handled by
 * openScreen and playScreen. finish resets auto reload and the default locale, which are
 * process-wide.
 */
package com.prilatec.sdk.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.getStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.initialize.testtool.BidmadManager;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.ad.FullScreenAdScreen;
import stub.adnet.AdScreenActivity;
import stub.server.VendorServer;

/**
 * The network adapters' jobs from an app's side: the stand-in server serves one site and the zones
 * a test writes, the SDK starts up as an app starts it, and the ad's listener is recorded.
 */
public final class NetworkJobs {
    /**
     * The site key that server() serves and startUp passes to initializeSdk.
     */
    public static final String SITE = "c0ffee08-0000-4000-8000-00000000a008";
    /** A zone whose event log logs() reads. */
    public static final String ZONE = "a1b2c3d4-0000-4000-8000-00000000b007";

    private NetworkJobs() {
    }

    /** What an ad's listener heard, in order ("loadFail:111" for a failure with its code). */
    public static class Events implements AdViewListener, InterstitialListener, RewardListener, NativeListener {
        /**
         * Listener calls may come from other threads, so the list is synchronized. has() also
         * locks it while iterating.
         */
        public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        @Override public void onLoadAd() { heard.add("load"); }
        @Override public void onLoadFailAd(BMAdError error) { heard.add("loadFail:" + error.getErrorcode()); }
        @Override public void onClickAd() { heard.add("click"); }
        @Override public void onShowAd() { heard.add("show"); }
        @Override public void onShowFailAd(BMAdError error) { heard.add("showFail:" + error.getErrorcode()); }
        @Override public void onCompleteAd() { heard.add("complete"); }
        @Override public void onCloseAd() { heard.add("close"); }
        @Override public void onSkipAd() { heard.add("skip"); }

        /** Whether it heard the event ("loadFail", "showFail": with any code). */
        public boolean has(String event) {
            synchronized (heard) {
                // Matches the exact event or the event followed by a code. So has("loadFail")
                // matches "loadFail:111", but has("load") does not.
                for (String e : heard) if (e.equals(event) || e.startsWith(event + ":")) return true;
            }
            return false;
        }

        /** Waits until the events heard so far are these. */
        public void await(String... expected) {
            // Waits only for the count, then compares the whole list. An extra or wrong event that
            // came early therefore fails at once instead of waiting.
            waitUntil(() -> heard.size() >= expected.length);
            assertEquals(List.of(expected), heard);
        }
    }

    /**
     * A zone whose waterfall is the given entries of one network, tried in the order given
     * (falling prices; the first holds the weight). Each entry is {adcode, pubid}.
     */
    public static String zone(String zone, String network, String size, String[]... entries) {
        // size is "WIDTHxHEIGHT", for example "320x50". Without an x, wh[1] does not exist.
        String[] wh = size.split("x");
        StringBuilder sb = new StringBuilder("\"" + zone + "\":[");
        // With three entries, the weights are 100, 0, 0, the orders are 1, 2, 3 and the prices are
        // "3.0", "2.0", "1.0", so price order matches the given order.
        for (int i = 0; i < entries.length; i++) {
            if (i > 0) sb.append(',');
            // JSONObject.quote escapes each code and adds its quotes. areaidx is set to the zone
            // name, which is how logs() picks out ZONE's logs.
            sb.append("{\"adtype\":\"").append(network).append("\",\"adcode\":").append(JSONObject.quote(entries[i][0]))
                    .append(",\"pubid\":").append(JSONObject.quote(entries[i][1]))
                    .append(",\"passback\":\"\",\"advidx\":\"\",\"areaidx\":\"").append(zone)
                    .append("\",\"adweight\":").append(i == 0 ? 100 : 0).append(",\"order\":").append(i + 1)
                    .append(",\"width\":\"").append(wh[0]).append("\",\"height\":\"").append(wh[1])
                    .append("\",\"adv_price\":\"").append(entries.length - i).append(".0\"}");
        }
        // The result is a single "zone":[...] member, not a whole object, and server() joins
        // several of them.
        return sb.append(']').toString();
    }

    /** Serves SITE with the given zones. */
    public static VendorServer server(String... zones) throws Exception {
        // preload, testtool and arpm are all off, and areas is empty.
        return VendorServer.start("{\"sites\":{\"" + SITE + "\":{\"preload\":false,\"testtool\":false,"
                + "\"arpm\":false,\"areas\":[]}},\"zones\":{" + String.join(",", zones) + "}}");
    }

    /** An app's Activity after BidmadCommon.initializeSdk(activity, SITE), as a fresh process runs it. */
    public static Activity startUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        freshProcess();
        // The auth data is set only after this call, so the wait below is what shows the SDK is
        // ready.
        BidmadCommon.initializeSdk(activity, SITE);
        waitUntil(() -> {
            try {
                return getStatic(BidmadManager.class, "authData") != null;
            } catch (Exception e) {
                // The lambda cannot throw getStatic's checked exception, so it is wrapped.
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    /** Stops the server and puts back what the tests changed for the whole process. */
    public static void finish(VendorServer server) {
        if (server != null) server.stop();
        // Both reload flags go back to true and the default locale to US, whatever they were
        // during the test.
        BidmadInterstitialAd.setAutoReload(true);
        BidmadRewardAd.setAutoReload(true);
        Locale.setDefault(Locale.US);
    }

    /** Waits until the server got the event log of one entry ("adcode/pubid" or "adcode") with that type. */
    public static void assertLogged(VendorServer server, String network, String param, String logType) {
        // awaitRequest gets 5000 as its limit. A null result fails with the network, param and
        // logType in the message.
        assertNotNull(network + " " + param + " " + logType, server.awaitRequest(r -> {
            // Only POSTs to a path containing /sdk/log are event logs.
            if (!"POST".equals(r.method) || !r.path.contains("/sdk/log")) return false;
            JSONObject log = r.json();
            return log != null && network.equals(log.optString("networkIdx")) && param.equals(log.optString("param"))
                    && logType.equals(log.optString("logType"));
        }, 5000));
    }

    /** The event log of ZONE as "order:logType", in the order the events reached the server. */
    public static List<String> logs(VendorServer server) {
        List<String> out = new ArrayList<>();
        for (VendorServer.Request r : server.requests("/sdk/log")) {
            JSONObject body = r.json();
            // Logs of other zones are skipped. Each kept log reads like "2:fail" for the second
            // entry's failure.
            if (body != null && ZONE.equals(body.optString("areaIdx"))) {
                out.add(body.optInt("order") + ":" + body.optString("logType"));
            }
        }
        return out;
    }

    /** Waits until ZONE's event log holds all the expected events. */
    public static void awaitLogs(VendorServer server, String... expected) {
        List<String> wanted = List.of(expected);
        // containsAll ignores order and extra logs, so logs that other entries post later do not
        // break the wait.
        waitUntil(() -> logs(server).containsAll(wanted));
    }

    /** Loads the zone's banner; returns its view once the listener heard the load. */
    public static View bannerLoaded(Activity activity, String zone) {
        BidmadBannerAd banner = new BidmadBannerAd(activity, zone);
        Events events = new Events();
        banner.setAdViewListener(events);
        banner.load();
        // A banner that never loads ends here, at waitUntil's 20 s timeout.
        waitUntil(() -> events.has("load"));
        return banner.getView();
    }

    /** Loads the zone's interstitial, shows it and closes its screen. */
    public static Events interstitialShownAndClosed(Activity activity, String zone) {
        // Turned off before loading, so that showing the ad starts no new load whose events would
        // mix into these.
        BidmadInterstitialAd.setAutoReload(false);
        BidmadInterstitialAd interstitial = new BidmadInterstitialAd(activity, zone);
        Events events = new Events();
        interstitial.setInterstitialListener(events);
        interstitial.load();
        waitUntil(() -> events.has("load"));
        interstitial.show();
        waitUntil(() -> events.has("show"));
        // The latest dialog shown is the ad's screen.
        close(screen());
        waitUntil(() -> events.has("close"));
        assertFalse(events.has("showFail"));
        return events;
    }

    /** Loads the zone's rewarded ad, shows it, lets it play to the end and closes its screen. */
    public static Events rewardWatchedToTheEnd(Activity activity, String zone) {
        BidmadRewardAd.setAutoReload(false);
        BidmadRewardAd reward = new BidmadRewardAd(activity, zone);
        Events events = new Events();
        reward.setRewardListener(events);
        reward.load();
        waitUntil(() -> events.has("load"));
        reward.show();
        waitUntil(() -> events.has("show"));
        Dialog screen = screen();
        // The screen is fetched before playing. The looper then runs PLAY_MILLIS of time so the ad
        // reaches its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FullScreenAdScreen.PLAY_MILLIS));
        close(screen);
        waitUntil(() -> events.has("close"));
        // complete must come before close, and the heard list is the failure message.
        assertTrue(events.heard.toString(), events.has("complete") && events.heard.indexOf("complete") < events.heard.indexOf("close"));
        assertFalse(events.has("skip") || events.has("showFail"));
        return events;
    }

    /** Whether the view or one below it shows the text (or has it as its description). */
    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Both visible text and content description count as matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return !found.isEmpty();
    }

    /** The full-screen ad on screen now. */
    public static Dialog screen() {
        // The most recently created dialog, or null if none was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no full-screen ad shown", dialog);
        return dialog;
    }

    /** Taps the full-screen ad's close button. */
    public static void close(Dialog dialog) {
        // The close button is found by its "close" tag, and idling afterwards runs what the click
        // posts.
        View close = dialog.getWindow().getDecorView().findViewWithTag("close");
        close.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Plays the full-screen ad the SDK just opened: shows it, lets it play to the end (or not), and closes it.
     * Returns the text it showed.
     */
    public static String playScreen(boolean toEnd) {
        ActivityController<? extends AdScreenActivity> controller = openScreen();
        // The text is read right after setup, before any play time has run.
        String shown = text(controller.get().getWindow().getDecorView());
        // With toEnd the ad plays PLAY_MILLIS of looper time; otherwise it plays only 1000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(toEnd ? AdScreenActivity.PLAY_MILLIS : 1000));
        controller.get().getWindow().getDecorView().findViewWithTag("close").performClick();
        // The close click must finish the activity.
        assertTrue(controller.get().isFinishing());
        // Robolectric does not drive a finishing activity's lifecycle, so pause, stop and destroy
        // are run by hand.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        return shown;
    }

    /** Opens (shows) the full-screen ad screen the SDK just started. */
    public static ActivityController<? extends AdScreenActivity> openScreen() {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no ad screen opened", intent);
        @SuppressWarnings("unchecked")
        Class<? extends AdScreenActivity> screen;
        try {
            // The started class is loaded by name and cast, so it must be an AdScreenActivity.
            screen = (Class<? extends AdScreenActivity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() runs create, start and resume with the started intent.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The text of the views under view. */
    public static String text(View view) {
        // A TextView, including any subclass such as a button, gives its own text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Child texts are joined depth-first with no separator, and any other view gives an empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
