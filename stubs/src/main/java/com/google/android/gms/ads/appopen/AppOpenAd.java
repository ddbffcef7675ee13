// Stand-in for Google Mobile Ads: com.google.android.gms.ads.appopen.AppOpenAd.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The request argument is ignored here, unlike Google Mobile Ads, which sends its targeting
     * with the load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        load(context, adUnitId, new Factory<AppOpenAd>() {
            @Override
            public AppOpenAd create(String unit) {
                return new AppOpenAd(unit);
            }
        }, callback);
    }

    public void show(Activity activity) {
        showOn(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
