package com.criteo.publisher;

/** Stand-in for Criteo's CriteoBannerAdListener (Criteo Publisher SDK). */
public interface CriteoBannerAdListener {
    void onAdReceived(CriteoBannerView view);

    void onAdFailedToReceive(CriteoErrorCode code);

    void onAdLeftApplication();

    void onAdClicked();
}
