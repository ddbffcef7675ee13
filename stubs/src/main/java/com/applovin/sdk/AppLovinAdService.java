/* Stand-in for the AppLovin SDK's AppLovinAdService: asks the (stand-in) ad service for a zone's next ad. */
package com.applovin.sdk;

import stub.applovin.AppLovinService;
import stub.applovin.ServedAd;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
        AppLovinService.request(zoneId, new AppLovinService.Reply() {
            @Override
            public void served(ServedAd ad) {
                listener.adReceived(ad);
            }

            @Override
            public void failed(int code, String message) {
                listener.failedToReceiveAd(code);
            }
        });
    }
}
