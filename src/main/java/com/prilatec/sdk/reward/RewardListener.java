package com.prilatec.sdk.reward;

import com.prilatec.sdk.BMAdError;

/**
 * Callbacks for one reward ad's lifecycle, fired by RewardModule as the adapter reports each
 * event.
 */
public interface RewardListener {

    // 광고 로드시
    void onLoadAd();

    // 로드 실패
    void onLoadFailAd(BMAdError bmAdError);

    // 클릭시
    void onClickAd();

    // 광고 시작(화면에 광고가 보여질때)
    void onShowAd();

    // 광고 시작 실패
    void onShowFailAd(BMAdError bmAdError);

    // 광고 완료
    void onCompleteAd();

    // 광고 닫힘
    void onCloseAd();

    // 광고 건너뛰기
    void onSkipAd();

}
