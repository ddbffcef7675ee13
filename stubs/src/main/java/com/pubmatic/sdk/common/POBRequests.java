package com.pubmatic.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in helper (PubMatic OpenWrap SDK internals): answers an OpenWrap request on the main
 * thread. An empty publisher id is an invalid request (1001); an empty or blank ad unit id gets no
 * ad (1002, the code OpenWrap answers an empty auction with); otherwise an ad is received.
 */
public final class POBRequests {
    /** The request lacks its publisher id. */
    static final int CODE_BAD_REQUEST = 1001;
    /** The auction had no ad for the ad unit. */
    static final int CODE_NO_AD = 1002;
    /** An ad was shown before one was received. */
    public static final int CODE_NOT_READY = 2002;

    public interface Answer {
        void onError(POBError error);

        void onAd();
    }

    private POBRequests() {
    }

    public static void request(final String publisherId, final String adUnitId, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(publisherId)) {
                answer.onError(new POBError(CODE_BAD_REQUEST, "publisher id is empty"));
            } else if (adUnitId == null || TextUtils.isEmpty(adUnitId.trim())) {
                answer.onError(new POBError(CODE_NO_AD, "no ads available"));
            } else {
                answer.onAd();
            }
        });
    }
}
