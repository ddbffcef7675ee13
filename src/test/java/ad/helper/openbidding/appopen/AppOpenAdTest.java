/*
 * Checks the app-open ad's whole cycle: SDK initialization against a server whose zone-o holds one
 * AdMob entry, a load when an activity brings the app to the foreground, a show and close through
 * AdActivity, and expiry of an ad loaded more than three hours earlier. A dynamic proxy listener
 * records each callback's method name, so the assertions check the exact order of calls. The steps
 * run in one test because each depends on the state the previous step left in the same
 * BidmadAppOpenAd.
 */
package ad.helper.openbidding.appopen;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.KEY;
import static com.prilatec.sdk.CoreTestSupport.freshProcess;
import static com.prilatec.sdk.CoreTestSupport.server;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.BidmadCommon;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.adapter.admob.AdMobAdapter;
import com.prilatec.sdk.appopen.AppOpenListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** The app-open ad: loaded through AdMob when the app comes to the foreground, shown, closed, expired, loaded again. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    private VendorServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void foregroundLoadsShowCloseAndAnAdOlderThanThreeHoursExpires() throws Exception {
        freshProcess();
        // A single waterfall entry (order 1, weight 100), so every ad in this test must come from
        // the AdMob adapter.
        JSONObject network = new JSONObject().put("adtype", AdMobAdapter.ADMOB_TAG)
                .put("adcode", "ca-app-pub-3940256099942544/9257395921").put("order", 1).put("adweight", 100)
                .put("adv_price", "1.0").put("areaidx", "1");
        server = server(false, null, new JSONObject().put("zone-o", new JSONArray().put(network)).toString());
        Application app = RuntimeEnvironment.getApplication();
        // An array holder, because the lambda cannot assign a local; null means initialization has
        // not answered yet.
        Boolean[] init = {null};
        BidmadCommon.initializeSdk(app, KEY, ok -> init[0] = ok);
        waitUntil(() -> init[0] != null);
        // Sets up ProcessLifecycleOwner after initialization, so the activity built below produces
        // the process foreground event that starts the load.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);

        List<String> events = new ArrayList<>();
        BidmadAppOpenAd appOpen = new BidmadAppOpenAd(app, "zone-o");
        // The proxy records the name of every listener method called, whatever the interface
        // declares, and returns null.
        appOpen.setAppOpenListener((AppOpenListener) Proxy.newProxyInstance(AppOpenListener.class.getClassLoader(),
                new Class<?>[] {AppOpenListener.class}, (p, m, a) -> events.add(m.getName())));
        appOpen.start();
        // Bringing an activity up moves the process to the foreground, which is what triggers the
        // first onLoadAd after start().
        Robolectric.buildActivity(Activity.class).setup();
        waitUntil(() -> !events.isEmpty());
        assertEquals(Arrays.asList("onLoadAd"), events);

        appOpen.adShow();
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        screen.get().finish();
        // Closing the ad screen, through finish and then destroy, is what delivers onCloseAd.
        screen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd"), events);

        appOpen.adLoad();
        waitUntil(() -> events.size() == 4);
        // The module stamps the load with the wall clock (new Date()), which Robolectric does not
        // move: the stamp is moved back by three hours and a minute instead.
        Field loadTime = AppOpenModule.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Moves the stamp back (3 * 60 + 1) * 60000 = 10,860,000 ms, that is 181 minutes, just
        // past three hours.
        loadTime.setLong(appOpen.mAppOpenModule, loadTime.getLong(appOpen.mAppOpenModule) - (3 * 60 + 1) * 60000L);
        appOpen.adShow();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("onLoadAd", "onShowAd", "onCloseAd", "onLoadAd", "onExpireAd"), events);
        // The expired ad reports onExpireAd and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The expired ad is dropped: the next load requests a new one, which shows.
        appOpen.adLoad();
        waitUntil(() -> events.size() == 6);
        appOpen.adShow();
        shadowOf(getMainLooper()).idle();
        // The sixth event, at index 5, is the fresh load; the show after it starts an activity
        // again.
        assertEquals("onLoadAd", events.get(5));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
