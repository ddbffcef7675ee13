/*
 * Checks the rules underneath the Coupang formats. The interstitial and reward screens are built
 * directly from an intent carrying one or two products, and their badges must survive a restart
 * while their report link or dialog carries the product addresses. Adcodes without a usable sub id
 * must fail the load with 111 and be logged as nofill, never as fail. The AdFreeInformation and
 * AdFrequency ad-free window is tested for listener removal, an end time that a second tap doesn't
 * extend, and release after a restart. The window tests null out both static singletons so that
 * state from earlier tests isn't reused.
 */
package com.prilatec.sdk.adapter.coupang;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.logTypes;
import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.ADCODE;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.b64;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.freshPicasso;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.product;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.reportIcon;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.server;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.AdFreeInformation;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.nativead.BidmadNativeAd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapter.coupang.view.CoupangReportDialog;
import com.prilatec.sdk.adapter.coupang.view.InterstitialCoupangActivity;
import com.prilatec.sdk.adapter.coupang.view.RewardCoupangActivity;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.userinfo.SPUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import stub.server.VendorServer;

/** The rules the Coupang jobs rest on: product count and report link, failure mapping, the ad-free window. */
@RunWith(RobolectricTestRunner.class)
public class CoupangRulesTest {

    /**
     * Each test creates its own server, and the field may stay null.
     */
    private VendorServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void bothScreensShowOneProductOrTwoAndTheReportCarriesTheProductLinks() throws Exception {
        freshPicasso();
        Application app = RuntimeEnvironment.getApplication();
        // Report base per screen index, used for the single-product link. The two-product dialog
        // link is expected on the first base for both screens.
        String[] reportPages = {"https://report-cdn.example", "https://reports.example"};
        List<Class<? extends Activity>> screens = new ArrayList<>();
        screens.add(InterstitialCoupangActivity.class);
        screens.add(RewardCoupangActivity.class);
        // Two screens times one or two products gives four runs, each with its own screen.
        for (int s = 0; s < 2; s++) {
            for (int count = 1; count <= 2; count++) {
                JSONArray products = new JSONArray().put(product(1));
                if (count == 2) products.put(product(2));
                // The screen is built straight from an intent that carries the products as a JSON
                // array string, with no ad loaded through the SDK.
                Intent intent = new Intent(app, screens.get(s)).putExtra("coupangAdData", products.toString())
                        .putExtra("listener_key", "none");
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens.get(s), intent).setup();
                Activity screen = controller.get();
                String name = screens.get(s).getSimpleName() + " with " + count;

                // A valid product list must not make the screen finish on start.
                assertFalse(name, screen.isFinishing());
                // Leaving and coming back adds no second set of badges (nor impressions).
                ViewGroup container = screen.findViewById(R.id.adopcoupang_ad_container);
                // The child count is taken before a full pause, stop, restart, start and resume
                // cycle, and must be the same afterwards.
                int children = container.getChildCount();
                controller.pause().stop().restart().start().resume();
                assertEquals(name, children, container.getChildCount());
                // The second product's layout is visible only when two products were passed, and
                // gone otherwise.
                assertEquals(name, count == 2 ? View.VISIBLE : View.GONE,
                        screen.findViewById(R.id.adopcoupang_ad_image_layout_2).getVisibility());
                reportIcon(screen.findViewById(R.id.adopcoupang_ad_container)).performClick();
                // With one product, the report icon opens the report page directly. With two, it
                // opens a dialog in which the user picks products.
                if (count == 1) {
                    assertEquals(name, reportPages[s] + "/app-report/index.html?product1=" + b64("https://shop.example/p1"),
                            shadowOf(app).getNextStartedActivity().getDataString());
                } else {
                    CoupangReportDialog dialog = (CoupangReportDialog) ShadowDialog.getLatestDialog();
                    assertTrue(name, dialog.isShowing());
                    // The "move to url" action stays unclickable until a checkbox is checked.
                    assertFalse(name, dialog.findViewById(R.id.tv_report_dialog_move_to_url).isClickable());
                    ((CheckBox) dialog.findViewById(R.id.cb_report_dialog_two)).setChecked(true);
                    ((CheckBox) dialog.findViewById(R.id.cb_report_dialog_one)).setChecked(true);
                    // The boxes were checked in the order two then one, yet the address lists
                    // product1 first, so the order follows the products, not the taps. After
                    // moving, the dialog must be dismissed.
                    dialog.findViewById(R.id.tv_report_dialog_move_to_url).performClick();
                    assertEquals(name, "https://report-cdn.example/app-report/index.html?product1="
                            + b64("https://shop.example/p1") + "&product2=" + b64("https://shop.example/p2"),
                            shadowOf(app).getNextStartedActivity().getDataString());
                    assertFalse(dialog.isShowing());
                }
                // Each screen is destroyed before the next run builds a new one.
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void anUnknownSubIdOrACodeWithoutOneIsLoggedAsNoFill() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each adcode gets a new server and startup, and the adcode is used as the assertion
        // message so that a failure names its case.
        for (String adcode : new String[] {"0|sub-unknown|0|5", "no-sub-id"}) {
            server = server(adcode, 2);
            startUp(activity);
            List<String> events = new ArrayList<>();
            BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "zone-c");
            ad.setInterstitialListener(new InterstitialListener() {
                @Override public void onLoadAd() { events.add("load"); }
                @Override public void onShowAd() { events.add("show"); }
                @Override public void onCloseAd() { events.add("close"); }
                @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
                @Override public void onShowFailAd(BMAdError e) { events.add("showfail:" + e.getErrorcode()); }
            });

            ad.load();
            waitUntil(() -> !events.isEmpty());

            // The load must fail with 111, the server must receive a nofill log within 5 s, and no
            // fail log may be posted.
            assertEquals(adcode, Collections.singletonList("fail:111"), events);
            assertTrue(adcode, server.awaitRequest(r -> r.json() != null
                    && "nofill".equals(r.json().optString("logType")), 5000) != null);
            assertFalse(adcode, logTypes(server).contains("fail"));
        }
    }

    @Test
    public void anAdFreeListenerRemovedWithNullHearsNoLaterChange() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nulling both singletons makes getInstance build fresh objects with no listener or window
        // from earlier tests.
        setStatic(AdFrequency.class, "instance", null);
        setStatic(AdFreeInformation.class, "adFreeInformation", null);
        List<Boolean> changes = Collections.synchronizedList(new ArrayList<>());
        // Setting a listener reports the current status once. Passing null must then stop all
        // further reports.
        AdFreeInformation.getInstance(activity).setOnAdFreeListener(changes::add);
        AdFreeInformation.getInstance(activity).setOnAdFreeListener(null);

        AdFrequency frequency = AdFrequency.getInstance(activity);
        // A 1500 ms window starts, and the status must read blocked at once.
        frequency.setAdBlockTime(1500);
        frequency.start();
        assertEquals(AdFreeInformation.STATUS_AD_BLOCK, AdFreeInformation.getInstance(activity).getAdFreeStatus());
        // Waits for the window to end, which must reach the listener that was removed.
        waitUntil(() -> frequency.getFrequencyStatus() == AdFreeInformation.STATUS_AD_SHOWABLE);

        // Only the status reported when the listener was set.
        assertEquals(Collections.singletonList(false), changes);
    }

    /** AdFrequency reads the Robolectric clock here, so the window's end comes without a real wait. */
    @Test
    @Config(instrumentedPackages = "com.prilatec.sdk.AdFrequency")
    public void aNativeTapBlocksAdsForTheCodesMinutesWithoutExtendingAndARestartAfterTheEndFreesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the number 1, so the native ad shows one product.
        server = server(ADCODE, 1);
        startUp(activity);
        List<Boolean> changes = Collections.synchronizedList(new ArrayList<>());
        // The listener is added before the tap, so it hears both the initial status and the block.
        AdFreeInformation.getInstance(activity).setOnAdFreeListener(changes::add);
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-c");
        List<String> events = new ArrayList<>();
        nativeAd.setNativeListener(new NativeListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
        });
        nativeAd.setViewForInteraction(ad.helper.openbidding.R.layout.native_large_ad, ad.helper.openbidding.R.id.mediaView,
                ad.helper.openbidding.R.id.img_icon, ad.helper.openbidding.R.id.txt_body,
                ad.helper.openbidding.R.id.txt_title, ad.helper.openbidding.R.id.adCallToActionButton);
        nativeAd.load();
        waitUntil(() -> !events.isEmpty());
        View inner = ((NativeAdModule) nativeAd.getNativeLayout()).getNativeAdInnerContainer();
        SPUtil prefs = new SPUtil(activity);

        // The tap must start a window lasting five minutes, 300000 ms, from the Robolectric clock.
        // Its end time is saved under BidmadADFrequencyEndTime.
        inner.performClick();
        long end = ShadowSystem.currentTimeMillis() + 5 * 60 * 1000;
        assertEquals(AdFreeInformation.STATUS_AD_BLOCK, AdFreeInformation.getInstance(activity).getAdFreeStatus());
        assertEquals(end, prefs.getData("BidmadADFrequencyEndTime", -1L));
        // The first report is the status when the listener was set, and the latest is the block.
        assertEquals(false, changes.get(0));
        assertEquals(true, changes.get(changes.size() - 1));

        // A second tap two minutes in must leave the saved end time unchanged.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        inner.performClick();
        assertEquals(end, prefs.getData("BidmadADFrequencyEndTime", -1L));

        // The app starts again after the window's end: the saved window is read and found over.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3).plusSeconds(1));
        // Dropping both singletons stands for a restart. The new instances must read the saved
        // end, find it passed, and report showable to a newly set listener.
        setStatic(AdFrequency.class, "instance", null);
        setStatic(AdFreeInformation.class, "adFreeInformation", null);
        changes.clear();
        AdFreeInformation.getInstance(activity).setOnAdFreeListener(changes::add);
        waitUntil(() -> !changes.isEmpty() && !changes.get(changes.size() - 1));
        assertEquals(AdFreeInformation.STATUS_AD_SHOWABLE, AdFreeInformation.getInstance(activity).getAdFreeStatus());
    }
}
