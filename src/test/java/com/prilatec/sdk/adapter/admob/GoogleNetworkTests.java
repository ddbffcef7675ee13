/*
 * The four adapter tests, run by a subclass that supplies its network's tag and units. setUp
 * resets process state, serves zone-g as a waterfall under that tag with the own unit and the demo
 * unit, and starts the SDK. Each test loads one ad kind, drives it through show, click or close,
 * and compares the recorded listener calls. Every test ends by checking that the server got the
 * expected waterfall logs.
 */
package com.prilatec.sdk.adapter.admob;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.server;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.adScreen;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.close;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.find;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.logs;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.recorder;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.startUp;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.nativead.BidmadNativeAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.nativead.NativeAdBidmad;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.server.VendorServer;

/**
 * One network's four adapters, each through its ad class and module from a zone whose waterfall
 * meets a unit without inventory (logged "nofill"), an empty unit (logged "fail") and a filled one.
 */
public abstract class GoogleNetworkTests {
    /**
     * The adtype of the zone entries and the network whose logs are read.
     */
    protected abstract String tag();

    /**
     * The unit expected to answer with no fill.
     */
    protected abstract String ownUnit();

    /**
     * The unit expected to fill; a native ad's body text names it.
     */
    protected abstract String demoUnit();

    /** The user id the rewarded ad's server-side verification carries, or null when the adapter sets none. */
    protected abstract String verificationUserId();

    protected Activity activity;
    protected VendorServer server;
    /**
     * recorder adds the name of each listener method called, such as "onLoadAd".
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No preload and no priority list.
        server = server(false, null, zone("zone-g", tag(), ownUnit(), demoUnit()));
        startUp(activity);
        // Without the reload each show starts, the events are the ad's own.
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        // Auto reload and the server-side callback setting are process-wide, so they are reset for
        // the next test.
        server.stop();
        BidmadInterstitialAd.setAutoReload(true);
        BidmadRewardAd.setAutoReload(true);
        AdOption.getInstance().setUseServerSideCallback(false);
    }

    private void assertWaterfallLogged() {
        List<String> logs = logs(server, tag(), "load");
        // Entries read "logType:param": the own unit's nofill, a fail with an empty param, and the
        // demo unit's load. Order and extra logs are ignored.
        assertTrue(logs.toString(), logs.containsAll(Arrays.asList("nofill:" + ownUnit(), "fail:", "load:" + demoUnit())));
    }

    @Test
    public void bannerLoadsAfterANoFillAndAFailureAndTakesClicks() throws Exception {
        BidmadBannerAd banner = new BidmadBannerAd(activity, "zone-g");
        banner.setAdViewListener(recorder(AdViewListener.class, events));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getView());
        banner.load();
        waitUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("onLoadAd"), events);
        BaseAdView view = find(banner.getView(), BaseAdView.class, null);
        assertNotNull(view);
        // isShown is true only when the view and all its parents are visible and attached to a
        // window.
        assertTrue(view.isShown());
        // Clicking the ad's text reports onClickAd at once, without idling the looper.
        find(view, TextView.class, null).performClick();
        assertEquals(Arrays.asList("onLoadAd", "onClickAd"), events);
        assertWaterfallLogged();
        banner.onPause();
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        BidmadInterstitialAd interstitial = new BidmadInterstitialAd(activity, "zone-g");
        interstitial.setInterstitialListener(recorder(InterstitialListener.class, events));
        interstitial.load();
        waitUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onLoadAd"), events);

        interstitial.show();
        // adScreen gives the started ad activity, and idling delivers onShowAd.
        ActivityController<AdActivity> screen = adScreen();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onShowAd"), events);
        close(screen);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd"), events);
        assertWaterfallLogged();
    }

    @Test
    public void rewardIsEarnedOnScreenWithTheVerificationUserAndCloses() throws Exception {
        // With a cuid set and the server-side callback on, the reward screen shows "for user-7"
        // when the adapter passes a verification user.
        AdOption.getInstance().setCuid("user-7");
        AdOption.getInstance().setUseServerSideCallback(true);
        BidmadRewardAd reward = new BidmadRewardAd(activity, "zone-g");
        reward.setRewardListener(recorder(RewardListener.class, events));
        reward.load();
        waitUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onLoadAd"), events);

        reward.show();
        ActivityController<AdActivity> screen = adScreen();
        shadowOf(getMainLooper()).idle();
        String text = find(screen.get().getWindow().getDecorView(), TextView.class, null).getText().toString();
        // Checks that the text contains "for user-7" exactly when the subclass expects a user id,
        // and uses the text as the message.
        assertEquals(text, verificationUserId() != null, text.contains("for user-7"));
        // Runs the reward's full time so that onCompleteAd comes before the close.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        close(screen);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCompleteAd", "onCloseAd"), events);
        assertWaterfallLogged();
    }

    @Test
    public void nativeAdFillsTheAppsViewsAndTakesClicks() throws Exception {
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-g");
        nativeAd.setNativeListener(recorder(NativeListener.class, events));
        // The layout, plus the ids of its media, icon, body, title and call-to-action views, which
        // the ad fills.
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon, R.id.txt_body,
                R.id.txt_title, R.id.adCallToActionButton);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(nativeAd.getNativeLayout());
        nativeAd.load();
        waitUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("onLoadAd"), events);
        View layout = nativeAd.getNativeLayout();
        TextView title = layout.findViewById(R.id.txt_title);
        // The served ad's title is "Test Ad", and its body names the demo unit.
        assertEquals("Test Ad", title.getText().toString());
        assertTrue(((TextView) layout.findViewById(R.id.txt_body)).getText().toString().contains(demoUnit()));
        assertNotNull(find(layout, MediaView.class, null));
        title.performClick();
        assertEquals(Arrays.asList("onLoadAd", "onClickAd"), events);
        assertWaterfallLogged();

        // The adapter is destroyed while a new request is pending: the late ad is dropped.
        NativeAdBidmad adapter = ReflectionHelpers.getField(nativeAd.getNativeLayout(), "AdNetworkAdapter");
        adapter.loadAd();
        // onDestroy is queued on the main looper, and idling runs it along with whatever the load
        // posted. No new listener call may follow.
        new Handler(getMainLooper()).post(adapter::onDestroy);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onClickAd"), events);
    }
}
