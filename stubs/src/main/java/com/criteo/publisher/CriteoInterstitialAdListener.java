package com.criteo.publisher;

/** Stand-in for Criteo's CriteoInterstitialAdListener (Criteo Publisher SDK). */
public interface CriteoInterstitialAdListener {
    void onAdReceived(CriteoInterstitial interstitial);

    void onAdOpened();

    void onAdClosed();

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdLeftApplication();

    void onAdClicked();
}
