/* Stand-in for the AppLovin SDK's AppLovinErrorCodes: the code of a request the service had no ad for. */
package com.applovin.sdk;

public final class AppLovinErrorCodes {
    public static final int NO_FILL = 204;

    private AppLovinErrorCodes() {
    }
}
