/*
 * Exercises the IronSource adapters against a stub network that answers from AdInventory and a
 * stub server that logs what the SDK reports. Each test fills AdInventory, serves zones of {app
 * key, instance} entries, starts the SDK and drives a public ad class. It checks listener events
 * through Events and reported outcomes through awaitLogs, whose entries read "position:outcome".
 * Several tests read static state (IronSource's APP_KEYS and the adapters' slot maps) to see when
 * a load is pending or a slot is freed. rotate switches Robolectric's orientation qualifier
 * between loads.
 */
package com.prilatec.sdk.adapter.ironsource;

import static android.os.Looper.getMainLooper;
import static com.prilatec.sdk.CoreTestSupport.getStatic;
import static com.prilatec.sdk.CoreTestSupport.waitUntil;
import static com.prilatec.sdk.adapter.NetworkJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.helper.openbidding.adview.BidmadBannerAd;
import ad.helper.openbidding.interstitial.BidmadInterstitialAd;
import ad.helper.openbidding.reward.BidmadRewardAd;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.adnet.AdInventory;
import stub.adnet.AdScreenActivity;
import stub.server.VendorServer;

/**
 * IronSource (LevelPlay) through the public ad classes: fill, reward, and no fill (606/1158/1058) versus failure;
 * a banner paused during its load; a rotation while an ad is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceJobsTest {
    private static final String IS = IronSourceAdapter.TAG;
    /**
     * FAIL carries a blank instance; NO_FILL names an instance the tests put into AdInventory with
     * no ad text.
     */
    private static final String[] FAIL = {"is-app", ""};
    private static final String[] NO_FILL = {"is-app", "no-fill"};
    private VendorServer server;

    @Before
    public void setUp() {
        // AdInventory is static, so it is emptied before each test. Auto-reload is off so that no
        // extra load adds events the expected sequences do not list.
        AdInventory.clear();
        BidmadInterstitialAd.setAutoReload(false);
        BidmadRewardAd.setAutoReload(false);
    }

    @After
    public void tearDown() {
        // answerMillis is static too; resetting it keeps one test's delay from slowing the next.
        AdInventory.answerMillis = 0;
        finish(server);
    }

    @Test
    public void bannerGoesPastAFailureAndANoFillToItsAd() throws Exception {
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "no-fill");
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "banner", "IronSource banner");
        server = server(zone(ZONE, IS, "320x50", FAIL, NO_FILL, new String[]{"is-app", "banner"}));
        Activity activity = startUp();
        BidmadBannerAd banner = new BidmadBannerAd(activity, ZONE);
        Events events = new Events();
        banner.setAdViewListener(events);

        banner.load();
        events.await("load");
        assertTrue(text(banner.getView()).contains("IronSource banner"));
        // The positions prove the order: failure at entry 1, no-fill at 2, load at 3.
        awaitLogs(server, "1:fail", "2:nofill", "3:load");
        banner.onPause();
    }

    @Test
    public void interstitialFailsOnAnUnknownAppKeyHasNoFillThenShowsAndCloses() throws Exception {
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "inter"}));
        BidmadInterstitialAd ad = new BidmadInterstitialAd(startUp(), ZONE);
        Events events = new Events();
        ad.setInterstitialListener(events);

        ad.load();
        // With AdInventory empty the app key is unknown, so the load fails. The listener hears the
        // same loadFail:111 for failure and no-fill alike; only the server log tells them apart.
        events.await("loadFail:111");
        // Registering the instance without ad text turns the next answer into a no-fill.
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "inter");
        ad.load();
        // await takes the whole sequence heard so far, not only the newest event.
        events.await("loadFail:111", "loadFail:111");
        // Both attempts went to the zone's single entry, hence position 1 for each.
        awaitLogs(server, "1:fail", "1:nofill");

        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "inter", "IronSource interstitial");
        ad.load();
        events.await("loadFail:111", "loadFail:111", "load");
        ad.show();
        assertTrue(playScreen(false).contains("IronSource interstitial"));
        events.await("loadFail:111", "loadFail:111", "load", "show", "close");
        awaitLogs(server, "1:load", "1:show");
    }

    @Test
    public void rewardFailsOnAnUnknownAppKeyHasNoFillThenCompletes() throws Exception {
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "reward"}));
        BidmadRewardAd ad = new BidmadRewardAd(startUp(), ZONE);
        Events events = new Events();
        ad.setRewardListener(events);

        ad.load();
        events.await("loadFail:111");
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "reward");
        ad.load();
        events.await("loadFail:111", "loadFail:111");
        awaitLogs(server, "1:fail", "1:nofill");

        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "reward", "IronSource video");
        ad.load();
        events.await("loadFail:111", "loadFail:111", "load");
        ad.show();
        assertTrue(playScreen(true).contains("IronSource video"));
        // A reward adds "complete" between show and close, and the server logs it as well.
        events.await("loadFail:111", "loadFail:111", "load", "show", "complete", "close");
        awaitLogs(server, "1:load", "1:show", "1:complete");
    }

    /** A banner paused (its adapter destroyed) before IronSource answers its load hears no 5 s timeout later. */
    @Test
    public void bannerPausedWhileItsLoadIsPendingHearsNoTimeout() throws Exception {
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "banner", "IronSource banner");
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "banner"}));
        BidmadBannerAd banner = new BidmadBannerAd(startUp(), ZONE);
        Events events = new Events();
        banner.setAdViewListener(events);
        // APP_KEYS is emptied so its BANNER key appears only once this banner's load reaches
        // IronSource.
        Map<?, ?> appKeys = (Map<?, ?>) getStatic(IronSource.class, "APP_KEYS");
        appKeys.clear();
        AdInventory.answerMillis = 60000;

        banner.load();
        waitUntil(() -> appKeys.containsKey(IronSource.AD_UNIT.BANNER));
        banner.onPause();
        // Sleeping 5.5 s passes the 5 s timeout, and idling the main looper runs anything posted.
        // The listener must still have heard nothing.
        Thread.sleep(5500);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), events.heard);
    }

    /**
     * An ad is loaded in portrait (then shown, or not); the device turns to landscape and an ad of the same kind
     * (zone "z2", an app key IronSource does not know) fails to load. A rotation frees the slot of an ad that is
     * only loaded, with its module and activity; an ad on screen keeps it, and plays and closes as usual.
     */
    @Test
    public void aRotationFreesTheSlotOfALoadedAdButNotOfAnAdOnScreen() throws Exception {
        AdInventory.put(AdInventory.IRONSOURCE, "is-app", "ads", "IronSource ad");
        server = server(zone(ZONE, IS, "320x50", new String[]{"is-app", "ads"}),
                zone("z2", IS, "320x50", new String[]{"other-app", "ads"}));
        Activity activity = startUp();
        Map<?, ?> inters = (Map<?, ?>) getStatic(InterstitialIronSourceAdapter.class, "mappingInterstitial");
        Map<?, ?> rewards = (Map<?, ?>) getStatic(RewardIronSourceAdapter.class, "mappingReward");
        // The first round leaves the ad only loaded; the second shows it across the rotation. In
        // both, the landscape load of "z2" fails because its app key is unknown.
        for (boolean shown : new boolean[]{false, true}) {
            BidmadInterstitialAd inter = new BidmadInterstitialAd(activity, ZONE);
            Events heard = rotate(e -> { inter.setInterstitialListener(e); inter.load(); }, shown ? inter::show : null, e -> {
                BidmadInterstitialAd other = new BidmadInterstitialAd(activity, "z2");
                other.setInterstitialListener(e);
                other.load();
            });
            heard.await(shown ? new String[]{"load", "show", "close"} : new String[]{"load"});
            // The slot maps are static, so an empty map after each rotation shows the slot was
            // released.
            assertTrue(inters.isEmpty());

            BidmadRewardAd reward = new BidmadRewardAd(activity, ZONE);
            heard = rotate(e -> { reward.setRewardListener(e); reward.load(); }, shown ? reward::show : null, e -> {
                BidmadRewardAd other = new BidmadRewardAd(activity, "z2");
                other.setRewardListener(e);
                other.load();
            });
            heard.await(shown ? new String[]{"load", "show", "complete", "close"} : new String[]{"load"});
            assertTrue(rewards.isEmpty());
        }
    }

    /**
     * Loads still pending when a rotation lets a new adapter claim the slots, both failing (app keys IronSource
     * does not know): the first answer frees the slot, the second comes when no entry is pending; neither crashes.
     */
    @Test
    public void loadsFailingAfterARotationResetTheSlotsDoNotCrash() throws Exception {
        server = server(zone("z2", IS, "320x50", new String[]{"other-app", "ads"}),
                zone("z3", IS, "320x50", new String[]{"third-app", "ads"}));
        Activity activity = startUp();
        Map<?, ?> appKeys = (Map<?, ?>) getStatic(IronSource.class, "APP_KEYS");
        appKeys.clear();
        // A 10 s answer delay keeps both portrait loads pending while the landscape loads start.
        AdInventory.answerMillis = 10000;
        RuntimeEnvironment.setQualifiers("port");
        new BidmadInterstitialAd(activity, "z2").load();
        new BidmadRewardAd(activity, "z2").load();
        // Two app keys, one per ad kind, show both portrait loads reached IronSource.
        waitUntil(() -> appKeys.size() == 2);
        RuntimeEnvironment.setQualifiers("land");
        new BidmadInterstitialAd(activity, "z3").load();
        new BidmadRewardAd(activity, "z3").load();
        // Once "other-app" is gone, the landscape loads have claimed both slots.
        waitUntil(() -> !appKeys.containsValue("other-app"));
        // Advancing 10 s delivers the delayed failures; the test passes if handling them throws
        // nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
    }

    /**
     * In portrait, loads an ad and shows it (show not null); in landscape, another ad of the kind fails to load;
     * then the ad on screen plays to its end and is closed. Returns what the first ad heard.
     */
    private static Events rotate(Consumer<Events> load, Runnable show, Consumer<Events> loadOther) {
        RuntimeEnvironment.setQualifiers("port");
        Events events = new Events();
        load.accept(events);
        events.await("load");
        ActivityController<? extends AdScreenActivity> screen = null;
        if (show != null) {
            show.run();
            screen = openScreen();
        }
        RuntimeEnvironment.setQualifiers("land");
        Events other = new Events();
        loadOther.accept(other);
        // The other load fails while the first ad may still be on screen, before that ad is played
        // out.
        other.await("loadFail:111");
        if (screen != null) {
            // Advancing by PLAY_MILLIS lets the ad play to its end before its close view is
            // clicked. The screen then goes through pause, stop and destroy, and a last idle
            // delivers the resulting callbacks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(AdScreenActivity.PLAY_MILLIS));
            screen.get().getWindow().getDecorView().findViewWithTag("close").performClick();
            screen.pause().stop().destroy();
            shadowOf(getMainLooper()).idle();
        }
        return events;
    }
}
