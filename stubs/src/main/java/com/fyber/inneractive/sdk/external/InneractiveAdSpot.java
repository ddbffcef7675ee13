package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Fyber's InneractiveAdSpot (Fyber / Inneractive SDK): one ad placement with its unit
 * controller. A request is answered on the main thread: it fails with SDK_NOT_INITIALIZED before
 * the SDK has started, gets NO_FILL for an empty spot id, and otherwise fills, selecting the
 * controller that was added. A destroyed spot answers nothing.
 */
public class InneractiveAdSpot {
    private InneractiveUnitController controller;
    private RequestListener requestListener;
    private volatile boolean destroyed;
    String spotId;

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || requestListener == null) {
                return;
            }
            if (!InneractiveAdManager.wasInitialized()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
            } else if (TextUtils.isEmpty(request.spotId)) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            } else {
                spotId = request.spotId;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        return spotId != null ? controller : null;
    }

    public void destroy() {
        destroyed = true;
        if (controller != null) {
            controller.destroy();
        }
    }

    boolean isDestroyed() {
        return destroyed;
    }
}
