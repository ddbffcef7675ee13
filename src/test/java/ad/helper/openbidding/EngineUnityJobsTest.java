/*
 * Drives the SDK's Unity-facing entry points under Robolectric and checks the messages they send
 * back, read through unity() as an ordered list of strings. Each test begins from freshProcess()
 * in setUp. The ad tests then start a VendorServer serving one zone and wait for
 * OnInitialized(true) before touching an ad, and tearDown stops whichever server was started.
 * Methods the engine reaches by name are invoked the same way through call(). Message order is
 * asserted exactly, after withoutReload is given the show and load messages so the auto-reload's
 * extra load does not decide the order.
 */
package ad.helper.openbidding;

import static ad.helper.openbidding.EngineTestSupport.BANNER_UNIT;
import static ad.helper.openbidding.EngineTestSupport.INTERSTITIAL_UNIT;
import static ad.helper.openbidding.EngineTestSupport.KEY;
import static ad.helper.openbidding.EngineTestSupport.REWARD_UNIT;
import static ad.helper.openbidding.EngineTestSupport.call;
import static ad.helper.openbidding.EngineTestSupport.freshProcess;
import static ad.helper.openbidding.EngineTestSupport.openScreen;
import static ad.helper.openbidding.EngineTestSupport.server;
import static ad.helper.openbidding.EngineTestSupport.tapAndClose;
import static ad.helper.openbidding.EngineTestSupport.testDeviceId;
import static ad.helper.openbidding.EngineTestSupport.unity;
import static ad.helper.openbidding.EngineTestSupport.withoutReload;
import static ad.helper.openbidding.EngineTestSupport.waitUntil;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.UnityAdView;
import ad.helper.openbidding.interstitial.UnityInterstitial;
import ad.helper.openbidding.reward.UnityReward;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;
import com.prilatec.sdk.AdFrequency;
import com.google.android.ump.ConsentFormActivity;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.prilatec.sdk.userinfo.consent.GoogleGDPRConsent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.server.VendorServer;

/** Unity's side: AndroidJavaObject calls by name, answers through UnityPlayer.UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class EngineUnityJobsTest {
    /**
     * Rebuilt for every test from EngineTestSupport.activity() and handed to each ad object as its
     * context or activity.
     */
    private Activity activity;
    /**
     * Stays null in the ad-free and consent tests, which never start a server; that is why
     * tearDown checks it.
     */
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is taken, so every test starts from the state freshProcess sets
        // up and not from what an earlier test left behind.
        freshProcess();
        activity = EngineTestSupport.activity();
    }

    @After
    public void tearDown() {
        // Only the three ad tests assign a server.
        if (server != null) server.stop();
    }

    /**
     * Initializes through the Unity-listener variant, so the outcome arrives as a Unity message.
     * Waiting for OnInitialized(true) makes every later make/load call run after initialization
     * has succeeded.
     */
    private void startUp() throws Exception {
        call(BidmadCommon.class, "initializeSdkWithUnityListener", activity, KEY);
        waitUntil(() -> unity().contains("OnInitialized(true)"));
    }

    @Test
    public void startUpThenABannerLoadsAtItsPositionAndAZoneWithoutAdsFails() throws Exception {
        // Only u-banner is mapped to BANNER_UNIT, so the second view, u-empty, has no ads to serve
        // and must fail.
        server = server("u-banner", BANNER_UNIT);
        startUp();

        UnityAdView banner = UnityAdView.getInstance("u-banner");
        banner.setContext(activity);
        call(banner, "makeAdView");
        // The two views use the two placement paths: a preset position with loadWithAdPosition
        // here, and a bottom offset with loadWithY below.
        call(banner, "setAdPosition", 2);
        call(banner, "loadWithAdPosition");
        waitUntil(() -> unity().contains("OnBannerLoad(u-banner)"));
        assertTrue(banner.getView().isShown());

        UnityAdView empty = UnityAdView.getInstance("u-empty");
        empty.setContext(activity);
        call(empty, "makeAdView");
        call(empty, "setBottom", 10);
        empty.loadWithY();
        // The failure is matched by prefix because the error code and text after "[code: " are not
        // fixed.
        waitUntil(() -> unity().stream().anyMatch(m -> m.startsWith("OnBannerLoadFail(u-empty+[code: ")));
        // The first ms3.php request carries area_idx u-banner, because the banner was loaded
        // before the empty zone.
        assertEquals("u-banner", server.requests("/serving/ms3.php").get(0).param("area_idx"));
    }

    @Test
    public void anInterstitialLoadsShowsClosesAndLoadsAgain() throws Exception {
        server = server("u-inter", INTERSTITIAL_UNIT);
        startUp();
        UnityInterstitial interstitial = UnityInterstitial.getInstance("u-inter");
        interstitial.setActivity(activity);
        call(interstitial, "makeInterstitial");
        interstitial.load();
        waitUntil(() -> unity().contains("OnInterstitialLoad(u-inter)"));
        assertTrue(interstitial.isLoaded());

        interstitial.show();
        // Idling the main looper lets show() queue its activity start, so openScreen has an
        // AdActivity to open.
        shadowOf(getMainLooper()).idle();
        tapAndClose(openScreen(AdActivity.class), "close");
        // Five messages: initialized, load, show and close, plus the load from the auto-reload
        // that follows the show.
        waitUntil(() -> unity().size() == 5);

        // The next ad loads as soon as one shows (auto-reload), reporting at any time after the show.
        assertEquals(Arrays.asList("OnInitialized(true)", "OnInterstitialLoad(u-inter)", "OnInterstitialShow(u-inter)",
                "OnInterstitialClose(u-inter)"),
                withoutReload(unity(), "OnInterstitialShow(u-inter)", "OnInterstitialLoad(u-inter)"));
    }

    @Test
    public void aRewardIsEarnedOnScreenThenClosed() throws Exception {
        server = server("u-reward", REWARD_UNIT);
        startUp();
        UnityReward reward = UnityReward.getInstance("u-reward");
        reward.setActivity(activity);
        call(reward, "makeReward");
        reward.load();
        waitUntil(() -> unity().contains("OnRewardLoad(u-reward)"));

        reward.show();
        shadowOf(getMainLooper()).idle();
        ActivityController<AdActivity> screen = openScreen(AdActivity.class);
        // Advances the looper by AdActivity.REWARD_SECONDS, so the ad screen's reward period has
        // elapsed before the close button is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        tapAndClose(screen, "close");

        // Six messages: initialized, load, show, complete and close, plus the auto-reload's load.
        waitUntil(() -> unity().size() == 6);
        assertEquals(Arrays.asList("OnInitialized(true)", "OnRewardLoad(u-reward)", "OnRewardShow(u-reward)",
                "OnRewardComplete(u-reward)", "OnRewardClose(u-reward)"),
                withoutReload(unity(), "OnRewardShow(u-reward)", "OnRewardLoad(u-reward)"));
    }

    @Test
    public void theAdFreeWindowIsReportedWhenItOpensAndCloses() throws Exception {
        // Needs neither a server nor start-up; the listener is registered before the frequency
        // timer starts, so it hears every state.
        call(AdFreeInformation.getInstance(activity), "setOnAdFreeWithUnityListener");
        AdFrequency frequency = AdFrequency.getInstance(activity);
        frequency.setAdBlockTime(300);
        // start() opens the ad-free window whose length was set by setAdBlockTime(300) and later
        // closes it, which gives the last two messages.
        frequency.start();

        waitUntil(() -> unity().size() == 3);
        // The listener first hears the current state, then the window opening and its end.
        assertEquals(Arrays.asList("OnAdFree(false)", "OnAdFree(true)", "OnAdFree(false)"), unity());
    }

    @Test
    public void consentEventsReachUnity() throws Exception {
        GoogleGDPRConsent consent = new GoogleGDPRConsent(activity);
        // The Unity listener is set before requestConsentInfoUpdate, so the first callback already
        // goes to Unity.
        call(consent, "setListenerForUnity");
        consent.setDebug(testDeviceId(), true);
        consent.requestConsentInfoUpdate();
        // Each step waits for its own message, so loadForm runs only after the info update and
        // showForm only after the form has loaded.
        waitUntil(() -> unity().size() == 1);
        consent.loadForm();
        waitUntil(() -> unity().size() == 2);
        consent.showForm();
        shadowOf(getMainLooper()).idle();
        tapAndClose(openScreen(ConsentFormActivity.class), "Consent");

        assertEquals(Arrays.asList("onConsentInfoUpdateSuccess()", "onConsentFormLoadSuccess()",
                "onConsentFormDismissed(FormError Instance is Null)"), unity());
        // After the form is dismissed through its "Consent" button, the stored GDPR value for
        // other platforms reads 1.
        assertEquals(1, new Consent(activity).getGdprConsentForOtherPlatform());
    }
}
