/* Stand-in for the AppLovin SDK's AppLovinAd (an ad served by AppLovin); see stub.applovin.AppLovinService. */
package com.applovin.sdk;

public interface AppLovinAd {
}
