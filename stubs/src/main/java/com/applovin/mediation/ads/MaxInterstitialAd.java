/* Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loads its ad unit's ad from the (stand-in) ad
   service and shows it once on the stand-in's full-screen screen. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

import stub.applovin.AppLovinService;
import com.applovin.sdk.AppLovinWebViewActivity;
import stub.applovin.MaxFailure;
import stub.applovin.ServedAd;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Context context;
    private MaxAdListener listener;
    private ServedAd loaded;

    /** Shows from activity, or from the SDK's application context when that is null. */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.context = activity != null ? activity : sdk.getContext();
    }

    public void setListener(MaxAdListener listener) {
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

    /**
     * This stub has no isReady, unlike the MAX SDK's MaxInterstitialAd, so callers can only learn
     * an ad is missing from this method.
     */
    public void showAd() {
        final ServedAd ad = loaded;
        if (ad == null) {
            if (listener != null) {
                listener.onAdDisplayFailed(null, new MaxFailure(MaxFailure.NOT_READY, "No ad loaded"));
            }
            return;
        }
        loaded = null;
        AppLovinWebViewActivity.show(context, ad, new AppLovinWebViewActivity.Session() {
            @Override
            public void shown() {
                if (listener != null) {
                    listener.onAdDisplayed(ad);
                }
            }

            @Override
            public void clicked() {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void completed() {
            }

            @Override
            public void closed(double percentViewed, boolean fullyWatched) {
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            }
        });
    }
}
