/* Stand-in for the AppLovin SDK's rewarded ad AppLovinIncentivizedInterstitial: preloads its zone's next
   ad from the (stand-in) ad service and shows it on the stand-in's full-screen screen. A view played to
   its end is put to the service, which verifies the reward or answers over quota; a view closed before
   its end is rejected. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import stub.applovin.AppLovinService;
import com.applovin.sdk.AppLovinWebViewActivity;
import stub.applovin.ServedAd;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private ServedAd loaded;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * The sdk argument is ignored in this stub; the SDK's create ties the ad to that AppLovinSdk
     * instance.
     */
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinService.request(zoneId, new AppLovinService.Reply() {
            @Override
            public void served(ServedAd ad) {
                loaded = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (listener != null) {
                    listener.failedToReceiveAd(code);
                }
            }
        });
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        final ServedAd ad = loaded;
        if (ad == null) {
            return;
        }
        loaded = null;
        AppLovinWebViewActivity.show(context, ad, new AppLovinWebViewActivity.Session() {
            @Override
            public void shown() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }

            @Override
            public void clicked() {
                if (clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }

            @Override
            public void completed() {
                if (rewardListener == null) {
                    return;
                }
                Map<String, String> response = new HashMap<>();
                // Only zone_id is put in the response here; the SDK's reward response also carries
                // the currency and the amount.
                response.put("zone_id", zoneId);
                if (AppLovinService.grantReward(zoneId)) {
                    rewardListener.userRewardVerified(ad, response);
                } else {
                    rewardListener.userOverQuota(ad, response);
                }
            }

            @Override
            public void closed(double percentViewed, boolean fullyWatched) {
                if (!fullyWatched && rewardListener != null) {
                    rewardListener.userRewardRejected(ad, new HashMap<String, String>());
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, percentViewed, fullyWatched);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
