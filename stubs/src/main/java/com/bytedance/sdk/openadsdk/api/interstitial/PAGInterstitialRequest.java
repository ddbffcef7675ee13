package com.bytedance.sdk.openadsdk.api.interstitial;

/** Stand-in for Pangle's PAGInterstitialRequest (Pangle SDK). */
public class PAGInterstitialRequest {
}
