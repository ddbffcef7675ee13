package com.criteo.publisher.model;

/** Stand-in for Criteo's NativeAdUnit (Criteo Publisher SDK). */
public class NativeAdUnit extends AdUnit {
    public NativeAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
