/*
 * Callbacks with a success and a failure method for each of two steps, updating the consent info
 * and loading the form, plus one for the form's dismissal.
 */
package com.prilatec.sdk.userinfo.consent;

import com.google.android.ump.FormError;

/**
 * Receives the result of each step of the GoogleGDPRConsent flow.
 */
public interface GoogleGDPRListener {
    void onConsentInfoUpdateSuccess();

    void onConsentInfoUpdateFailure(FormError error);

    void onConsentFormLoadSuccess();

    void onConsentFormLoadFailure(FormError error);

    /**
     * error is null when the form was closed normally.
     */
    void onConsentFormDismissed(FormError error);
}
