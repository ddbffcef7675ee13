/*
 * Robolectric tests of the game-engine bridges: Unity and Cocos2dx banners, and Unity and Unreal
 * interstitials and rewards. They check the RelativeLayout rules and margins each banner ends up
 * with. They also check that loads before start-up fail with 100 without reaching the server, and
 * that getInstance returns one object per zone or engine id. The EngineTestSupport helpers call
 * methods by name and collect the messages sent to the engines in unity() and natives(). startUp
 * initialises the SDK against a server that serves the two banner zones.
 */
package ad.helper.openbidding;

import static ad.helper.openbidding.EngineTestSupport.BANNER_UNIT;
import static ad.helper.openbidding.EngineTestSupport.KEY;
import static ad.helper.openbidding.EngineTestSupport.call;
import static ad.helper.openbidding.EngineTestSupport.freshProcess;
import static ad.helper.openbidding.EngineTestSupport.natives;
import static ad.helper.openbidding.EngineTestSupport.server;
import static ad.helper.openbidding.EngineTestSupport.unity;
import static ad.helper.openbidding.EngineTestSupport.waitUntil;
import static android.os.Looper.getMainLooper;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.CENTER_IN_PARENT;
import static android.widget.RelativeLayout.CENTER_VERTICAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.BaseAdView;
import ad.helper.openbidding.adview.Cocos2dxAdView;
import ad.helper.openbidding.adview.UnityAdView;
import ad.helper.openbidding.interstitial.UnityInterstitial;
import ad.helper.openbidding.interstitial.UnrealInterstitial;
import ad.helper.openbidding.reward.UnrealReward;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.VendorServer;

/** The rules the engine bridges rest on: banner positions and margins, init gating, one instance per zone or engine id. */
@RunWith(RobolectricTestRunner.class)
public class EngineBannerRulesTest {
    /** The RelativeLayout rules of each position code 0..8, start and end as a left-to-right layout resolves them. */
    private static final int[][] POSITIONS = {{CENTER_IN_PARENT}, {CENTER_HORIZONTAL, ALIGN_PARENT_TOP},
            {CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM}, {CENTER_VERTICAL, ALIGN_PARENT_LEFT},
            {CENTER_VERTICAL, ALIGN_PARENT_RIGHT}, {ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT},
            {ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT}, {ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT},
            {ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}};

    private Activity activity;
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
        // Only r-unity and r-cocos are served; other zones used in the tests, such as r-none, have
        // nothing listed.
        server = server("r-unity", BANNER_UNIT, "r-cocos", BANNER_UNIT);
        call(BidmadCommon.class, "initializeSdkWithUnityListener", activity, KEY);
        // The Unity initialisation result arrives as the message OnInitialized(true) in the unity
        // list, which marks the end of start-up.
        waitUntil(() -> unity().contains("OnInitialized(true)"));
    }

    private static List<Integer> rules(BaseAdView banner) {
        // getRules returns an array indexed by verb, where a nonzero entry means the rule is set;
        // the loop collects the set verbs in ascending order.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getView().getLayoutParams()).getRules();
        List<Integer> set = new ArrayList<>();
        for (int verb = 0; verb < rules.length; verb++) if (rules[verb] != 0) set.add(verb);
        return set;
    }

    private static List<Integer> sorted(int... verbs) {
        List<Integer> list = new ArrayList<>();
        for (int v : verbs) list.add(v);
        // Sorted to match the ascending order that rules() yields: position 1's CENTER_HORIZONTAL
        // and ALIGN_PARENT_TOP, verbs 14 and 10, become [10, 14].
        list.sort(null);
        return list;
    }

    private static int[] margins(BaseAdView banner) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getView().getLayoutParams();
        // Left, top, right, bottom: the order of the expected arrays below.
        return new int[] {lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }

    @Test
    public void engineBannersTakeTheAnchorOfEachPositionCodeAndTheirDpMargins() throws Exception {
        startUp();
        // The dp values times the density, truncated by the int cast: at density 1 these are 30
        // and 12, at 1.5 they are 45 and 18.
        int px = (int) (30 * activity.getResources().getDisplayMetrics().density);
        int leftPx = (int) (12 * activity.getResources().getDisplayMetrics().density);
        UnityAdView unityBanner = UnityAdView.getInstance("r-unity");
        unityBanner.setContext(activity);
        // makeAdView is called before any load; the Unity banner is given a context and the Cocos
        // banner an activity.
        call(unityBanner, "makeAdView");
        Cocos2dxAdView cocosBanner = Cocos2dxAdView.getInstance("r-cocos");
        cocosBanner.setActivity(activity);
        call(cocosBanner, "makeAdView");

        for (BaseAdView banner : new BaseAdView[] {unityBanner, cocosBanner}) {
            for (int code = 0; code < POSITIONS.length; code++) {
                call(banner, "setAdPosition", code);
                call(banner, "loadWithAdPosition");
                // Idling runs whatever was posted to the main looper, so the new layout params are
                // in place before they are read.
                shadowOf(getMainLooper()).idle();
                assertEquals("position " + code, sorted(POSITIONS[code]), rules(banner));
                assertTrue(banner.getView().isShown());
            }
            call(banner, "setBottom", 30);
            call(banner, "loadWithY");
            shadowOf(getMainLooper()).idle();
            assertEquals(sorted(CENTER_HORIZONTAL, ALIGN_PARENT_BOTTOM), rules(banner));
            // loadWithY anchors the banner at the bottom center and turns 30 into a bottom margin
            // of px, with the other margins zero.
            assertTrue(Arrays.equals(new int[] {0, 0, 0, px}, margins(banner)));
            call(banner, "setLeft", 12);
            call(banner, "loadWithXY");
            shadowOf(getMainLooper()).idle();
            assertEquals(sorted(ALIGN_PARENT_BOTTOM), rules(banner));
            // loadWithXY drops the centering, keeps the bottom margin set earlier, and adds the
            // left margin from setLeft.
            assertTrue(Arrays.equals(new int[] {leftPx, 0, 0, px}, margins(banner)));
        }

        // Unity re-lays out a banner without loading it again (counted once both banners' requests are in).
        waitUntil(() -> server.requests("/serving/ms3.php").size() >= 2);
        // Taken once both banners have asked the server, so a re-layout that loaded again would
        // raise the count.
        int requests = server.requests("/serving/ms3.php").size();
        call(unityBanner, "setAdPosition", 6);
        // As the assertions show, setReplace with 2 re-applies the stored position code, here 6,
        // top right; with 0 it re-applies the bottom margin from setBottom.
        call(unityBanner, "setReplace", 2);
        shadowOf(getMainLooper()).idle();
        assertEquals(sorted(POSITIONS[6]), rules(unityBanner));
        call(unityBanner, "setReplace", 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(Arrays.equals(new int[] {0, 0, 0, px}, margins(unityBanner)));
        assertEquals(requests, server.requests("/serving/ms3.php").size());
        // Each re-layout leaves one container per banner over the screen.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void aUnityBannerHidesShowsAndIsRemovedAndShowingOneNotMadeYetDoesNothing() throws Exception {
        startUp();
        // showBannerView on a banner whose view was never made is expected not to throw; the
        // request count at the end shows it asked the server nothing.
        UnityAdView notMade = UnityAdView.getInstance("r-later");
        notMade.setContext(activity);
        call(notMade, "showBannerView");
        UnityAdView banner = UnityAdView.getInstance("r-unity");
        banner.setContext(activity);
        call(banner, "makeAdView");
        call(banner, "loadWithAdPosition");
        // Waiting for the load message ensures there is a placed view to hide, show and remove.
        waitUntil(() -> unity().contains("OnBannerLoad(r-unity)"));

        call(banner, "hideBannerView");
        assertFalse(banner.getView().isShown());
        call(banner, "showBannerView");
        assertTrue(banner.getView().isShown());
        call(banner, "removeBanner");
        assertNull(banner.getView().getParent());
        // One request in all: hiding, showing and removing never load again.
        assertEquals(1, server.requests("/serving/ms3.php").size());
    }

    @Test
    public void beforeStartUpEngineLoadsFailWith100AndRequestNothingButCocosXYLoads() throws Exception {
        // There is no start-up in this test, so the SDK stays uninitialised while the server is
        // ready to answer.
        server = server("g-unity", BANNER_UNIT, "g-cocos", BANNER_UNIT);
        UnityAdView unityBanner = UnityAdView.getInstance("g-unity");
        unityBanner.setContext(activity);
        call(unityBanner, "makeAdView");
        call(unityBanner, "loadWithAdPosition");
        UnityInterstitial interstitial = UnityInterstitial.getInstance("g-inter");
        interstitial.setActivity(activity);
        interstitial.setContext(activity);
        call(interstitial, "makeInterstitial");
        interstitial.load();
        Cocos2dxAdView cocosBanner = Cocos2dxAdView.getInstance("g-cocos");
        cocosBanner.setActivity(activity);
        call(cocosBanner, "makeAdView");
        call(cocosBanner, "loadWithY");
        shadowOf(getMainLooper()).idle();

        // Three failure messages: two to Unity, in call order, and one to the native Cocos bridge.
        assertEquals(3, unity().size() + natives().size());
        // Only the prefixes are compared, because the rest of each message is the error text.
        assertTrue(unity().get(0), unity().get(0).startsWith("OnBannerLoadFail(g-unity+[code: 100]"));
        assertTrue(unity().get(1), unity().get(1).startsWith("OnInterstitialLoadFail(g-inter+[code: 100]"));
        assertTrue(natives().get(0), natives().get(0).startsWith("Cocos2dxAdView.onLoadFailAdCb(g-cocos,[100] "));
        assertTrue(server.requests("/serving/ms3.php").isEmpty());

        // loadWithXY has no start-up check: it asks the server, which finds no started network to serve.
        call(cocosBanner, "loadWithXY");
        // The second native message is the result of the XY load.
        waitUntil(() -> natives().size() == 2);
        assertEquals("g-cocos", server.requests("/serving/ms3.php").get(0).param("area_idx"));
    }

    @Test
    public void oneInstancePerZoneOrEngineIdAndAFailedUnityBannerIsReplaced() throws Exception {
        startUp();
        UnityAdView failing = UnityAdView.getInstance("r-none");
        failing.setContext(activity);
        call(failing, "makeAdView");
        call(failing, "loadWithAdPosition");
        // Two Unity messages: OnInitialized(true) from start-up, and the load failure of r-none, a
        // zone the server does not serve.
        waitUntil(() -> unity().size() == 2);
        assertSame(UnityAdView.getInstance("r-unity"), UnityAdView.getInstance("r-unity"));

        UnityAdView replaced = UnityAdView.getInstance("r-none");
        // The failed banner's removal from the screen runs on the main looper, so the looper is
        // idled before the old view's parent is checked.
        shadowOf(getMainLooper()).idle();
        assertNotSame(failing, replaced);
        assertNull(failing.getView().getParent());
        // From now on the replacement is the only instance for r-none.
        assertSame(replaced, UnityAdView.getInstance("r-none"));
        assertSame(Cocos2dxAdView.getInstance("r-cocos"), Cocos2dxAdView.getInstance("r-cocos"));
        assertSame(UnityInterstitial.getInstance("r-i"), UnityInterstitial.getInstance("r-i"));

        // Unreal objects are keyed by the engine's id: the zone of a later call is not looked at.
        UnrealInterstitial first = UnrealInterstitial.getInstance("zone-a", "ue-1");
        assertSame(first, UnrealInterstitial.getInstance("zone-b", "ue-1"));
        assertNotSame(first, UnrealInterstitial.getInstance("zone-a", "ue-2"));
        // Rewards are looked up the same way, by engine id alone.
        UnrealReward reward = UnrealReward.getInstance("zone-a", "ue-1");
        assertSame(reward, UnrealReward.getInstance("zone-c", "ue-1"));
        assertNotSame(reward, UnrealReward.getInstance("zone-a", "ue-3"));
    }
}
