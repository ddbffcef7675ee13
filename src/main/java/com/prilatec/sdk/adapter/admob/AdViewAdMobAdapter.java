/*
 * Shows an AdMob banner inside an AdViewModule and takes its log tag from the entry's ad type.
 * loadAd initializes the Mobile Ads SDK, and its completion callback runs loadAdMob, which builds
 * the AdView, sizes it, applies the process-wide request configuration and starts the request. Any
 * size other than the two fixed ones comes from getAdSize, which computes an inline adaptive size
 * from the parent's width. AdViewListener reports load results, close and click back to mAdview,
 * and the lifecycle overrides pass pause, resume and destroy to the view once it exists.
 */
package com.prilatec.sdk.adapter.admob;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * AdMob Adview Class
 */
public class AdViewAdMobAdapter extends AdViewBidmad {
    /**
     * Created only in loadAdMob after initialization completes; the lifecycle methods skip it
     * while it is still null.
     */
    private AdView GoogleAdView = null;
    /**
     * Log tag for every message of this adapter, fixed in the constructor.
     */
    private String AD_TAG;

    public AdViewAdMobAdapter(AdViewModule viewModule, AdEntry entry, ARPMEntry arpmEntry) {
        super(viewModule, entry, arpmEntry);
        try {
            // A non-empty ad type is used as the tag; an empty one, or an exception such as a null
            // ad type failing on isEmpty, falls back to ADMOB_TAG.
            AD_TAG = entry.getAdtype().isEmpty() ? AdMobAdapter.ADMOB_TAG : entry.getAdtype();
        } catch (Exception e) {
            e.printStackTrace();
            AD_TAG = AdMobAdapter.ADMOB_TAG;
        }
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(AD_TAG, "Adcode : " + adEntry.getAdcode());
            // Loading waits for initialization; the catch only sees exceptions thrown while
            // starting it and reports them as a TYPE_FAIL load failure.
            MobileAds.initialize(mAdview.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdMob();
                }
            });
        } catch (Exception e) {
            new BMAdError(300).printMsg(AD_TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void loadAdMob() {
        GoogleAdView = new AdView(mAdview.getContext());
        GoogleAdView.setAdUnitId(adEntry.getAdcode());
        // 320x100 and 300x250 map to LARGE_BANNER and MEDIUM_RECTANGLE; every other size string
        // gets the adaptive or BANNER size from getAdSize.
        if (adEntry.getbSize().equals("320x100")) {
            GoogleAdView.setAdSize(AdSize.LARGE_BANNER);
        } else if (adEntry.getbSize().equals("300x250")) {
            GoogleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else {
            GoogleAdView.setAdSize(getAdSize());
        }
        GoogleAdView.setAdListener(AdViewListener);

        // Rebuilt from an empty builder on each load and then set globally, so the test device id
        // and child-directed tag reflect only the current settings.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if (!Common.getGgTestDeviceid().isEmpty()) {
            List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDeviceIds).build();
        }

        if (AdOption.getInstance().isChildDirected()) {
            configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        MobileAds.setRequestConfiguration(configuration);
        AdRequest adRequest = new AdRequest.Builder().build();
        GoogleAdView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (GoogleAdView != null) {
            GoogleAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GoogleAdView != null) {
            GoogleAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (GoogleAdView != null) {
            GoogleAdView.destroy();
        }
    }

    private AdListener AdViewListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            mAdview.addView(mAdview.setPlaceCenter(GoogleAdView, adEntry));
            // Runs after the centred banner is added, so the module only hears of success once the
            // view is in place.
            mAdview.setBackgroundColor(Color.TRANSPARENT);
            mAdview.loadSuccess(adEntry);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            String message = "";
            // Unlisted codes leave message empty, and the log then shows only the numeric code.
            switch (adError.getCode()) {
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    message = "Invalid request ";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    message = "Network Error ";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    message = "No fill ";
                    break;
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    message = "Internal error ";
                    break;
                default:
                    break;
            }
            final int errorCode = adError.getCode();
            LogUtil.write_Log(AD_TAG, "onAdFailedToLoad : " + message + errorCode);

            if (mAdview != null) {
                new BMAdError(301).printMsg(AD_TAG, message);
                // Only no fill is reported as TYPE_NOFILL; all other codes become TYPE_FAIL.
                if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when the ad is displayed.
            LogUtil.write_Log(AD_TAG, "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when an ad is closed.
            LogUtil.write_Log(AD_TAG, "onAdClosed");
            if (mAdview != null) {
                // onAdClosed passes the close on as loadClose, while onAdOpened above only logs.
                mAdview.loadClose();
            }
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            LogUtil.write_Log(AD_TAG, "onAdClicked");
            if (mAdview != null) {
                mAdview.loadClicked(adEntry);
            }
        }
    };

    /**
     * mAdview 의 영역 구하는 것.
     * 
     * @return AdSize
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use
        // for the ad width.
        Activity activity = mAdview.getCurrentActivity();
        // Adaptive sizing applies only to a full banner with a current activity; otherwise the
        // standard BANNER size is used.
        if (activity == null || !mAdview.isFullBanner()) {
            return AdSize.BANNER;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // density holds the display density in pixels per dp. It is the divisor that turns
        // pixel widths into dp.
        float density = outMetrics.density;
        // The parent's width in pixels is tried first, so the banner matches its container; the
        // width reads 0 before the parent has been laid out.
        View targetView = (View) mAdview.getParent();
        int adWidth = 0;
        if (targetView != null) {
            float viewWidth = targetView.getWidth();
            LogUtil.write_Log(AD_TAG, "targetView widthPixels = " + viewWidth);
            // Example: a 1080-pixel parent at density 2.625 gives 411.43, which the int cast
            // truncates to 411 dp.
            adWidth = (int) (viewWidth / density);
        }

        // A missing parent or a zero width falls back to the full display width; for example, 1080
        // pixels at density 3.0 gives 360 dp.
        if (adWidth == 0) {
            float displayWidth = outMetrics.widthPixels;
            LogUtil.write_Log(AD_TAG, "display widthPixels = " + displayWidth);
            adWidth = (int) (displayWidth / density);
        }
        // The dp width is passed to getInlineAdaptiveBannerAdSize with 50 as its maximum height in
        // dp.
        LogUtil.write_Log(AD_TAG, "getAdSize = " + adWidth);
        LogUtil.write_Log(AD_TAG, "getAdSize density = " + density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 50);
    }
}
