package com.prilatec.sdk.adapter.admob;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.network;
import static com.prilatec.sdk.CoreTestSupport.server;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.appopen.AppOpenModule;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.nativead.NativeListener;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.reward.RewardModule;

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
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject zones = new JSONObject(zone("zone-g", AdMobAdapter.ADMOB_TAG, GoogleTestSupport.ADMOB_OWN,
                GoogleTestSupport.ADMOB_DEMO)).put("zone-n", new JSONArray().put(
                network(GoogleTestSupport.ADMOB_OWN, 100, "1.0").put("adtype", AdMobAdapter.ADMOB_TAG)));
        server = server(false, null, zones.toString());
        startUp(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        BidmadRewardAd.setAutoReload(true);
    }

    @Test
    public void aRewardClosedBeforeItsTimeIsSkippedNotCompleted() {
        BidmadRewardAd.setAutoReload(false);
        BidmadRewardAd reward = new BidmadRewardAd(activity, "zone-g");
        reward.setRewardListener(recorder(RewardListener.class, events));
        reward.load();
        waitUntil(() -> !events.isEmpty());

        reward.show();
        close(adScreen());
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onSkipAd", "onCloseAd"), events);
    }

    @Test
    public void aSecondRewardOfTheSameAdapterClosedEarlyIsSkippedAfterAnEarnedOne() {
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
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        close(screen);

        RewardBidmad adapter = ReflectionHelpers.getField(module, "AdNetworkAdapter");
        adapter.loadAd();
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
        module.show();
        close(adScreen());
        shadowOf(getMainLooper()).idle();

        module.show();

        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd", "onShowFailAd:302"), events);
    }

    @Test
    public void theHouseNativeAdShowsWhenTheLastEntryIsAGoogleNativeAdWithoutFill() {
        BidmadNativeAd nativeAd = new BidmadNativeAd(activity, "zone-n");
        nativeAd.setNativeListener(recorder(NativeListener.class, events));
        nativeAd.setViewForInteraction(R.layout.native_large_ad, R.id.mediaView, R.id.img_icon, R.id.txt_body,
                R.id.txt_title, R.id.adCallToActionButton);
        NativeAdModule module = (NativeAdModule) nativeAd.getNativeLayout();
        module.setHouseTitleText("House title");
        module.setHouseMainImage(android.R.drawable.btn_star);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(module);
        nativeAd.load();
        waitUntil(() -> !events.isEmpty());

        assertEquals(Arrays.asList("onLoadAd"), events);
        TextView title = module.findViewById(R.id.txt_title);
        assertTrue(title.isShown());
        assertEquals("House title", title.getText().toString());
    }
}
