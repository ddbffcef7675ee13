/* Stand-in for the AppLovin SDK's AppLovinAdViewDisplayErrorCode (a type in AppLovinAdViewEventListener). */
package com.applovin.adview;

/**
 * This stub has no constants, while the SDK's enum has UNSPECIFIED.
 */
public enum AppLovinAdViewDisplayErrorCode {
}
