/*
 * Stand-in for Kakao AdFit's com.kakao.adfit.ads.AdListener (the AdFit SDK cannot be had here):
 * the banner callbacks AdViewAdfitAdapter implements.
 */
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    /** errorCode: 202 request failed, 301 invalid response, 302 no ad, 501 load failed, 601 SDK error. */
    void onAdFailed(int errorCode);

    void onAdClicked();
}
