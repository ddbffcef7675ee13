package com.criteo.publisher.model;

/** Stand-in for Criteo's BannerAdUnit (Criteo Publisher SDK): a banner placement of one size. */
public class BannerAdUnit extends AdUnit {
    private final AdSize size;

    public BannerAdUnit(String adUnitId, AdSize size) {
        super(adUnitId);
        this.size = size;
    }

    public AdSize getSize() {
        return size;
    }
}
