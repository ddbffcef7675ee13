// Stand-in for Google Mobile Ads (not an SDK class): what the full-screen formats (interstitial, rewarded,
// app open) share. show() opens AdActivity, a real screen; it reports shown when it appears, clicked on a tap,
// and dismissed when it closes. An ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class FullScreenAd {
    private static final Map<String, FullScreenAd> showing = new HashMap<>();
    private static int nextKey = 0;

    final String adUnitId;
    FullScreenContentCallback callback;
    OnUserEarnedRewardListener rewardListener;
    String rewardUserId;
    private boolean shown = false;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The user id a rewarded ad's server-side verification names; shown on the ad's screen. */
    protected void setRewardUserId(String userId) {
        this.rewardUserId = userId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showOn(Activity activity, OnUserEarnedRewardListener rewardListener) {
        final AdError error = shown ? new AdError(1, "The ad has already been shown.")
                : activity == null ? new AdError(3, "No activity to show the ad on.") : null;
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        shown = true;
        this.rewardListener = rewardListener;
        String key = String.valueOf(nextKey++);
        showing.put(key, this);
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_KEY, key));
    }

    static FullScreenAd take(String key) {
        return showing.remove(key);
    }

    /** The ad's loader: requests it and hands it over on a fill. */
    protected interface Factory<T extends FullScreenAd> {
        T create(String adUnitId);
    }

    protected static <T extends FullScreenAd> void load(android.content.Context context, final String adUnitId,
                                                       final Factory<T> factory, final AdLoadCallback<? super T> callback) {
        AdService.request(context, adUnitId, new AdService.Result() {
            @Override
            public void onFill() {
                callback.onAdLoaded(factory.create(adUnitId));
            }

            @Override
            public void onError(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }
}
