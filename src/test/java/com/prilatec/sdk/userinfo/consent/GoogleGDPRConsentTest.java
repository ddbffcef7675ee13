/*
 * Drives GoogleGDPRConsent through the UMP consent flow under Robolectric and checks both its
 * status and the choice a separate Consent reads afterwards. The country comes from the default
 * Locale, which updateIn sets per test and tearDown restores. updateIn also records every listener
 * callback in events, in order. answerForm loads and shows the form, builds the
 * ConsentFormActivity that the show asked for and clicks one of its buttons by label. The main
 * looper is idled after each step so posted callbacks have run before the asserts. One test also
 * loads an AppLovin banner to see whether the stored consent reaches the AppLovin SDK.
 */
package com.prilatec.sdk.userinfo.consent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ad.helper.openbidding.BidmadCommon;
import ad.helper.openbidding.adview.BidmadBannerAd;

import com.google.android.ump.ConsentFormActivity;
import com.google.android.ump.FormError;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.CoreTestSupport;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.applovin.AppLovinService;
import stub.server.VendorServer;

/** The UMP consent flow and the choice it leaves in Consent for the adapters. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGDPRConsentTest {
    /**
     * The default Locale is process-wide. It is saved here and put back in tearDown so that the
     * next test does not run in the last test's country.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * The tests compare this whole list, so an extra or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GoogleGDPRConsent consent;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start the form
        // activity and host the banner view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A consent flow in the given country, its info update done; each callback recorded. */
    private void updateIn(Locale country) {
        // Tests choose the country only through this default: Germany and France expect REQUIRED,
        // and the US expects NOT_REQUIRED.
        Locale.setDefault(country);
        consent = new GoogleGDPRConsent(activity);
        consent.setListener(new GoogleGDPRListener() {
            @Override public void onConsentInfoUpdateSuccess() { events.add("updated"); }
            @Override public void onConsentInfoUpdateFailure(FormError e) { events.add("update failed"); }
            @Override public void onConsentFormLoadSuccess() { events.add("loaded"); }
            @Override public void onConsentFormLoadFailure(FormError e) { events.add("load failed:" + e.getErrorCode()); }
            // A null error is recorded as a plain dismissal, and any error as a failed one.
            @Override public void onConsentFormDismissed(FormError e) { events.add(e == null ? "dismissed" : "dismiss failed"); }
        });
        consent.requestConsentInfoUpdate();
        // Idling runs the callbacks posted to the main looper, so "updated" is in events before
        // the test reads the status.
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the loaded form and answers it with the button of that label. */
    private void answerForm(String label) {
        consent.loadForm();
        // The load callback must have run before showForm, or there would be no loaded form to
        // show.
        shadowOf(getMainLooper()).idle();
        consent.showForm();
        shadowOf(getMainLooper()).idle();
        // Robolectric only records started activities. The form is built here from the intent
        // showForm started, which getNextStartedActivity hands back once.
        ActivityController<ConsentFormActivity> form = Robolectric.buildActivity(ConsentFormActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // If no button carries the label, button returns null and this click throws, failing the
        // test.
        button(form.get().getWindow().getDecorView(), label).performClick();
        // The form is ended as a finished activity would be, and the idle that follows lets the
        // dismissal reach the listener.
        form.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search: the view itself is checked first, then each child in index order, and
     * the first match wins. contentEquals compares the CharSequence from getText even when it is
     * not a String.
     */
    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        // For a view that is not a ViewGroup the condition is false at once, so a leaf that is not
        // the button gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void inTheEeaTheFormIsShownAndConsentIsStoredForTheAdapters() throws Exception {
        updateIn(Locale.GERMANY);
        assertEquals(GoogleGDPRConsent.ConsentStatus.REQUIRED, consent.getConsentStatus());
        assertTrue(consent.isConsentFormAvailable());

        answerForm("Consent");

        // Only one load and one dismissal appear; the form is loaded once and closed by the click.
        assertEquals(Arrays.asList("updated", "loaded", "dismissed"), events);
        assertEquals(GoogleGDPRConsent.ConsentStatus.OBTAINED, consent.getConsentStatus());
        // The choice is read through a Consent built from the activity, so the test sees what was
        // stored rather than what consent holds.
        Consent stored = new Consent(activity);
        assertTrue(stored.isConsentObtain());
        assertEquals(Consent.GDPRConsentStatus.YES, stored.getGdprConsent());
        assertTrue("an AppLovin banner passes the consent on", appLovinConsentAfterABannerLoad());
    }

    /** Loads a banner through AppLovin against the stand-in servers; the consent its SDK was given. */
    private boolean appLovinConsentAfterABannerLoad() throws Exception {
        CoreTestSupport.freshProcess();
        AppLovinService.clear();
        AppLovinService.putZone("fill", 0, "creative-1");
        // pubid "fill" names the zone put on AppLovinService above, and zone-c is the zone id the
        // banner asks for, so this single network is the one tried.
        JSONObject network = new JSONObject().put("adtype", ADS.AD_APPLOVIN).put("adcode", "al-sdk-key")
                .put("pubid", "fill").put("order", 1).put("adweight", 100).put("width", "320").put("height", "50")
                .put("areaidx", "1").put("adv_price", "1.0");
        VendorServer server = CoreTestSupport.server(false, null, new JSONObject().put("zone-c",
                new JSONArray().put(network)).toString());
        try {
            // An array holds the result because the lambda can only capture effectively final
            // locals; null means the callback has not come yet.
            Boolean[] init = {null};
            BidmadCommon.initializeSdk(activity, CoreTestSupport.KEY, ok -> init[0] = ok);
            CoreTestSupport.waitUntil(() -> init[0] != null);
            List<String> banner = new ArrayList<>();
            BidmadBannerAd ad = new BidmadBannerAd(activity, "zone-c");
            ad.setAdViewListener(new AdViewListener() {
                @Override public void onLoadAd() { banner.add("load"); }
                @Override public void onLoadFailAd(BMAdError e) { banner.add("fail"); }
                @Override public void onClickAd() { }
            });
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad.getView());
            ad.load();
            // Either load or fail ends the wait; the flag is read in both cases.
            CoreTestSupport.waitUntil(() -> !banner.isEmpty());
            ad.onPause();
            // The AppLovin stand-in keeps the flags the app gives it in these preferences.
            return activity.getSharedPreferences("applovin_stub_privacy", 0).getBoolean("consent", false);
        } finally {
            // The server is stopped even when a wait above throws.
            server.stop();
        }
    }

    @Test
    public void outsideTheEeaConsentIsNotRequiredInTheSdksCodesAndNoFormLoads() {
        updateIn(Locale.US);
        assertEquals(GoogleGDPRConsent.ConsentStatus.NOT_REQUIRED, consent.getConsentStatus());
        assertFalse(consent.isConsentFormAvailable());

        consent.loadForm();
        shadowOf(getMainLooper()).idle();

        // With consent not required there is no form, so loadForm fails with INVALID_OPERATION
        // after the successful update, and no dismissal follows.
        assertEquals(Arrays.asList("updated", "load failed:" + FormError.ErrorCode.INVALID_OPERATION), events);
        assertFalse(new Consent(activity).isConsentObtain());
    }

    @Test
    public void aDeclinedFormIsStoredAsNoAndResetForgetsTheChoice() {
        updateIn(Locale.FRANCE);
        answerForm("Do not consent");

        // OBTAINED only means a choice was made; a refusal shows in the stored value, which is NO.
        assertEquals(GoogleGDPRConsent.ConsentStatus.OBTAINED, consent.getConsentStatus());
        assertEquals(Consent.GDPRConsentStatus.NO, new Consent(activity).getGdprConsent());

        // reset returns the status to UNKNOWN and clears the stored choice, as the asserts below
        // check.
        consent.reset();

        assertEquals(GoogleGDPRConsent.ConsentStatus.UNKNOWN, consent.getConsentStatus());
        assertFalse(new Consent(activity).isConsentObtain());
    }
}
