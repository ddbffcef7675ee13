package com.bytedance.sdk.openadsdk.api.nativeAd;

/** Stand-in for Pangle's PAGImageItem (Pangle SDK): an image of a native ad, by its URL. */
public class PAGImageItem {
    private final String imageUrl;

    PAGImageItem(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
