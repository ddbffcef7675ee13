// Stand-in for Google UMP: com.google.android.ump.ConsentForm. show() opens ConsentFormActivity, a real screen
// with "Consent" and "Do not consent"; either choice obtains consent, and closing the screen dismisses the form.
// A form shows once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * In the real SDK ConsentForm is an interface; here it is a concrete class.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final Map<String, ConsentForm> showing = new HashMap<>();
    private static int nextKey = 0;

    final ConsentInformation info;
    OnConsentFormDismissedListener listener;
    private boolean shown = false;

    ConsentForm(ConsentInformation info) {
        this.info = info;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        if (shown || activity == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                            shown ? "The form has already been shown." : "No activity to show the form on."));
                }
            });
            return;
        }
        shown = true;
        this.listener = listener;
        String key = String.valueOf(nextKey++);
        showing.put(key, this);
        activity.startActivity(new Intent(activity, ConsentFormActivity.class).putExtra(ConsentFormActivity.EXTRA_KEY, key));
    }

    static ConsentForm take(String key) {
        return showing.remove(key);
    }
}
