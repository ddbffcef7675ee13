package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBRequests;

/**
 * Stand-in for PubMatic's POBBannerView (PubMatic OpenWrap SDK): a banner view for one ad unit.
 * A received ad is shown inside it as a plain view of the first size asked for; a tap on it is a
 * click.
 */
public class POBBannerView extends FrameLayout {
    private String publisherId;
    private String adUnitId;
    private POBAdSize size;
    private POBBannerViewListener listener;
    private boolean destroyed;

    public POBBannerView(Context context) {
        super(context);
    }

    /**
     * The profileId is ignored and only the first size is kept, whereas the real init sends the
     * profile and every size to the auction.
     */
    public void init(String publisherId, int profileId, String adUnitId, POBAdSize... adSizes) {
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
        this.size = adSizes.length > 0 ? adSizes[0] : POBAdSize.BANNER_SIZE_320x50;
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    /**
     * This loads once per call, whereas the real view also refreshes its ad on its own at
     * intervals.
     */
    public void loadAd() {
        POBRequests.request(publisherId, adUnitId, new POBRequests.Answer() {
            @Override
            public void onError(POBError error) {
                if (!destroyed && listener != null) listener.onAdFailed(POBBannerView.this, error);
            }

            @Override
            public void onAd() {
                if (destroyed) return;
                removeAllViews();
                TextView creative = new TextView(getContext());
                float density = getResources().getDisplayMetrics().density;
                creative.setText("PubMatic " + adUnitId);
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.LTGRAY);
                creative.setTextColor(Color.BLACK);
                creative.setOnClickListener(v -> {
                    if (listener != null) listener.onAdClicked(POBBannerView.this);
                });
                addView(creative, new LayoutParams((int) (size.getAdWidth() * density), (int) (size.getAdHeight() * density)));
                if (listener != null) listener.onAdReceived(POBBannerView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Hears a banner's events; every method does nothing unless overridden. */
    public abstract static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, POBError error) {
        }

        public void onAppLeaving(POBBannerView view) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }

        public void onAdClicked(POBBannerView view) {
        }
    }
}
