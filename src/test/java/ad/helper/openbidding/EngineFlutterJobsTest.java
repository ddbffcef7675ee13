/*
 * Drives the Flutter plugin as a Dart app would. Each test resets the SDK's process-wide state,
 * builds an activity and attaches a fresh plugin to a FlutterHost. It then sends method calls on
 * named channels and checks both the replies and the calls the plugin sent back. The common
 * channel is the entry point: its init methods hand out the names of further channels, and
 * platform views are created through the host by view type and id. Ad tests start a VendorServer
 * with their zones before startUp, tearDown stops it, and waitUntil keeps the main looper running
 * while asynchronous answers arrive.
 */
package ad.helper.openbidding;

import static ad.helper.openbidding.EngineTestSupport.BANNER_UNIT;
import static ad.helper.openbidding.EngineTestSupport.INTERSTITIAL_UNIT;
import static ad.helper.openbidding.EngineTestSupport.KEY;
import static ad.helper.openbidding.EngineTestSupport.NATIVE_UNIT;
import static ad.helper.openbidding.EngineTestSupport.REWARD_UNIT;
import static ad.helper.openbidding.EngineTestSupport.freshProcess;
import static ad.helper.openbidding.EngineTestSupport.openScreen;
import static ad.helper.openbidding.EngineTestSupport.server;
import static ad.helper.openbidding.EngineTestSupport.tapAndClose;
import static ad.helper.openbidding.EngineTestSupport.testDeviceId;
import static ad.helper.openbidding.EngineTestSupport.waitUntil;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.AdViewModule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdActivity;
import com.google.android.ump.ConsentFormActivity;
import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.nativead.NativeAdModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.flutter.plugin.platform.PlatformView;
import stub.flutter.FlutterHost;
import stub.server.VendorServer;

/** Dart's side: the plugin attached by the Flutter host, method calls on its channels, its platform views. */
@RunWith(RobolectricTestRunner.class)
public class EngineFlutterJobsTest {
    /**
     * Every other channel in these tests is either named by one of this channel's init methods or
     * follows the widget naming pattern.
     */
    private static final String COMMON = "com.bidmad.sdk.common/Flutter";
    private Activity activity;
    /**
     * Replaced in each setUp, so invocations recorded in one test never show up in another test's
     * events.
     */
    private FlutterHost host;
    /**
     * Left null by the consent test, which starts no server; that is why tearDown checks it.
     */
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before engine() so the plugin attaches to a process with no SDK, instance-map or
        // native-callback state left from an earlier test.
        freshProcess();
        activity = EngineTestSupport.activity();
        host = engine();
    }

    /** A Flutter engine with the plugin attached to it and to the activity. */
    private FlutterHost engine() {
        FlutterHost engine = new FlutterHost();
        BidmadFlutterPlugin plugin = new BidmadFlutterPlugin();
        plugin.onAttachedToEngine(engine.binding(RuntimeEnvironment.getApplication()));
        // The lambda reads the activity field each time the plugin asks for it, so it yields the
        // activity built in setUp.
        plugin.onAttachedToActivity(() -> activity);
        return engine;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Calls a method as Dart does and returns the plugin's answer, which must be a success. */
    private Object ok(String channel, String method, Object arguments) {
        FlutterHost.Reply reply = host.call(channel, method, arguments);
        // A reply counts as success only if it was answered, was not marked not-implemented and
        // carries no error code; the method name in the message tells which call failed.
        assertTrue(method + " answered", reply.answered && !reply.notImplemented && reply.errorCode == null);
        return reply.value;
    }

    /** What the plugin invoked on a channel, as "method(arguments)". */
    private List<String> events(String channel) {
        List<String> out = new ArrayList<>();
        // Arguments become text by string concatenation, so a call with no arguments reads as
        // onLoadAd(null) and a Boolean reads as onInitialized(true).
        for (FlutterHost.Invocation i : host.invocations(channel)) out.add(i.method + "(" + i.arguments + ")");
        return out;
    }

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes alternating keys and values: args("key", "k1", "zoneId", "f-refined") gives a map
        // of two entries. An odd count runs past the array, and a repeated key keeps its last
        // value.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private void startUp() {
        // Starts the SDK with the shared app key and blocks until the plugin reports the result on
        // the common channel; every ad test needs this before any load.
        ok(COMMON, "initializeSdkWithCallback", args("appKey", KEY));
        waitUntil(() -> events(COMMON).contains("onInitialized(true)"));
    }

    private void watch() {
        // Lets show() issue its startActivity so openScreen finds the intent; the idle for the
        // reward's seconds then lets a reward reach completion before close is tapped.
        shadowOf(getMainLooper()).idle();
        ActivityController<AdActivity> screen = openScreen(AdActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        tapAndClose(screen, "close");
    }

    private static AdViewModule banner(View root) {
        // Depth-first search for the first AdViewModule in the tree; null means no banner is
        // attached there any more, which the removal checks rely on.
        if (root instanceof AdViewModule) return (AdViewModule) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdViewModule found = banner(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theCommonChannelStartsTheSdkKeepsSettingsAndOpensTheAdChannels() throws Exception {
        // No zones: this test only needs the auth request that the start-up makes.
        server = server();
        // These settings are made before the SDK starts, so the assertions below also show that
        // they survive the start-up.
        ok(COMMON, "setCUID", args("cuid", "user-7"));
        ok(COMMON, "setUseArea", true);
        ok(COMMON, "setGDPRSetting", true);
        startUp();

        assertEquals("user-7", AdOption.getInstance().getCuid());
        assertEquals(true, ok(COMMON, "getActivity", null));
        assertEquals(1, ok(COMMON, "getGDPRSetting", null));
        assertEquals(false, ok(COMMON, "isAdFree", null));
        // The start-up's auth check must carry the app key in its sid parameter; awaitRequest
        // waits up to 5000 ms for it.
        assertEquals(KEY, server.awaitRequest("GET", "bidmadAuthCheck", 5000).param("sid"));
        List<String> names = new ArrayList<>();
        for (String method : new String[] {"initInterstitialChannel", "initRewardChannel", "initBannerChannel"}) {
            String name = (String) ok(COMMON, method, null);
            // Each name must be new and share the prefix; a not-implemented reply to an unknown
            // method shows that a handler now answers on that channel.
            assertTrue(name, name.startsWith("com.bidmad.sdk/") && !names.contains(name));
            assertTrue(host.call(name, "unknown", null).notImplemented);
            names.add(name);
        }
        assertTrue(host.call(COMMON, "unknown", null).notImplemented);

        // Without a callback of its own, a start-up reports through the one stored before.
        ok(COMMON, "initializeSdk", args("appKey", KEY));
        // Two onInitialized(true) events: one from startUp and one from this call, which had no
        // callback of its own.
        waitUntil(() -> events(COMMON).stream().filter("onInitialized(true)"::equals).count() == 2);
        ok(COMMON, "setAdFreeEventListener", null);
        AdFrequency frequency = AdFrequency.getInstance(activity);
        // A 1500 ms ad-free window starts here, so isAdFree turns true at once, and the window's
        // end still falls well inside waitUntil's ten-second limit.
        frequency.setAdBlockTime(1500);
        frequency.start();
        assertEquals(true, ok(COMMON, "isAdFree", null));
        // Five events in all: the two start-up reports at indexes 0 and 1, then the three status
        // reports that subList(2, 5) checks in order.
        waitUntil(() -> events(COMMON).size() == 5);
        assertEquals(Arrays.asList("onAdStatus(false)", "onAdStatus(true)", "onAdStatus(false)"), events(COMMON).subList(2, 5));
    }

    @Test
    public void theConsentChannelRunsTheConsentFlow() throws Exception {
        // Needs no server or start-up; the consent channel's name comes back from this call.
        String channel = (String) ok(COMMON, "initGDPRforGoogle", null);
        ok(channel, "setListener", null);
        // The id must be derived the same way testDeviceId derives it, and isTestEurope is set,
        // for isConsentFormAvailable to answer true below.
        ok(channel, "setDebug", args("testDeviceId", testDeviceId(), "isTestEurope", true));
        ok(channel, "requestConsentInfoUpdate", null);
        // Each step waits for its own callback before the next, so loadForm never runs ahead of
        // the info update and showForm never runs ahead of the load.
        waitUntil(() -> events(channel).size() == 1);
        assertEquals(true, ok(channel, "isConsentFormAvailable", null));
        ok(channel, "loadForm", null);
        waitUntil(() -> events(channel).size() == 2);
        ok(channel, "showForm", null);
        // Idling lets showForm start the consent activity, which openScreen then builds and the
        // tap on the Consent button closes.
        shadowOf(getMainLooper()).idle();
        tapAndClose(openScreen(ConsentFormActivity.class), "Consent");

        assertEquals(Arrays.asList("onConsentInfoUpdateSuccess(null)", "onConsentFormLoadSuccess(null)",
                "onConsentFormDismissed(FormError Instance is Null)"), events(channel));
        assertEquals(3, ok(channel, "getConsentStatus", null));
        assertEquals(1, ok(COMMON, "getGDPRSetting", null));
    }

    @Test
    public void anInterstitialChannelLoadsShowsAndCloses() throws Exception {
        // One AdMob entry for the zone f-inter, filled with the interstitial unit.
        server = server("f-inter", INTERSTITIAL_UNIT);
        startUp();
        String channel = (String) ok(COMMON, "initInterstitialChannel", null);
        // The zone is bound with makeInterstitial before load; the channel keeps that ad for the
        // later isLoaded and show calls.
        ok(channel, "makeInterstitial", args("zoneId", "f-inter"));
        ok(channel, "load", null);
        waitUntil(() -> events(channel).size() == 1);
        assertEquals(true, ok(channel, "isLoaded", null));
        ok(channel, "show", null);
        watch();
        // Three events: the load, then the show and the close that watch() brings about.
        waitUntil(() -> events(channel).size() == 3);

        assertEquals(Arrays.asList("onLoadAd(null)", "onShowAd(null)", "onCloseAd(null)"), events(channel));
    }

    @Test
    public void aRewardChannelLoadsShowsCompletesAndCloses() throws Exception {
        server = server("f-reward", REWARD_UNIT);
        startUp();
        String channel = (String) ok(COMMON, "initRewardChannel", null);
        ok(channel, "makeReward", args("zoneId", "f-reward"));
        ok(channel, "load", null);
        waitUntil(() -> events(channel).size() == 1);
        assertEquals(true, ok(channel, "isLoaded", null));
        ok(channel, "show", null);
        watch();
        // Four events: completion is reported between show and close because watch() idles for the
        // reward's full time before tapping close.
        waitUntil(() -> events(channel).size() == 4);

        assertEquals(Arrays.asList("onLoadAd(null)", "onShowAd(null)", "onCompleteAd(null)", "onCloseAd(null)"),
                events(channel));
    }

    @Test
    public void aBannerChannelPlacesItsBannerOverTheScreenHidesAndRemovesIt() throws Exception {
        server = server("f-banner", BANNER_UNIT);
        startUp();
        String channel = (String) ok(COMMON, "initBannerChannel", null);
        ok(channel, "makeAdView", args("zoneId", "f-banner"));
        // y is given in dp. The banner's bottom margin becomes y times the display density, cast
        // to int, so 20 at a density of 1.5 gives 30 px.
        ok(channel, "load", args("y", 20));
        waitUntil(() -> events(channel).contains("onLoadAd(null)"));

        // The banner is placed in the activity's own window rather than in a Flutter view, so the
        // search starts at the decor view.
        AdViewModule banner = banner(activity.getWindow().getDecorView());
        assertTrue(banner.isShown());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals((int) (20 * activity.getResources().getDisplayMetrics().density), lp.bottomMargin);
        ok(channel, "hideBanner", null);
        // hideBanner keeps the view attached but hidden; only removeBanner detaches it.
        assertFalse(banner.isShown());
        ok(channel, "removeBanner", null);
        assertNull(banner.getParent());
    }

    @Test
    public void theBannerPlatformViewsShowTheirBannerAndRemoveIt() throws Exception {
        // Two zones: one for the plain widget and one for the refined widget.
        server = server("f-widget", BANNER_UNIT, "f-refined", BANNER_UNIT);
        startUp();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An engine of an earlier start of the app in this process registered the widgets in its own registry.
        FlutterHost earlier = engine();
        // The earlier engine's replies are not checked; only its registration matters here.
        earlier.call(COMMON, "initBannerWidget", null);
        earlier.call(COMMON, "initBannerRefinedChannel", null);

        ok(COMMON, "initBannerWidget", null);
        // View id 7 decides the widget's channel, which is named Widget_7 after it.
        PlatformView widget = host.createView("BidmadBannerWidget", activity, 7, args());
        content.addView(widget.getView());
        String channel = "com.bidmad.sdk.banner/Widget_7";
        ok(channel, "makeAdView", args("zoneId", "f-widget"));
        // loadWidget loads into the platform view itself, so the banner ends up inside
        // widget.getView() rather than in the activity's window.
        ok(channel, "loadWidget", null);
        waitUntil(() -> events(channel).contains("onLoadAd(null)"));
        assertTrue(banner(widget.getView()).isShown());
        ok(channel, "removeBanner", null);
        // After removal, no AdViewModule is left anywhere under the widget's view.
        assertNull(banner(widget.getView()));

        String controller = (String) ok(COMMON, "initBannerRefinedChannel", null);
        // The controller makes the ad view under key k1 before any view exists; the view created
        // with the same key then shows that banner.
        ok(controller, "makeAdView", args("key", "k1", "zoneId", "f-refined"));
        View refined = host.createView("BidmadBannerRefinedWidget", activity, 8, args("key", "k1")).getView();
        content.addView(refined);
        // Loading goes through the controller channel, and the load is reported there too.
        ok(controller, "load", null);
        waitUntil(() -> events(controller).contains("onLoadAd(null)"));
        assertTrue(banner(refined).isShown());
        ok(controller, "removeBanner", null);
        assertNull(banner(refined));
    }

    @Test
    public void theNativeAdPlatformViewShowsItsAdAndRemovesIt() throws Exception {
        server = server("f-native", NATIVE_UNIT);
        startUp();
        // The layout named last is the one later widgets use.
        ok(COMMON, "initNativeAdWidget", args("layoutName", "fragment_native_ad"));
        ok(COMMON, "initNativeAdWidget", args("layoutName", "native_large_ad"));
        // Created with null arguments; the layout was already chosen by the calls above.
        PlatformView view = host.createView("BidmadNativeAdWidget", activity, 9, null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view.getView());
        String channel = "com.bidmad.sdk.nativead/Widget_9";
        // Removing before anything was made must still answer with success.
        ok(channel, "removeWidget", null);
        ok(channel, "makeNativeAd", args("zoneId", "f-native"));
        ok(channel, "loadWidget", null);
        waitUntil(() -> !events(channel).isEmpty());

        assertEquals(Arrays.asList("onLoadAd(null)"), events(channel));
        ViewGroup container = view.getView().findViewById(R.id.native_ad_container);
        // The detail layout of the NativeAdModule in the container is the one named last.
        assertEquals(R.layout.native_large_ad, ((NativeAdModule) container.getChildAt(0)).getDetailLayoutID());
        assertTrue(container.getChildAt(0).isShown());
        ok(channel, "removeWidget", null);
        assertEquals(0, container.getChildCount());
    }
}
