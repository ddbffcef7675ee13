// Stand-in for Google Mobile Ads: com.google.android.gms.ads.nativead.NativeAdView (the view a native ad is
// bound to). setNativeAd shows the media and makes each registered asset view a click on the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The real view also takes advertiser, price, store, star rating and AdChoices views.
 */
public class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * This only sets media and click listeners; the real view also records impressions.
     */
    public void setNativeAd(final NativeAd ad) {
        if (mediaView != null) mediaView.setMediaContent(ad.getMediaContent());
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick();
            }
        };
        for (View v : new View[]{mediaView, headlineView, bodyView, callToActionView, iconView}) {
            if (v != null) v.setOnClickListener(click);
        }
    }
}
