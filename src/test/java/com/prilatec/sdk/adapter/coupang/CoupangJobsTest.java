package com.prilatec.sdk.adapter.coupang;

import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.ADCODE;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.server;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.startUp;
import static com.prilatec.sdk.adapter.coupang.CoupangTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.interstitial.BidmadInterstitialAd;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adapter.coupang.view.InterstitialCoupangActivity;
import com.prilatec.sdk.interstitial.InterstitialListener;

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

/** The Coupang jobs from the app's ad classes: interstitial, reward and native, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoupangJobsTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        setStatic(com.prilatec.sdk.interstitial.InterstitialModule.class, "isShowing", false);
        setStatic(com.prilatec.sdk.reward.RewardModule.class, "isShowing", false);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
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
        waitUntil(() -> events.contains("load"));
        assertEquals("sub-1", server.requests("/ad").get(0).param("subId"));
        ad.show();
        ActivityController<InterstitialCoupangActivity> screen = started(InterstitialCoupangActivity.class);
        InterstitialCoupangActivity shown = screen.get();
        ImageView one = shown.findViewById(R.id.adopcoupang_ad_image_1);
        ImageView two = shown.findViewById(R.id.adopcoupang_ad_image_2);
        waitUntil(() -> hasBitmap(one) && hasBitmap(two));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.adopcoupang_ad_image_layout_2).getVisibility());
        assertTrue(server.awaitRequest(r -> r.path.equals("/imp") && "2".equals(r.param("p")), 5000) != null);

        // The show reloads by itself; a show of that ad while the first one is on screen is refused.
        waitUntil(() -> events.size() == 3);
        ad.show();
        waitUntil(() -> events.size() == 4);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shown.findViewById(R.id.adopcoupang_ad_close).performClick();
        assertTrue(shown.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("load", "show", "load", "showfail:302", "close"), events);
    }
}
