package com.criteo.publisher.model;

/** Stand-in for Criteo's AdUnit (Criteo Publisher SDK): a placement, by its ad unit id. */
public abstract class AdUnit {
    private final String adUnitId;

    AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
