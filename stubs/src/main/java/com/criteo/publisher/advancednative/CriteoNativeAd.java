package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Criteo's CriteoNativeAd (Criteo Publisher SDK): a received native ad. Its assets name
 * the ad unit. It renders through the renderer the loader was given: the renderer makes the view
 * and fills it; the rendered view then reports a click when tapped and the impression when it is
 * attached to a window.
 */
public class CriteoNativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    private final CriteoMedia productMedia;
    private final CriteoMedia logoMedia;
    private final CriteoNativeRenderer renderer;
    private final CriteoNativeAdListener listener;

    CriteoNativeAd(String title, String description, String callToAction, CriteoMedia productMedia,
                   CriteoMedia logoMedia, CriteoNativeRenderer renderer, CriteoNativeAdListener listener) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.productMedia = productMedia;
        this.logoMedia = logoMedia;
        this.renderer = renderer;
        this.listener = listener;
    }

    public View createNativeRenderedView(Context context, ViewGroup parent) {
        View view = renderer.createNativeView(context, parent);
        renderer.renderNativeView(new RendererHelper(), view, this);
        view.setOnClickListener(v -> listener.onAdClicked());
        if (view.isAttachedToWindow()) {
            listener.onAdImpression();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    listener.onAdImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getAdvertiserDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public CriteoMedia getProductMedia() {
        return productMedia;
    }

    public CriteoMedia getAdvertiserLogoMedia() {
        return logoMedia;
    }
}
