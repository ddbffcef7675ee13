package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for Pangle's PAGRewardedAdLoadListener (Pangle SDK). */
public interface PAGRewardedAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGRewardedAd ad);
}
