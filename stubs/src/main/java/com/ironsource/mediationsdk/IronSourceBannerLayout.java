// Stand-in for the IronSource SDK: com.ironsource.mediationsdk.IronSourceBannerLayout, the banner view
// made by IronSource.createBanner: a FrameLayout that shows the served creative at the banner's size and
// tells its LevelPlayBannerListener of the load and of clicks.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import stub.adnet.AdScreenActivity;

public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private LevelPlayBannerListener listener;
    private boolean destroyed;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    /**
     * One creative is shown for each loadBanner call; a real banner also refreshes on its own at
     * the interval set for the app.
     */
    void loaded(String creative) {
        if (destroyed) {
            return;
        }
        final AdInfo adInfo = new AdInfo("banner", "ironSource");
        removeAllViews();
        addView(AdScreenActivity.creativeView(getContext(), creative, size.getWidth(), size.getHeight(), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(adInfo);
                }
            }
        }));
        if (listener != null) {
            listener.onAdLoaded(adInfo);
        }
    }

    void failed(IronSourceError error) {
        if (!destroyed && listener != null) {
            listener.onAdLoadFailed(error);
        }
    }

    void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
        setVisibility(View.GONE);
    }
}
