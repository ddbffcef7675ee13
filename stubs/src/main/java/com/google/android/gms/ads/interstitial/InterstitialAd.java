// Stand-in for Google Mobile Ads: com.google.android.gms.ads.interstitial.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Lacks the SDK's getAdUnitId, getResponseInfo and setImmersiveMode.
 */
public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(context, adUnitId, new Factory<InterstitialAd>() {
            @Override
            public InterstitialAd create(String unit) {
                return new InterstitialAd(unit);
            }
        }, callback);
    }

    public void show(Activity activity) {
        showOn(activity, null);
    }
}
