/* Stand-in for the AppLovin SDK's AppLovinPrivacySettings: keeps the consent and age flags the app sets,
   in the app's own preferences. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static final String PREFS = "applovin_stub_privacy";

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasConsent, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("consent", hasConsent).apply();
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("age_restricted", restricted).apply();
    }
}
