// Stand-in for Google Mobile Ads: com.google.android.gms.ads.nativead.NativeAd (the assets of a native test ad).
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

/**
 * Concrete with a public constructor here, while the SDK's NativeAd is abstract and also offers
 * advertiser, price, store, star rating and images.
 */
public class NativeAd {
    private final String adUnitId;
    private AdListener adListener;
    private final MediaContent mediaContent = new MediaContent(new ColorDrawable(Color.rgb(66, 133, 244)));
    private final Image icon = new Image(new ColorDrawable(Color.rgb(52, 168, 83)));

    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "Native test ad for " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    void performClick() {
        if (adListener != null) adListener.onAdClicked();
    }

    public void destroy() {
        adListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
