package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for Criteo's CriteoNativeRenderer (Criteo Publisher SDK): the app's layout of a native ad. */
public interface CriteoNativeRenderer {
    View createNativeView(Context context, ViewGroup parent);

    void renderNativeView(RendererHelper helper, View nativeView, CriteoNativeAd nativeAd);
}
