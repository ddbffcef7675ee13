package com.prilatec.sdk.adapter.coupang;

/**
 * Callbacks from the Coupang reward screen back to the reward adapter, including completion and
 * skip.
 */
public interface RewardCoupangListener {
    //load 성공시
    void onLoadAd();
    //load 실패시
    void onFailedAd();
    //광고 닫을시
    void onCloseAd();
    //광고 클릭시
    void onClickAd();
    //광고 시청되었을때의 리스너
    void onCompleteAd();
    //스킵되었을때 리스너
    void onSkipAd();
    //광고 show시
    void onShowAd();
}
