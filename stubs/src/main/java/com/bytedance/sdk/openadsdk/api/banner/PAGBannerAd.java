/*
 * A successful load builds the banner from its dp size scaled by screen density, so 320x50 at
 * density 2 gives 640x100 pixels; onAdShowed fires on every attach.
 */
package com.bytedance.sdk.openadsdk.api.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.PAGRequests;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in for Pangle's PAGBannerAd (Pangle SDK): loads a banner for a placement. The banner is a
 * plain view of the requested size; it reports a show when attached to a window and a click when
 * tapped.
 */
public class PAGBannerAd {
    private final TextView view;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(String placementId, PAGBannerSize size) {
        view = new TextView(PAGSdk.context());
        float density = view.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        view.setText("Pangle " + placementId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) listener.onAdShowed();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public static void loadAd(final String placementId, final PAGBannerRequest request, final PAGBannerAdLoadListener listener) {
        PAGRequests.request(placementId, new PAGRequests.Answer() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAd() {
                listener.onAdLoaded(new PAGBannerAd(placementId, request.size));
            }
        });
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return view;
    }

    public void destroy() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener = null;
    }
}
