package com.bytedance.sdk.openadsdk.api.banner;

/** Stand-in for Pangle's PAGBannerSize (Pangle SDK): a banner's width and height in dp. */
public class PAGBannerSize {
    public static final PAGBannerSize BANNER_W_320_H_50 = new PAGBannerSize(320, 50);
    public static final PAGBannerSize BANNER_W_300_H_250 = new PAGBannerSize(300, 250);

    final int width;
    final int height;

    public PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
