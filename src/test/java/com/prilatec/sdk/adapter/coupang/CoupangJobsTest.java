/*
 * Runs the four Coupang formats end to end through the app-facing Bidmad ad classes against a
 * VendorServer. Each test creates the server with an adcode and a number (2 where both products
 * are checked, 1 for native), starts the SDK, and attaches a listener that appends event names to
 * the shared list. It then loads the ad and checks the rendered views, the /ad and /imp requests,
 * the intents started by clicks and report taps, and the exact order of events. setUp clears the
 * interstitial and reward modules' static isShowing flags, and tearDown stops the server.
 */
package com.prilatec.sdk.adapter.coupang;

import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.ADCODE;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.b64;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.reportIcon;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.server;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.startUp;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.AdFreeInformation;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.nativead.BidmadNativeAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adapter.coupang.view.InterstitialCoupangActivity;
import com.prilatec.sdk.adapter.coupang.view.RewardCoupangActivity;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** The Coupang jobs from the app's ad classes: banner, interstitial, reward and native, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoupangJobsTest {

    /**
     * JUnit creates a new test instance for every test, so this list starts empty each time. Every
     * assertion compares it to a full expected sequence.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // A plain Activity set up through resume, which hosts the ad views and is passed to the
        // SDK.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static flags outlive a test within the JVM, and a leftover true could make this test's
        // shows be refused.
        setStatic(com.prilatec.sdk.interstitial.InterstitialModule.class, "isShowing", false);
        setStatic(com.prilatec.sdk.reward.RewardModule.class, "isShowing", false);
    }

    @After
    public void tearDown() {
        // The server stays null if a test fails before creating it.
        if (server != null) server.stop();
    }

    /**
     * True only once an image has been set as a BitmapDrawable. No drawable, or any other drawable
     * type, gives false, so waiting on it waits for the image load to finish.
     */
    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aBannerShowsTheFirstProductAndReportsItsClick() throws Exception {
        server = server(ADCODE, 2);
        startUp(activity);
        BidmadBannerAd banner = new BidmadBannerAd(activity, "zone-c");
        banner.setAdViewListener(new AdViewListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());

        banner.load();
        // Waits for the first callback of any kind, then requires that it is a load and not a
        // failure.
        waitUntil(() -> !events.isEmpty());
        TextView title = banner.getView().findViewById(R.id.tv_title);
        assertEquals(Arrays.asList("load"), events);
        assertTrue(title.isShown());
        assertEquals("Product 1", title.getText().toString());
        // The price is shown with the won suffix, for example 1000 becomes "1000원".
        assertEquals("1000원", ((TextView) banner.getView().findViewById(R.id.tv_price)).getText().toString());
        assertTrue(hasBitmap(banner.getView().findViewById(R.id.iv_main_image)));
        // An impression request to /imp must reach the server once the product is shown.
        assertNotNull(server.awaitRequest(r -> r.path.equals("/imp"), 5000));

        ((View) title.getParent().getParent()).performClick();
        assertEquals(Arrays.asList("load", "click"), events);
        assertEquals("https://ad-api.example/click?n=1&url=https://shop.example/p1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The report icon opens the report page with product1 set to the Base64 form of the
        // product address, as built by b64.
        reportIcon(banner.getView()).performClick();
        assertEquals("https://cdn.example/app-report/index.html?product1=" + b64("https://shop.example/p1"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        banner.onPause();
    }

    @Test
    public void anInterstitialLoadsShowsBothProductsRefusesASecondShowAndCloses() throws Exception {
        server = server(ADCODE, 2);
        startUp(activity);
        BidmadInterstitialAd ad = new BidmadInterstitialAd(activity, "zone-c");
        ad.setInterstitialListener(new InterstitialListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onShowFailAd(BMAdError e) { events.add("showfail:" + e.getErrorcode()); }
        });

        ad.load();
        // The first /ad request must carry subId "sub-1".
        waitUntil(() -> events.contains("load"));
        assertEquals("sub-1", server.requests("/ad").get(0).param("subId"));
        ad.show();
        // Returns the controller of the Coupang interstitial screen that the show started.
        ActivityController<InterstitialCoupangActivity> screen = started(InterstitialCoupangActivity.class);
        InterstitialCoupangActivity shown = screen.get();
        ImageView one = shown.findViewById(R.id.adopcoupang_ad_image_1);
        ImageView two = shown.findViewById(R.id.adopcoupang_ad_image_2);
        // Both product images load asynchronously, so the test waits until each has a bitmap
        // before checking the second product's layout.
        waitUntil(() -> hasBitmap(one) && hasBitmap(two));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.adopcoupang_ad_image_layout_2).getVisibility());
        // An /imp request with p equal to "2" must arrive.
        assertTrue(server.awaitRequest(r -> r.path.equals("/imp") && "2".equals(r.param("p")), 5000) != null);

        // The show reloads by itself; a show of that ad while the first one is on screen is refused.
        waitUntil(() -> events.size() == 3);
        // The fourth event must be the refused show. No new screen may be started by this refused
        // show.
        ad.show();
        waitUntil(() -> events.size() == 4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Tapping close finishes the screen. The lifecycle is then driven by hand, and the close
        // event must come last, after the earlier refusal with code 302.
        shown.findViewById(R.id.adopcoupang_ad_close).performClick();
        assertTrue(shown.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("load", "show", "load", "showfail:302", "close"), events);
    }

    @Test
    public void aRewardIsGrantedOnlyAfterAProductTapAndTheScreenCloses() throws Exception {
        server = server(ADCODE, 2);
        startUp(activity);
        BidmadRewardAd ad = new BidmadRewardAd(activity, "zone-c");
        ad.setRewardListener(new RewardListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
            @Override public void onShowAd() { events.add("show"); }
            @Override public void onShowFailAd(BMAdError e) { events.add("showfail:" + e.getErrorcode()); }
            @Override public void onCompleteAd() { events.add("complete"); }
            @Override public void onCloseAd() { events.add("close"); }
            @Override public void onSkipAd() { events.add("skip"); }
        });

        // The first load must succeed before the show, since show relies on the loaded ad.
        ad.load();
        waitUntil(() -> events.contains("load"));
        ad.show();
        ActivityController<RewardCoupangActivity> screen = started(RewardCoupangActivity.class);
        // Three events are load, show and the reload that follows the show.
        waitUntil(() -> events.size() == 3);
        // Closing without tapping a product gives skip then close, and the ad-free status stays
        // showable.
        screen.get().findViewById(R.id.adopcoupang_ad_close).performClick();
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("load", "show", "load", "skip", "close"), events);
        assertEquals(AdFreeInformation.STATUS_AD_SHOWABLE, AdFreeInformation.getInstance(activity).getAdFreeStatus());

        // Clears the list so the second round can be compared on its own. The show uses the ad
        // reloaded during the first round.
        events.clear();
        ad.show();
        ActivityController<RewardCoupangActivity> second = started(RewardCoupangActivity.class);
        // Two events are show and the reload after it.
        waitUntil(() -> events.size() == 2);
        // Tapping the second product image opens the click-tracking address with n=2 for product
        // 2. The close that follows then reports click, complete and close, in that order.
        second.get().findViewById(R.id.adopcoupang_ad_image_2).performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://ad-api.example/click?n=2&url=https://shop.example/p2", landing.getDataString());
        second.get().findViewById(R.id.adopcoupang_ad_close).performClick();
        second.pause().stop().destroy();
        assertEquals(Arrays.asList("show", "load", "click", "complete", "close"), events);
        // A tapped product's close starts the ad-free window.
        assertEquals(AdFreeInformation.STATUS_AD_BLOCK, AdFreeInformation.getInstance(activity).getAdFreeStatus());
    }

    @Test
    public void aNativeAdFillsTheHostLayoutAndReportsItsClick() throws Exception {
        server = server(ADCODE, 1);
        startUp(activity);
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-c");
        nativeAd.setNativeListener(new NativeListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
        });
        // Binds the SDK's large native layout and names which views get the main image, icon,
        // body, title and call-to-action text.
        nativeAd.setViewForInteraction(ad.helper.openbidding.R.layout.native_large_ad, ad.helper.openbidding.R.id.mediaView,
                ad.helper.openbidding.R.id.img_icon, ad.helper.openbidding.R.id.txt_body,
                ad.helper.openbidding.R.id.txt_title, ad.helper.openbidding.R.id.adCallToActionButton);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(nativeAd.getNativeLayout());

        nativeAd.load();
        waitUntil(() -> !events.isEmpty());
        View host = nativeAd.getNativeLayout();
        TextView title = host.findViewById(ad.helper.openbidding.R.id.txt_title);
        Button button = host.findViewById(ad.helper.openbidding.R.id.adCallToActionButton);
        assertEquals(Arrays.asList("load"), events);
        assertTrue(title.isShown());
        assertEquals("Product 1", title.getText().toString());
        // For Coupang, the price goes into the call-to-action button rather than a text view of
        // its own.
        assertEquals("1000원", button.getText().toString());
        assertTrue(hasBitmap(host.findViewById(ad.helper.openbidding.R.id.mediaView)));
        // The icon is checked through its background, not through an image drawable.
        assertNotNull(host.findViewById(ad.helper.openbidding.R.id.img_icon).getBackground());
        assertNotNull(server.awaitRequest(r -> r.path.equals("/imp"), 5000));

        ((NativeAdModule) nativeAd.getNativeLayout()).getNativeAdInnerContainer().performClick();
        assertEquals(Arrays.asList("load", "click"), events);
        assertEquals("https://ad-api.example/click?n=1&url=https://shop.example/p1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The report icon is searched within the host layout.
        reportIcon(host).performClick();
        assertEquals("https://cdn.example/app-report/index.html?product1=" + b64("https://shop.example/p1"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoNetworkLeftTheHouseNativeAdShowsInTheHostLayout() throws Exception {
        // With this adcode, the /ad request goes out with subId "sub-unknown", as checked below.
        // The house content set on the module is what ends up on screen.
        server = server("0|sub-unknown|0|5", 1);
        startUp(activity);
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-c");
        nativeAd.setNativeListener(new NativeListener() {
            @Override public void onLoadAd() { events.add("load"); }
            @Override public void onLoadFailAd(BMAdError e) { events.add("fail:" + e.getErrorcode()); }
            @Override public void onClickAd() { events.add("click"); }
        });
        nativeAd.setViewForInteraction(ad.helper.openbidding.R.layout.native_large_ad, ad.helper.openbidding.R.id.mediaView,
                ad.helper.openbidding.R.id.img_icon, ad.helper.openbidding.R.id.txt_body,
                ad.helper.openbidding.R.id.txt_title, ad.helper.openbidding.R.id.adCallToActionButton);
        NativeAdModule module = (NativeAdModule) nativeAd.getNativeLayout();
        // House texts and images are set before load, so they are in place if no network fills.
        // Both images come from this module's drawables.
        module.setHouseTitleText("House title");
        module.setHouseBodyText("House body");
        module.setHouseAdCallToActionText("Open");
        module.setHouseIconImage(R.drawable.coupang_icon);
        module.setHouseMainImage(R.drawable.coupang_close);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(module);

        nativeAd.load();
        waitUntil(() -> !events.isEmpty());

        // The house ad is reported as a load, not a failure.
        assertEquals(Arrays.asList("load"), events);
        assertEquals("sub-unknown", server.requests("/ad").get(0).param("subId"));
        TextView title = module.findViewById(ad.helper.openbidding.R.id.txt_title);
        assertTrue(title.isShown());
        assertEquals("House title", title.getText().toString());
        assertEquals("House body", ((TextView) module.findViewById(ad.helper.openbidding.R.id.txt_body)).getText().toString());
        assertEquals("Open", ((Button) module.findViewById(ad.helper.openbidding.R.id.adCallToActionButton)).getText().toString());
        // Only non-null drawables are checked, since resource drawables need not be
        // BitmapDrawables.
        assertNotNull(((ImageView) module.findViewById(ad.helper.openbidding.R.id.mediaView)).getDrawable());
        assertNotNull(((ImageView) module.findViewById(ad.helper.openbidding.R.id.img_icon)).getDrawable());
    }
}
