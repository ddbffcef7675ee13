/* Stand-in for the AppLovin SDK's AppLovinSdkConfiguration, handed to SdkInitializationListener. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
