// Stand-in for the IronSource SDK: com.ironsource.mediationsdk.model.Placement, the placement a rewarded
// video was shown under.
package com.ironsource.mediationsdk.model;

/**
 * The real Placement also carries a reward name and amount.
 */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName;
    }
}
