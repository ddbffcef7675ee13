package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBRequests;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for PubMatic's POBInterstitial (PubMatic OpenWrap SDK): loads an interstitial for one
 * ad unit and shows it as a full-screen screen over the context it was made with. Showing opens
 * it, the end of its playback completes the video, closing closes it; showing before an ad was
 * received fails to show.
 */
public class POBInterstitial {
    private final Context context;
    private final String publisherId;
    private final String adUnitId;
    private POBInterstitialListener listener;
    private POBVideoListener videoListener;
    private boolean ready;

    /**
     * The profileId is ignored here, unlike the real SDK, which sends it with the request.
     */
    public POBInterstitial(Context context, String publisherId, int profileId, String adUnitId) {
        this.context = context;
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
    }

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    public void setVideoListener(POBVideoListener listener) {
        this.videoListener = listener;
    }

    public void loadAd() {
        POBRequests.request(publisherId, adUnitId, new POBRequests.Answer() {
            @Override
            public void onError(POBError error) {
                if (listener != null) listener.onAdFailedToLoad(POBInterstitial.this, error);
            }

            @Override
            public void onAd() {
                ready = true;
                if (listener != null) listener.onAdReceived(POBInterstitial.this);
            }
        });
    }

    public void show() {
        if (!ready) {
            if (listener != null) {
                listener.onAdFailedToShow(this, new POBError(POBRequests.CODE_NOT_READY, "no ad to show"));
            }
            return;
        }
        ready = false;
        FullScreenAdScreen.show(context, "PubMatic " + adUnitId, new FullScreenAdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) listener.onAdOpened(POBInterstitial.this);
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdClicked(POBInterstitial.this);
            }

            @Override
            public void onPlaybackEnded() {
                if (videoListener != null) videoListener.onVideoPlaybackCompleted(POBInterstitial.this);
            }

            @Override
            public void onClosed(boolean playbackEnded) {
                if (listener != null) listener.onAdClosed(POBInterstitial.this);
            }
        });
    }

    /** Hears an interstitial's events; every method does nothing unless overridden. */
    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) {
        }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) {
        }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) {
        }

        public void onAppLeaving(POBInterstitial ad) {
        }

        public void onAdOpened(POBInterstitial ad) {
        }

        public void onAdClosed(POBInterstitial ad) {
        }

        public void onAdClicked(POBInterstitial ad) {
        }

        /**
         * This stub never calls onAdExpired; the real SDK reports here when a received ad expires
         * before it is shown.
         */
        public void onAdExpired(POBInterstitial ad) {
        }
    }

    /** Hears an interstitial's video; does nothing unless overridden. */
    public abstract static class POBVideoListener {
        public void onVideoPlaybackCompleted(POBInterstitial ad) {
        }
    }
}
