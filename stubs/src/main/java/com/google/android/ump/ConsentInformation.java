// Stand-in for Google UMP: com.google.android.ump.ConsentInformation. An update decides whether the user is in
// a region that needs consent (the debug geography on a test device, else the device's country: the EEA, the
// UK and Switzerland), keeps the status in its own preferences and writes IABTCF_gdprApplies to the app's
// default preferences, as a TCF consent tool does.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The real ConsentInformation is an interface with more members, such as canRequestAds and the
 * privacy options requirement status.
 */
public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final List<String> REGULATED = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "IS", "LI", "NO", "GB", "CH");
    private static final String STATUS = "consent_status";
    private static final String REGULATED_KEY = "consent_regulated";

    private final Context context;
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("com.google.android.ump", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt(STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(REGULATED_KEY, false);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener success,
                                         final OnConsentInfoUpdateFailureListener failure) {
        Handler main = new Handler(Looper.getMainLooper());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    failure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR, "No network."));
                }
            });
            return;
        }
        int geography = params.getDebugSettings() == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                : params.getDebugSettings().getGeography();
        boolean regulated = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                ? REGULATED.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT))
                : geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        int status = !regulated ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        prefs.edit().putInt(STATUS, status).putBoolean(REGULATED_KEY, regulated).apply();
        // Only IABTCF_gdprApplies and, on a choice, IABTCF_PurposeConsents are written; a real TCF
        // tool also stores the TC string and further IABTCF keys.
        tcf().edit().putInt("IABTCF_gdprApplies", regulated ? 1 : 0).apply();
        main.post(new Runnable() {
            @Override
            public void run() {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }

    /** Records the user's choice on the form: the status becomes OBTAINED, the ten TCF purposes all given or all refused. */
    void recordChoice(boolean consent) {
        prefs.edit().putInt(STATUS, ConsentStatus.OBTAINED).apply();
        tcf().edit().putString("IABTCF_PurposeConsents", consent ? "1111111111" : "0000000000").apply();
    }

    public void reset() {
        prefs.edit().clear().apply();
        tcf().edit().remove("IABTCF_gdprApplies").remove("IABTCF_PurposeConsents").apply();
    }

    private SharedPreferences tcf() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
