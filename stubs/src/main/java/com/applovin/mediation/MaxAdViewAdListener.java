/* Stand-in for the AppLovin MAX SDK's MaxAdViewAdListener (a banner's events; the stand-in's banners
   never expand, so it never calls onAdExpanded/onAdCollapsed). */
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
