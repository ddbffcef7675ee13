package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle's PAGNativeRequest (Pangle SDK). */
public class PAGNativeRequest {
}
