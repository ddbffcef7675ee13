// Stand-in for Google Mobile Ads: com.google.android.gms.ads.admanager.AdManagerInterstitialAd.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * No app event listener here, unlike the SDK's class.
 */
public class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        load(context, adUnitId, new Factory<AdManagerInterstitialAd>() {
            @Override
            public AdManagerInterstitialAd create(String unit) {
                return new AdManagerInterstitialAd(unit);
            }
        }, callback);
    }
}
