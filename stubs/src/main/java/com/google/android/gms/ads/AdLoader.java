// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdLoader (loads native ads). A fill delivers
// one NativeAd built from the request; clicks on its registered views reach the AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private NativeAd.OnNativeAdLoadedListener nativeListener;
    private AdListener adListener = new AdListener() {
    };
    private boolean loading = false;

    private AdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        AdService.request(context, adUnitId, new AdService.Result() {
            @Override
            public void onFill() {
                loading = false;
                if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd(adUnitId, adListener));
                adListener.onAdLoaded();
            }

            @Override
            public void onError(LoadAdError error) {
                loading = false;
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(context, adUnitId);
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            loader.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        /**
         * The options are ignored here, while the SDK applies them to the native ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
