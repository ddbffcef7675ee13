package com.criteo.publisher;

import com.criteo.publisher.model.InterstitialAdUnit;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for Criteo's CriteoInterstitial (Criteo Publisher SDK): loads an interstitial for one ad
 * unit and shows it as a full-screen screen over the application the SDK was started with.
 * Showing before an ad was received does nothing.
 */
public class CriteoInterstitial {
    private final InterstitialAdUnit adUnit;
    private CriteoInterstitialAdListener listener;
    private boolean ready;

    public CriteoInterstitial(InterstitialAdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Criteo.bid(adUnit, new Criteo.Bid() {
            @Override
            public void onBid() {
                ready = true;
                if (listener != null) listener.onAdReceived(CriteoInterstitial.this);
            }

            @Override
            public void onNoBid(CriteoErrorCode code) {
                if (listener != null) listener.onAdFailedToReceive(code);
            }
        });
    }

    public void show() {
        if (!ready || Criteo.application() == null) {
            return;
        }
        ready = false;
        FullScreenAdScreen.show(Criteo.application(), "Criteo " + adUnit.getAdUnitId(), new FullScreenAdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) listener.onAdOpened();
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
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
