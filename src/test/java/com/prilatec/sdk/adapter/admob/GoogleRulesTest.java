package com.prilatec.sdk.adapter.admob;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.server;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.adScreen;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.close;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.recorder;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.startUp;
import static com.prilatec.sdk.adapter.admob.GoogleTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.appopen.AppOpenModule;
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

import stub.server.VendorServer;

/** The rules the Google adapters' jobs rest on: the reward only for a watched ad, a show with nothing loaded. */
@RunWith(RobolectricTestRunner.class)
public class GoogleRulesTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = server(false, null, zone("zone-g", AdMobAdapter.ADMOB_TAG, GoogleTestSupport.ADMOB_OWN,
                GoogleTestSupport.ADMOB_DEMO));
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
}
