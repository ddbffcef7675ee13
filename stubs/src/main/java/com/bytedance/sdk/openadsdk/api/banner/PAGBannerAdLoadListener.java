package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle's PAGBannerAdLoadListener (Pangle SDK). */
public interface PAGBannerAdLoadListener {
    void onError(int code, String message);

    void onAdLoaded(PAGBannerAd ad);
}
