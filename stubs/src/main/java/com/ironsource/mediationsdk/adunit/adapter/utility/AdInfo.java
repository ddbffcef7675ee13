// Stand-in for the IronSource SDK: com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo, what the
// LevelPlay listeners are told of the ad (its ad unit and the network that served it).
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Unlike the real AdInfo, this has no getters and no revenue.
 */
public class AdInfo {
    private final String adUnit;
    private final String adNetwork;

    public AdInfo(String adUnit, String adNetwork) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + ", adNetwork=" + adNetwork + "}";
    }
}
