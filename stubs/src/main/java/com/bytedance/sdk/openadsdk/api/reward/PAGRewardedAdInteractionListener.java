/*
 * Callbacks for a shown rewarded ad: reward outcome, show, click and dismissal.
 */
package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for Pangle's PAGRewardedAdInteractionListener (Pangle SDK). */
public interface PAGRewardedAdInteractionListener {
    void onUserEarnedReward(PAGRewardItem item);

    void onUserEarnedRewardFail(int code, String message);

    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
