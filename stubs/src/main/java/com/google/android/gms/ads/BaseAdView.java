// Stand-in for Google Mobile Ads: com.google.android.gms.ads.BaseAdView, the banner view that AdView and
// AdManagerAdView share. A filled request puts a test creative of the ad size (dp) in the view; a tap on it
// is a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed = false;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Only the size is checked here; the SDK's loadAd also throws when the ad unit id is
        // unset, whereas here that fails later as an invalid request.
        if (adSize == null) throw new IllegalStateException("The ad size must be set before loadAd is called.");
        AdService.request(getContext(), adUnitId, new AdService.Result() {
            @Override
            public void onFill() {
                if (destroyed) return;
                showCreative();
                if (adListener != null) adListener.onAdLoaded();
            }

            @Override
            public void onError(LoadAdError error) {
                if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    private void showCreative() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView creative = new TextView(getContext());
        creative.setText("Test Ad " + adSize);
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.rgb(66, 133, 244));
        creative.setTextColor(Color.WHITE);
        creative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked();
            }
        });
        addView(creative, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    /**
     * Empty here, while the SDK's pause and resume stop and restart the view's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        adListener = null;
    }
}
