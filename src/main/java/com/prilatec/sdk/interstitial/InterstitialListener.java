/*
 * Callbacks an interstitial module fires as an ad loads, shows, closes or fails.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.BMAdError;

public interface InterstitialListener {
    void onLoadAd();
    void onShowAd();
    void onCloseAd();

    void onLoadFailAd(BMAdError errorCode);
    void onShowFailAd(BMAdError error);
}
