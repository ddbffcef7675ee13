// Stand-in for Google Mobile Ads: com.google.android.gms.ads.MediaContent (a native ad's main image).
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Image only here; no aspect ratio or video content as in the SDK.
 */
public final class MediaContent {
    private final VideoController videoController = new VideoController();
    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}
