/* Stand-in for the AppLovin MAX SDK's MaxAd (an ad MAX served); see stub.applovin.ServedAd. */
package com.applovin.mediation;

public interface MaxAd {
    /**
     * Only getCreativeId is declared here; the SDK's MaxAd also has getAdUnitId, getFormat and
     * getNetworkName.
     */
    String getCreativeId();
}
