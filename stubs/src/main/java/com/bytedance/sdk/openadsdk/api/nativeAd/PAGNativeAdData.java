/*
 * Keeps the assets fixed at construction; getMediaView returns the same media view on every call.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

/** Stand-in for Pangle's PAGNativeAdData (Pangle SDK): a native ad's assets. */
public class PAGNativeAdData {
    private final String title;
    private final String description;
    private final String buttonText;
    private final PAGImageItem icon;
    private final PAGVideoMediaView mediaView;

    PAGNativeAdData(String title, String description, String buttonText, PAGImageItem icon, PAGVideoMediaView mediaView) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.icon = icon;
        this.mediaView = mediaView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public PAGImageItem getIcon() {
        return icon;
    }

    public View getMediaView() {
        return mediaView;
    }
}
