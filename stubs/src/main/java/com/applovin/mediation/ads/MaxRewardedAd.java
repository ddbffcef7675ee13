/* Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit; loads the unit's ad from
   the (stand-in) ad service and shows it once on the stand-in's full-screen screen. A view played to its
   end is put to the service and, if it grants the reward, reported with onUserRewarded. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import stub.applovin.AppLovinService;
import com.applovin.sdk.AppLovinWebViewActivity;
import stub.applovin.MaxFailure;
import stub.applovin.ServedAd;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String adUnitId;
    private Context context;
    private MaxRewardedAdListener listener;
    private ServedAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows from activity, or from the SDK's application context when that is null. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        ad.context = activity != null ? activity : sdk.getContext();
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinService.request(adUnitId, new AppLovinService.Reply() {
            @Override
            public void served(ServedAd ad) {
                loaded = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxFailure(code, message));
                }
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        final ServedAd ad = loaded;
        final MaxRewardedAdListener l = listener;
        if (ad == null) {
            if (l != null) {
                l.onAdDisplayFailed(null, new MaxFailure(MaxFailure.NOT_READY, "No ad loaded"));
            }
            return;
        }
        loaded = null;
        AppLovinWebViewActivity.show(context, ad, new AppLovinWebViewActivity.Session() {
            @Override
            public void shown() {
                if (l != null) {
                    l.onAdDisplayed(ad);
                    l.onRewardedVideoStarted(ad);
                }
            }

            @Override
            public void clicked() {
                if (l != null) {
                    l.onAdClicked(ad);
                }
            }

            @Override
            public void completed() {
                if (l != null) {
                    l.onRewardedVideoCompleted(ad);
                    if (AppLovinService.grantReward(adUnitId)) {
                        // The reward here is an anonymous MaxReward with an empty body, while the
                        // reward that MAX itself passes to onUserRewarded reports a label and an
                        // amount.
                        l.onUserRewarded(ad, new MaxReward() {
                        });
                    }
                }
            }

            @Override
            public void closed(double percentViewed, boolean fullyWatched) {
                if (l != null) {
                    l.onAdHidden(ad);
                }
            }
        });
    }

    public void destroy() {
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(adUnitId);
        }
        loaded = null;
        listener = null;
    }
}
