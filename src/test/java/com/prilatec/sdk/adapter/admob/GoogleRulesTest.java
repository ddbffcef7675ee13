/*
 * Drives the Google adapters through the SDK's public ad classes and modules under Robolectric,
 * and asserts the exact order of every listener callback, all recorded into one shared list. Each
 * test starts from freshProcess and a server that serves two zones. zone-g is a three-step
 * waterfall whose weighted first unit gets no fill. zone-n holds a single Google native entry on
 * that no-fill unit. Loads finish asynchronously, so tests wait on the event count, then show,
 * close the ad screen with its button and idle the main looper before asserting.
 */
package com.prilatec.sdk.adapter.admob;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.network;
import static com.prilatec.sdk.CoreTestSupport.server;
import static com.prilatec.sdk.CoreTestSupport.setStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.adScreen;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.close;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.recorder;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.startUp;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.R;
import ad.helper.openbidding.nativead.BidmadNativeAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.appopen.AppOpenModule;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.reward.RewardModule;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.server.VendorServer;

/**
 * The rules the Google adapters' jobs rest on: the reward only for a watched ad, a show with nothing loaded,
 * the house native ad after a Google native entry got no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleRulesTest {
    /**
     * Callback names in arrival order, added by recorder proxies; a BMAdError argument adds its
     * code, as in onShowFailAd:302. Tests use the list's size as their point of sync.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // zone-g comes from zone(): the no-fill unit with all the weight, an empty unit, then the
        // demo unit. zone-n is a one-entry list on the no-fill unit, so its only chance ends on a
        // Google native entry with no fill.
        JSONObject zones = new JSONObject(zone("zone-g", AdMobAdapter.ADMOB_TAG, GoogleTestSupport.ADMOB_OWN,
                GoogleTestSupport.ADMOB_DEMO)).put("zone-n", new JSONArray().put(
                network(GoogleTestSupport.ADMOB_OWN, 100, "1.0").put("adtype", AdMobAdapter.ADMOB_TAG)));
        // These zones reach the SDK during startUp, which blocks until start-up reports success.
        server = server(false, null, zones.toString());
        startUp(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        // Auto reload is a static switch; restoring it keeps a test that turned it off from
        // changing the tests after it.
        BidmadRewardAd.setAutoReload(true);
    }

    @Test
    public void aRewardClosedBeforeItsTimeIsSkippedNotCompleted() {
        // Turned off so no further load follows the close; the expected list ends at onCloseAd.
        BidmadRewardAd.setAutoReload(false);
        BidmadRewardAd reward = new BidmadRewardAd(activity, "zone-g");
        reward.setRewardListener(recorder(RewardListener.class, events));
        reward.load();
        // The first event is onLoadAd, once the waterfall has passed the no-fill and empty units
        // and reached the demo unit.
        waitUntil(() -> !events.isEmpty());

        reward.show();
        // Closed right after the show with no looper time for the reward period, so the adapter
        // reports onSkipAd before onCloseAd instead of onCompleteAd.
        close(adScreen());
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onSkipAd", "onCloseAd"), events);
    }

    @Test
    public void aSecondRewardOfTheSameAdapterClosedEarlyIsSkippedAfterAnEarnedOne() {
        // A hand-built entry on the demo unit, loaded straight into a RewardModule whose list
        // holds only that entry.
        AdEntry entry = new AdEntry("zone-r");
        entry.setAdtype(AdMobAdapter.ADMOB_TAG);
        entry.setAdcode(GoogleTestSupport.ADMOB_DEMO);
        entry.setWeight(100);
        entry.setPrice("1.0");
        RewardModule module = new RewardModule(activity);
        module.setRewardListener(recorder(RewardListener.class, events));
        module.load(entry, new ArrayList<>(Arrays.asList(entry)));
        waitUntil(() -> !events.isEmpty());
        module.show();
        ActivityController<AdActivity> screen = adScreen();
        // Advancing the main looper by REWARD_SECONDS lets the ad screen reach its reward, so this
        // first close counts as onCompleteAd.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        close(screen);

        // The module's adapter is read by reflection and loaded directly, so the second show
        // reuses the same adapter instance; the earned reward of the first show must not carry
        // over to it.
        RewardBidmad adapter = ReflectionHelpers.getField(module, "AdNetworkAdapter");
        adapter.loadAd();
        // Four events from the first round plus the second onLoadAd.
        waitUntil(() -> events.size() == 5);
        module.show();
        close(adScreen());
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCompleteAd", "onCloseAd",
                "onLoadAd", "onShowAd", "onSkipAd", "onCloseAd"), events);
    }

    @Test
    public void anAppOpenShowAfterTheAdWasDismissedFailsInsteadOfCrashing() {
        AdEntry entry = new AdEntry("zone-a");
        entry.setAdtype(AdMobAdapter.ADMOB_TAG);
        entry.setAdcode("ca-app-pub-3940256099942544/9257395921");
        entry.setWeight(100);
        entry.setPrice("1.0");
        AppOpenModule module = new AppOpenModule(activity);
        module.setAppOpenListener(recorder(AppOpenListener.class, events));
        module.load(entry, new ArrayList<>(Arrays.asList(entry)));
        waitUntil(() -> !events.isEmpty());
        // The first show uses up the loaded app-open ad, and the close dismisses it.
        module.show();
        close(adScreen());
        shadowOf(getMainLooper()).idle();

        // Nothing is loaded now, so this show must give onShowFailAd with code 302 instead of
        // throwing.
        module.show();

        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd", "onShowFailAd:302"), events);
    }

    @Test
    public void theHouseNativeAdShowsWhenTheLastEntryIsAGoogleNativeAdWithoutFill() {
        // zone-n's only entry is a Google native unit with no fill, so the house ad set up below
        // is what ends up on screen.
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-n");
        nativeAd.setNativeListener(recorder(NativeListener.class, events));
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon, R.id.txt_body,
                R.id.txt_title, R.id.adCallToActionButton);
        NativeAdModule module = (NativeAdModule) nativeAd.getNativeLayout();
        module.setHouseTitleText("House title");
        // isShown is true only for a view attached to a shown window, so the module is added to
        // the activity's content.
        module.setHouseMainImage(android.R.drawable.btn_star);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(module);
        nativeAd.load();
        waitUntil(() -> !events.isEmpty());

        // The house fallback reports as a plain onLoadAd, not as a load failure.
        assertEquals(Arrays.asList("onLoadAd"), events);
        TextView title = module.findViewById(R.id.txt_title);
        assertTrue(title.isShown());
        assertEquals("House title", title.getText().toString());
    }

    /** AdMob entries of one zone response; the one at index weighted has all the weight. */
    private static List<AdEntry> admob(int weighted, String... units) {
        List<AdEntry> list = new ArrayList<>();
        for (int i = 0; i < units.length; i++) {
            AdEntry e = new AdEntry("zone-a");
            e.setAdtype(AdMobAdapter.ADMOB_TAG);
            e.setAdcode(units[i]);
            // Weight 100 on one entry and 0 on the rest fixes the weighted pick, and order i + 1
            // keeps the list's own sequence. Example: admob(1, own, demo) picks demo, the second
            // entry.
            e.setWeight(i == weighted ? 100 : 0);
            e.setOrder(i + 1);
            e.setPrice("1.0");
            list.add(e);
        }
        return list;
    }

    /**
     * eventsAfter is the total list size expected after the close: 3 for interstitial and app-open
     * (load, show, close), and 4 for reward, which adds onSkipAd.
     */
    private void showAndClose(Runnable show, int eventsAfter) {
        show.run();
        close(adScreen());
        waitUntil(() -> events.size() == eventsAfter);
    }

    @Test
    public void aNewLoadAfterAShownAdStartsAtItsListHeadWithTheWeightedPick() throws Exception {
        // This entry carries only the ids used in logging; each load takes its own list from
        // admob.
        AdEntry info = new AdEntry("zone-a");
        info.setAdid("adid-1");
        info.setUuid("uuid-1");
        String demo = GoogleTestSupport.ADMOB_DEMO;
        String own = GoogleTestSupport.ADMOB_OWN;
        InterstitialModule interstitial = new InterstitialModule(activity);
        interstitial.setInterstitialListener(recorder(InterstitialListener.class, events));
        // Index 1 is weighted, so the pick is demo, which fills.
        interstitial.load(info, admob(1, own, demo));
        waitUntil(() -> events.size() == 1);
        showAndClose(interstitial::show, 3);
        // After the show, a new list whose weighted head is demo fills at once, and the empty
        // second unit is never reached.
        interstitial.load(info, admob(0, demo, ""));
        waitUntil(() -> events.size() == 4);
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd", "onLoadAd"), events);
        // The load log posted to the server carries the info entry's adid and uuid, as id and
        // uuid.
        VendorServer.Request loaded = server.awaitRequest(r -> r.json() != null
                && "load".equals(r.json().optString("logType")), 5000);
        assertEquals("adid-1", loaded.json().optString("id"));
        assertEquals("uuid-1", loaded.json().optString("uuid"));

        events.clear();
        RewardModule reward = new RewardModule(activity);
        reward.setRewardListener(recorder(RewardListener.class, events));
        reward.load(info, admob(1, own, demo));
        // Two loads before any result still yield one onLoadAd, as the wait for size 1 and the
        // expected list show.
        reward.load(info, admob(1, own, demo));
        waitUntil(() -> events.size() == 1);
        // Closed at once, so the reward round ends with onSkipAd and onCloseAd, 4 events in all.
        showAndClose(reward::show, 4);
        reward.load(info, admob(0, demo, ""));
        waitUntil(() -> events.size() == 5);
        // After onPause, a list whose only unit is empty gives onLoadFailAd with code 111.
        reward.onPause();
        reward.load(info, admob(0, ""));
        waitUntil(() -> events.size() == 6);
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onSkipAd", "onCloseAd", "onLoadAd",
                "onLoadFailAd:111"), events);

        events.clear();
        AppOpenModule appOpen = new AppOpenModule(activity);
        appOpen.setAppOpenListener(recorder(AppOpenListener.class, events));
        appOpen.load(info, admob(1, own, demo));
        waitUntil(() -> events.size() == 1);
        showAndClose(appOpen::show, 3);
        appOpen.load(info, admob(0, demo, ""));
        waitUntil(() -> events.size() == 4);
        // loadTime is moved back by (3 * 60 + 1) * 60000 ms, which is 181 minutes, so the loaded
        // ad counts as expired and show reports onExpireAd instead of showing.
        Field loadTime = AppOpenModule.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(appOpen, loadTime.getLong(appOpen) - (3 * 60 + 1) * 60000L);
        appOpen.show();
        // With the expired ad gone, a list of one empty unit fails with code 111.
        appOpen.load(info, admob(0, ""));
        waitUntil(() -> events.size() == 6);
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd", "onLoadAd", "onExpireAd",
                "onLoadFailAd:111"), events);
    }

    @Test
    public void aFailedShowOfAModuleBuiltOnAnActivityContextIsReported() throws Exception {
        // The static isShowing flags say a show is already on screen, so both shows must fail with
        // 302. The finally block resets them, so an exception from show cannot leave them set for
        // later tests.
        setStatic(InterstitialModule.class, "isShowing", true);
        setStatic(RewardModule.class, "isShowing", true);
        // The casts select the Context constructors, which is the case under test.
        InterstitialModule interstitial = new InterstitialModule((Context) activity);
        interstitial.setAdInfo("zone-a");
        interstitial.setInterstitialListener(recorder(InterstitialListener.class, events));
        RewardModule reward = new RewardModule((Context) activity);
        reward.setAdInfo("zone-a");
        reward.setRewardListener(recorder(RewardListener.class, events));
        try {
            interstitial.show();
            reward.show();
        } finally {
            setStatic(InterstitialModule.class, "isShowing", false);
            setStatic(RewardModule.class, "isShowing", false);
        }
        // Runs any callback posted to the main looper before the assertion.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onShowFailAd:302", "onShowFailAd:302"), events);
    }

    @Test
    public void aNativeAdEndedThenPausedAndResumedLoadsOnceMore() throws Exception {
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-g");
        nativeAd.setNativeListener(recorder(NativeListener.class, events));
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon, R.id.txt_body,
                R.id.txt_title, R.id.adCallToActionButton);
        NativeAdModule module = (NativeAdModule) nativeAd.getNativeLayout();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(module);
        nativeAd.load();
        waitUntil(() -> events.size() == 1);

        // Ending, pausing and resuming the module must start exactly one more load, seen as a
        // second onLoadAd and a second serving request.
        module.onEnded();
        module.onPause();
        module.onResume();
        waitUntil(() -> events.size() >= 2);
        // The extra half second and the idle give any further, unwanted load time to show up
        // before the counts are checked.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("onLoadAd", "onLoadAd"), events);
        assertEquals(2, server.requests("/serving/ms3.php").size());
    }
}
