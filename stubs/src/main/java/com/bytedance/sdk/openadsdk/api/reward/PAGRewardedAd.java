package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.PAGRequests;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for Pangle's PAGRewardedAd (Pangle SDK): loads a rewarded ad for a placement and shows
 * it as a full-screen screen over the given activity; the reward is earned when its playback ends.
 */
public class PAGRewardedAd {
    private final String placementId;
    private PAGRewardedAdInteractionListener listener;

    private PAGRewardedAd(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The request is never read, so extra info set on it changes nothing here, unlike the Pangle
     * SDK, which sends it with the ad request.
     */
    public static void loadAd(final String placementId, PAGRewardedRequest request, final PAGRewardedAdLoadListener listener) {
        PAGRequests.request(placementId, new PAGRequests.Answer() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onAd() {
                listener.onAdLoaded(new PAGRewardedAd(placementId));
            }
        });
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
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
                if (listener != null) listener.onUserEarnedReward(new PAGRewardItem());
            }

            @Override
            public void onClosed(boolean playbackEnded) {
                if (listener != null) listener.onAdDismissed();
            }
        });
    }
}
