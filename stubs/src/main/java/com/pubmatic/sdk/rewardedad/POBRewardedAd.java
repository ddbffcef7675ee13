package com.pubmatic.sdk.rewardedad;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBRequests;
import com.pubmatic.sdk.openwrap.core.POBReward;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for PubMatic's POBRewardedAd (PubMatic OpenWrap SDK): loads a rewarded ad for one ad
 * unit and shows it as a full-screen screen over the context it was made with. The reward is
 * received when the playback ends; showing before an ad was received fails to show.
 */
public class POBRewardedAd {
    private final Context context;
    private final String publisherId;
    private final String adUnitId;
    private POBRewardedAdListener listener;
    private boolean ready;
    private boolean destroyed;

    private POBRewardedAd(Context context, String publisherId, String adUnitId) {
        this.context = context;
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
    }

    /**
     * The profileId is ignored here, unlike the real SDK, which sends it with the request.
     */
    public static POBRewardedAd getRewardedAd(Context context, String publisherId, int profileId, String adUnitId) {
        return new POBRewardedAd(context, publisherId, adUnitId);
    }

    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        POBRequests.request(publisherId, adUnitId, new POBRequests.Answer() {
            @Override
            public void onError(POBError error) {
                if (!destroyed && listener != null) listener.onAdFailedToLoad(POBRewardedAd.this, error);
            }

            @Override
            public void onAd() {
                if (destroyed) return;
                ready = true;
                if (listener != null) listener.onAdReceived(POBRewardedAd.this);
            }
        });
    }

    public void show() {
        if (!ready || destroyed) {
            if (listener != null) {
                listener.onAdFailedToShow(this, new POBError(POBRequests.CODE_NOT_READY, "no ad to show"));
            }
            return;
        }
        ready = false;
        FullScreenAdScreen.show(context, "PubMatic " + adUnitId, new FullScreenAdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) listener.onAdOpened(POBRewardedAd.this);
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdClicked(POBRewardedAd.this);
            }

            @Override
            public void onPlaybackEnded() {
                if (listener != null) listener.onReceiveReward(POBRewardedAd.this, new POBReward());
            }

            @Override
            public void onClosed(boolean playbackEnded) {
                if (listener != null) listener.onAdClosed(POBRewardedAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    /** Hears a rewarded ad's events; every method does nothing unless overridden. */
    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {
        }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
        }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {
        }

        public void onAppLeaving(POBRewardedAd ad) {
        }

        public void onAdOpened(POBRewardedAd ad) {
        }

        public void onAdClosed(POBRewardedAd ad) {
        }

        public void onAdClicked(POBRewardedAd ad) {
        }

        /**
         * This stub never calls onAdExpired; the real SDK reports here when a received ad expires
         * before it is shown.
         */
        public void onAdExpired(POBRewardedAd ad) {
        }

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
        }
    }
}
