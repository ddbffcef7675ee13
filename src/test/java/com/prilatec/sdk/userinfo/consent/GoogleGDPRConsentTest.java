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

import com.google.android.ump.ConsentFormActivity;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The UMP consent flow and the choice it leaves in Consent for the adapters. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGDPRConsentTest {
    private final Locale locale = Locale.getDefault();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private GoogleGDPRConsent consent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** A consent flow in the given country, its info update done; each callback recorded. */
    private void updateIn(Locale country) {
        Locale.setDefault(country);
        consent = new GoogleGDPRConsent(activity);
        consent.setListener(new GoogleGDPRListener() {
            @Override public void onConsentInfoUpdateSuccess() { events.add("updated"); }
            @Override public void onConsentInfoUpdateFailure(FormError e) { events.add("update failed"); }
            @Override public void onConsentFormLoadSuccess() { events.add("loaded"); }
            @Override public void onConsentFormLoadFailure(FormError e) { events.add("load failed:" + e.getErrorCode()); }
            @Override public void onConsentFormDismissed(FormError e) { events.add(e == null ? "dismissed" : "dismiss failed"); }
        });
        consent.requestConsentInfoUpdate();
        shadowOf(getMainLooper()).idle();
    }

    /** Shows the loaded form and answers it with the button of that label. */
    private void answerForm(String label) {
        consent.loadForm();
        shadowOf(getMainLooper()).idle();
        consent.showForm();
        shadowOf(getMainLooper()).idle();
        ActivityController<ConsentFormActivity> form = Robolectric.buildActivity(ConsentFormActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        button(form.get().getWindow().getDecorView(), label).performClick();
        form.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    private static Button button(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void inTheEeaTheFormIsShownAndConsentIsStoredForTheAdapters() {
        updateIn(Locale.GERMANY);
        assertEquals(GoogleGDPRConsent.ConsentStatus.REQUIRED, consent.getConsentStatus());
        assertTrue(consent.isConsentFormAvailable());

        answerForm("Consent");

        assertEquals(Arrays.asList("updated", "loaded", "dismissed"), events);
        assertEquals(GoogleGDPRConsent.ConsentStatus.OBTAINED, consent.getConsentStatus());
        Consent stored = new Consent(activity);
        assertTrue(stored.isConsentObtain());
        assertEquals(Consent.GDPRConsentStatus.YES, stored.getGdprConsent());
    }
}
