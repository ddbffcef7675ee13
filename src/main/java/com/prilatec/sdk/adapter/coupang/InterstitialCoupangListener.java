package com.prilatec.sdk.adapter.coupang;

/**
 * Callbacks from the Coupang ad screen back to the interstitial adapter.
 */
public interface InterstitialCoupangListener {
    //광고 클릭시
    void onClickAd();
    //load 성공시
    void onLoadAd();
    //load 실패시
    void onFailedAd();
    //광고 닫을시
    void onCloseAd();
    //광고 show시
    void onShowAd();
}
