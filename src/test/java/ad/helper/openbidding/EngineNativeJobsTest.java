/*
 * Plays the part of a Cocos2d-x or Unreal game. SDK classes are reached through call(), which
 * invokes methods by name as JNI does, and every callback the SDK makes into native code is read
 * back through natives() as "Class.method(args)" text, in arrival order. The record is cumulative
 * within a test, so the expected counts include the start-up's onInitializedCb(true). Each ad test
 * starts a VendorServer with its zones, runs startUp, then drives a per-zone instance from
 * getInstance; interstitial and reward tests use watch() to open and close the ad's screen. The
 * ad-free and consent tests need neither a server nor a start-up.
 */
package ad.helper.openbidding;

import static ad.helper.openbidding.EngineTestSupport.BANNER_UNIT;
import static ad.helper.openbidding.EngineTestSupport.INTERSTITIAL_UNIT;
import static ad.helper.openbidding.EngineTestSupport.KEY;
import static ad.helper.openbidding.EngineTestSupport.REWARD_UNIT;
import static ad.helper.openbidding.EngineTestSupport.call;
import static ad.helper.openbidding.EngineTestSupport.freshProcess;
import static ad.helper.openbidding.EngineTestSupport.natives;
import static ad.helper.openbidding.EngineTestSupport.openScreen;
import static ad.helper.openbidding.EngineTestSupport.server;
import static ad.helper.openbidding.EngineTestSupport.tapAndClose;
import static ad.helper.openbidding.EngineTestSupport.testDeviceId;
import static ad.helper.openbidding.EngineTestSupport.withoutReload;
import static ad.helper.openbidding.EngineTestSupport.waitUntil;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.Cocos2dxAdView;
import ad.helper.openbidding.interstitial.Cocos2dxInterstitial;
import ad.helper.openbidding.interstitial.UnrealInterstitial;
import ad.helper.openbidding.reward.Cocos2dxReward;
import ad.helper.openbidding.reward.UnrealReward;

import android.app.Activity;

import com.google.android.gms.ads.AdActivity;
import com.google.android.ump.ConsentFormActivity;
import com.prilatec.sdk.AdFrequency;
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

/** Cocos2d-x's and Unreal's side: JNI calls by name, answers through the native callbacks of the C stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EngineNativeJobsTest {
    private Activity activity;
    /**
     * Null in the ad-free and consent tests, so tearDown only stops a server that was started.
     */
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        activity = EngineTestSupport.activity();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startUp() throws Exception {
        // Passing the class makes call() invoke the static method with a null receiver.
        call(BidmadCommon.class, "initializeSdkWithCbListener", activity, KEY);
        waitUntil(() -> natives().contains("BidmadCommon.onInitializedCb(true)"));
    }

    /** The user watches the ad that show() opened (for the reward's time when it is one) and closes it. */
    private void watch() {
        // Idles first so the show's startActivity has been issued before openScreen looks for it.
        shadowOf(getMainLooper()).idle();
        ActivityController<AdActivity> screen = openScreen(AdActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(AdActivity.REWARD_SECONDS));
        tapAndClose(screen, "close");
    }

    @Test
    public void cocosStartsUpThenABannerLoadsAndAZoneWithoutAdsFails() throws Exception {
        server = server("c-banner", BANNER_UNIT);
        startUp();

        Cocos2dxAdView banner = Cocos2dxAdView.getInstance("c-banner");
        // Each instance is bound to the activity before it makes its view.
        banner.setActivity(activity);
        call(banner, "makeAdView");
        // The position value is passed through as given and used by loadWithAdPosition, while the
        // empty zone below loads by y instead.
        call(banner, "setAdPosition", 8);
        call(banner, "loadWithAdPosition");
        // c-empty has no entry in the server's zones, so its load reports a failure.
        Cocos2dxAdView empty = Cocos2dxAdView.getInstance("c-empty");
        empty.setActivity(activity);
        call(empty, "makeAdView");
        call(empty, "loadWithY");
        // Three callbacks: the start-up's, the banner's load and the empty zone's failure, in
        // whichever order the two loads finish.
        waitUntil(() -> natives().size() == 3);

        assertTrue(natives().contains("Cocos2dxAdView.onLoadAdCb(c-banner)"));
        // The failure callback's text starts with the zone id and a bracketed part; on failure the
        // message shows the whole list.
        assertTrue(natives().toString(), natives().stream().anyMatch(c -> c.startsWith("Cocos2dxAdView.onLoadFailAdCb(c-empty,[")));
        assertTrue(banner.getView().isShown());
    }

    @Test
    public void cocosInterstitialLoadsShowsAndCloses() throws Exception {
        server = server("c-inter", INTERSTITIAL_UNIT);
        startUp();
        Cocos2dxInterstitial interstitial = Cocos2dxInterstitial.getInstance("c-inter");
        interstitial.setActivity(activity);
        call(interstitial, "makeInterstitial");
        interstitial.load();
        // Two callbacks: the start-up's and the first load's.
        waitUntil(() -> natives().size() == 2);
        interstitial.show();
        watch();
        // Five: the start-up, load, show and close, plus the load report of the reload that
        // follows the show.
        waitUntil(() -> natives().size() == 5);

        // The reload after the show may report at any time after it.
        assertEquals(Arrays.asList("BidmadCommon.onInitializedCb(true)", "Cocos2dxInterstitial.onLoadAdCb(c-inter)",
                "Cocos2dxInterstitial.onShowAdCb(c-inter)", "Cocos2dxInterstitial.onCloseAdCb(c-inter)"),
                withoutReload(natives(), "Cocos2dxInterstitial.onShowAdCb(c-inter)", "Cocos2dxInterstitial.onLoadAdCb(c-inter)"));
    }

    @Test
    public void cocosRewardLoadsShowsCompletesAndCloses() throws Exception {
        server = server("c-reward", REWARD_UNIT);
        startUp();
        Cocos2dxReward reward = Cocos2dxReward.getInstance("c-reward");
        reward.setActivity(activity);
        call(reward, "makeReward");
        reward.load();
        // Two callbacks: the start-up's and the load's.
        waitUntil(() -> natives().size() == 2);
        reward.show();
        watch();
        // Six: start-up, load, show, completion and close, plus the reload's load report.
        waitUntil(() -> natives().size() == 6);

        // The reload after the show may report at any time after it.
        assertEquals(Arrays.asList("BidmadCommon.onInitializedCb(true)", "Cocos2dxReward.onLoadAdCb(c-reward)",
                "Cocos2dxReward.onShowAdCb(c-reward)", "Cocos2dxReward.onCompleteAdCb(c-reward)",
                "Cocos2dxReward.onCloseAdCb(c-reward)"),
                withoutReload(natives(), "Cocos2dxReward.onShowAdCb(c-reward)", "Cocos2dxReward.onLoadAdCb(c-reward)"));
    }

    @Test
    public void unrealInterstitialAndRewardAnswerWithTheEnginesIds() throws Exception {
        server = server("x-inter", INTERSTITIAL_UNIT, "x-reward", REWARD_UNIT);
        startUp();
        // The second argument is the engine's own id, which every Unreal callback carries next to
        // the zone id.
        UnrealInterstitial interstitial = UnrealInterstitial.getInstance("x-inter", "ue-1");
        interstitial.setActivity(activity);
        call(interstitial, "makeInterstitial");
        interstitial.load();
        UnrealReward reward = UnrealReward.getInstance("x-reward", "ue-2");
        reward.setActivity(activity);
        call(reward, "makeReward");
        reward.load();
        // Three: the start-up and the two loads. The loads arrive in no fixed order, which is why
        // containsAll checks them and the ordered check starts at index 3.
        waitUntil(() -> natives().size() == 3);
        assertTrue(interstitial.isLoaded() && reward.isLoaded());
        // The interstitial's screen is shown and closed before the reward is shown, so their
        // callbacks do not interleave.
        interstitial.show();
        watch();
        reward.show();
        watch();
        // Eight: the three above, two for the interstitial and three for the reward.
        waitUntil(() -> natives().size() == 8);

        // No auto-reload on the Unreal side.
        assertEquals(Arrays.asList("UnrealInterstitial.onShowAdCb(x-inter,ue-1)", "UnrealInterstitial.onCloseAdCb(x-inter,ue-1)",
                "UnrealReward.onShowAdCb(x-reward,ue-2)", "UnrealReward.onCompleteAdCb(x-reward,ue-2)",
                "UnrealReward.onCloseAdCb(x-reward,ue-2)"), natives().subList(3, 8));
        assertTrue(natives().containsAll(Arrays.asList("UnrealInterstitial.onLoadAdCb(x-inter,ue-1)",
                "UnrealReward.onLoadAdCb(x-reward,ue-2)")));
    }

    @Test
    public void theAdFreeWindowReachesTheNativeSide() throws Exception {
        // No start-up here: the listener is set by name, as the native side does, on the ad-free
        // singleton that freshProcess reset.
        call(AdFreeInformation.getInstance(activity), "setOnAdFreeCbListener");
        AdFrequency frequency = AdFrequency.getInstance(activity);
        // A 300 ms window keeps its end well within waitUntil's limit.
        frequency.setAdBlockTime(300);
        frequency.start();
        // Three callbacks, checked in order: false, true, false.
        waitUntil(() -> natives().size() == 3);

        assertEquals(Arrays.asList("AdFreeInformation.onAdFreeCb(false)", "AdFreeInformation.onAdFreeCb(true)",
                "AdFreeInformation.onAdFreeCb(false)"), natives());
    }

    @Test
    public void consentEventsReachTheNativeSide() throws Exception {
        GoogleGDPRConsent consent = new GoogleGDPRConsent(activity);
        // Registers the callbacks that forward consent events to native code; call() reaches the
        // method whatever its visibility.
        call(consent, "setListenerForCpp");
        // Same debug settings as the Flutter consent test, so a form is available to load and
        // show.
        consent.setDebug(testDeviceId(), true);
        consent.requestConsentInfoUpdate();
        waitUntil(() -> natives().size() == 1);
        consent.loadForm();
        waitUntil(() -> natives().size() == 2);
        consent.showForm();
        shadowOf(getMainLooper()).idle();
        // Refusing consent closes the form, and its dismissal reports the text Form closed.
        tapAndClose(openScreen(ConsentFormActivity.class), "Do not consent");

        assertEquals(Arrays.asList("GoogleGDPRConsent.onConsentInfoUpdateSuccessCb()",
                "GoogleGDPRConsent.onConsentFormLoadSuccessCb()", "GoogleGDPRConsent.onConsentFormDismissedCb(Form closed)"),
                natives());
    }
}
