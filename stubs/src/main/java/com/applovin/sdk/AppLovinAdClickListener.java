/* Stand-in for the AppLovin SDK's AppLovinAdClickListener: the user tapped an ad. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
