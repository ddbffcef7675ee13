// Stand-in for the Vungle SDK 6: com.vungle.warren.VungleBanner, a banner view: renderAd() shows its creative
// at its size (telling the PlayAdCallback of creativeId and start, and of viewed once the view is in a
// window), a tap is a click, destroyAd() ends it (both onAdEnd calls).
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

import stub.adnet.AdScreenActivity;

public class VungleBanner extends RelativeLayout {
    private final String placementId;
    private final String creative;
    private final AdConfig.AdSize size;
    private PlayAdCallback callback;
    private boolean lifeCycleManagementDisabled;
    private boolean rendered;
    private boolean clicked;

    VungleBanner(Context context, String placementId, String creative, AdConfig.AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.creative = creative;
        this.size = size;
        this.callback = callback;
    }

    public void disableLifeCycleManagement(boolean disable) {
        // The flag is only stored here. In Vungle it stops the banner from pausing and resuming by
        // itself as its visibility changes, and the app does that instead.
        lifeCycleManagementDisabled = disable;
    }

    public void renderAd() {
        if (rendered || callback == null) {
            return;
        }
        rendered = true;
        addView(AdScreenActivity.creativeView(getContext(), creative, size.getWidth(), size.getHeight(), new Runnable() {
            @Override
            public void run() {
                clicked = true;
                if (callback != null) callback.onAdClick(placementId);
            }
        }));
        callback.creativeId(creative);
        callback.onAdStart(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdViewed(placementId);
            }
        });
    }

    public void destroyAd() {
        removeAllViews();
        if (callback != null && rendered) {
            callback.onAdEnd(placementId, true, clicked);
            callback.onAdEnd(placementId);
        }
        callback = null;
    }
}
