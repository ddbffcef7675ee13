// Stand-in for Google Mobile Ads: com.google.android.gms.ads.rewarded.RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The request is never passed on, so its settings have no effect here, unlike the real SDK.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, adUnitId, new Factory<RewardedAd>() {
            @Override
            public RewardedAd create(String unit) {
                return new RewardedAd(unit);
            }
        }, callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        setRewardUserId(options == null ? null : options.getUserId());
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        showOn(activity, listener);
    }
}
