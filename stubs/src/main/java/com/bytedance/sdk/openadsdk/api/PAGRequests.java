package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * Stand-in helper (Pangle SDK internals): answers an ad request for a placement on the main
 * thread. An empty placement id gets no ad (code 20001, the code Pangle answers with when it has
 * nothing to serve); a request before the SDK has started fails with {@link #ERROR_NOT_INIT}.
 */
public final class PAGRequests {
    public static final int ERROR_NO_AD = 20001;
    public static final int ERROR_NOT_INIT = 40000;

    public interface Answer {
        void onError(int code, String message);

        void onAd();
    }

    private PAGRequests() {
    }

    public static void request(final String placementId, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!PAGSdk.isInitSuccess()) {
                    answer.onError(ERROR_NOT_INIT, "sdk not initialized");
                } else if (TextUtils.isEmpty(placementId)) {
                    answer.onError(ERROR_NO_AD, "no ad");
                } else {
                    answer.onAd();
                }
            }
        });
    }
}
