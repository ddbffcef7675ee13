package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle's PAGBannerAdInteractionListener (Pangle SDK). */
public interface PAGBannerAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
