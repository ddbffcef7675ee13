/* Stand-in for the AppLovin SDK's AppLovinSdkSettings (no setting is read by the stand-in). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
