package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle's PAGBannerRequest (Pangle SDK): a banner request of one size. */
public class PAGBannerRequest {
    final PAGBannerSize size;

    public PAGBannerRequest(PAGBannerSize size) {
        this.size = size;
    }
}
