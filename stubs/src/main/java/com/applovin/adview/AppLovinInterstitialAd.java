/* Stand-in for the AppLovin SDK's AppLovinInterstitialAd: makes the dialog that shows interstitials. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    /** The dialog shows from context, or from the SDK's application context when that is null. */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog(context != null ? context : sdk.getContext());
    }
}
