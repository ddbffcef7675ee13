package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle's PAGVideoAdListener (Pangle SDK). */
public interface PAGVideoAdListener {
    void onVideoAdPlay();

    void onVideoAdPaused();

    void onVideoAdComplete();

    void onVideoError();
}
