/* Stand-in for the AppLovin SDK's AppLovinAdDisplayListener: an ad was put on screen or taken off it. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
