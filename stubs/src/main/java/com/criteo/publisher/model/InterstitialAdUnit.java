package com.criteo.publisher.model;

/** Stand-in for Criteo's InterstitialAdUnit (Criteo Publisher SDK). */
public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
