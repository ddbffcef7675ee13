/*
 * loadAd yields an ad holding only its placement id; every show() opens a fresh full-screen
 * screen, whose show, click and close go to whichever listener is set when each fires.
 */
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGRequests;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for Pangle's PAGInterstitialAd (Pangle SDK): loads an interstitial for a placement and
 * shows it as a full-screen screen over the given activity.
 */
public class PAGInterstitialAd {
    private final String placementId;
    private PAGInterstitialAdInteractionListener listener;

    private PAGInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public static void loadAd(final String placementId, PAGInterstitialRequest request, final PAGInterstitialAdLoadListener listener) {
        PAGRequests.request(placementId, new PAGRequests.Answer() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAd() {
                listener.onAdLoaded(new PAGInterstitialAd(placementId));
            }
        });
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        FullScreenAdScreen.show(activity, "Pangle " + placementId, new FullScreenAdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) listener.onAdShowed();
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void onPlaybackEnded() {
            }

            @Override
            public void onClosed(boolean playbackEnded) {
                if (listener != null) listener.onAdDismissed();
            }
        });
    }
}
