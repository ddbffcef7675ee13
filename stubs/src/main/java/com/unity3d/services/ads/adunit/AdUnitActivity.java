// Stand-in for the Unity Ads SDK: com.unity3d.services.ads.adunit.AdUnitActivity, the screen Unity Ads'
// full-screen ads play on (the SDK looks for this class name as the top activity). It is the shared
// stand-in screen stub.adnet.AdScreenActivity under Unity's name.
package com.unity3d.services.ads.adunit;

import stub.adnet.AdScreenActivity;

public class AdUnitActivity extends AdScreenActivity {
}
