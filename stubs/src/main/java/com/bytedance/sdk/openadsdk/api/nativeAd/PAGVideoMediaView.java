package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Pangle's PAGVideoMediaView (Pangle SDK): a native ad's video media as a plain view.
 * Its video "plays" while the view is attached and pauses when it is detached.
 */
public class PAGVideoMediaView extends FrameLayout {
    private PAGVideoAdListener videoAdListener;

    PAGVideoMediaView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (videoAdListener != null) videoAdListener.onVideoAdPlay();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (videoAdListener != null) videoAdListener.onVideoAdPaused();
            }
        });
    }

    public void setVideoAdListener(PAGVideoAdListener listener) {
        this.videoAdListener = listener;
    }
}
