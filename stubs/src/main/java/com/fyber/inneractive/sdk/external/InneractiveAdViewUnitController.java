package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Fyber's InneractiveAdViewUnitController (Fyber / Inneractive SDK): shows a filled
 * spot's banner inside the app's view group. Binding adds the banner (a plain 320x50 view) and
 * reports its impression; a tap on it is a click.
 */
public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData eventsListener;
    private TextView bannerView;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        this.eventsListener = listener;
    }

    public void bindView(ViewGroup group) {
        if (spot == null || spot.isDestroyed()) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(spot, new AdDisplayError("the spot has no ad"));
            }
            return;
        }
        destroy();
        bannerView = new TextView(group.getContext());
        float density = group.getResources().getDisplayMetrics().density;
        bannerView.setText("Fyber " + spot.spotId);
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setBackgroundColor(Color.LTGRAY);
        bannerView.setTextColor(Color.BLACK);
        bannerView.setOnClickListener(v -> {
            if (eventsListener != null) eventsListener.onAdClicked(spot);
        });
        // Always 320 by 50 dp here, whatever the spot; the Fyber SDK sizes the banner to the ad it
        // served.
        group.addView(bannerView, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        final InneractiveAdSpot boundSpot = spot;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventsListener != null && !boundSpot.isDestroyed()) {
                eventsListener.onAdImpression(boundSpot, new ImpressionData());
            }
        });
    }

    @Override
    void destroy() {
        if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
