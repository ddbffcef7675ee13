// Stand-in for Google UMP: com.google.android.ump.UserMessagingPlatform. A form loads only after an update found
// the user in a region that needs consent.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the real class, there is no loadAndShowConsentFormIfRequired or showPrivacyOptionsForm.
 */
public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    /** The state lives in the app's preferences, so every instance for the app sees the same. */
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener success,
                                       final OnConsentFormLoadFailureListener failure) {
        final ConsentInformation info = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info.isConsentFormAvailable()) {
                    success.onConsentFormLoadSuccess(new ConsentForm(info));
                } else {
                    failure.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                            "No available form can be built."));
                }
            }
        });
    }
}
