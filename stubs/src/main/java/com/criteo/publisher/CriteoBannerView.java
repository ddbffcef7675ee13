package com.criteo.publisher;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.criteo.publisher.model.BannerAdUnit;

/**
 * Stand-in for Criteo's CriteoBannerView (Criteo Publisher SDK): a banner view for one banner ad
 * unit. A received ad is shown inside it as a plain view of the unit's size; a tap is a click.
 */
public class CriteoBannerView extends FrameLayout {
    private final BannerAdUnit adUnit;
    private CriteoBannerAdListener listener;
    private boolean destroyed;

    public CriteoBannerView(Context context, BannerAdUnit adUnit) {
        super(context);
        this.adUnit = adUnit;
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Criteo.bid(adUnit, new Criteo.Bid() {
            @Override
            public void onBid() {
                if (destroyed) return;
                removeAllViews();
                TextView creative = new TextView(getContext());
                float density = getResources().getDisplayMetrics().density;
                creative.setText("Criteo " + adUnit.getAdUnitId());
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.LTGRAY);
                creative.setTextColor(Color.BLACK);
                creative.setOnClickListener(v -> {
                    if (listener != null) listener.onAdClicked();
                });
                // The creative is a plain grey text view sized from the unit's dp size, unlike the
                // Criteo SDK, which shows the creative the bid returned.
                addView(creative, new LayoutParams((int) (adUnit.getSize().getWidth() * density),
                        (int) (adUnit.getSize().getHeight() * density)));
                if (listener != null) listener.onAdReceived(CriteoBannerView.this);
            }

            @Override
            public void onNoBid(CriteoErrorCode code) {
                if (!destroyed && listener != null) listener.onAdFailedToReceive(code);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
