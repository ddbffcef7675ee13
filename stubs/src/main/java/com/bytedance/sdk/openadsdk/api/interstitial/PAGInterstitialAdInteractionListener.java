package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for Pangle's PAGInterstitialAdInteractionListener (Pangle SDK). */
public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
