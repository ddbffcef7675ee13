package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGRequests;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import java.util.List;

/**
 * Stand-in for Pangle's PAGNativeAd (Pangle SDK): loads a native ad for a placement. Its assets name
 * the placement; its media is a {@link PAGVideoMediaView}. Once the app registers its views, a tap
 * on a clickable view is a click and the container's attachment to a window is the show.
 */
public class PAGNativeAd {
    private final PAGNativeAdData data;

    private PAGNativeAd(String placementId) {
        data = new PAGNativeAdData("Pangle " + placementId, "Native ad of placement " + placementId, "Install",
                new PAGImageItem("https://cdn.example/pangle/icon/" + placementId + ".png"),
                new PAGVideoMediaView(PAGSdk.context()));
    }

    public static void loadAd(final String placementId, PAGNativeRequest request, final PAGNativeAdLoadListener listener) {
        PAGRequests.request(placementId, new PAGRequests.Answer() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAd() {
                listener.onAdLoaded(new PAGNativeAd(placementId));
            }
        });
    }

    public PAGNativeAdData getNativeAdData() {
        return data;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final PAGNativeAdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked());
        }
        if (container.isAttachedToWindow()) {
            listener.onAdShowed();
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdShowed();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(v -> listener.onAdDismissed());
        }
    }
}
