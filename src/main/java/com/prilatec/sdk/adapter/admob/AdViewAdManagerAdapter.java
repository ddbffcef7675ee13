/*
 * Shows a banner through Google Ad Manager inside an AdViewModule. loadAd initializes the Mobile
 * Ads SDK, and its completion callback runs loadAdManager, which builds the AdManagerAdView, sizes
 * it from the entry, applies the process-wide request configuration and starts the request.
 * Results arrive on AdViewListener, which places the view in mAdview and reports success, failure,
 * close or click back to it. onResume, onPause and onDestroy pass the host lifecycle on to the
 * view once it exists.
 */
package com.prilatec.sdk.adapter.admob;

import android.graphics.Color;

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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * AD Manager Adview Class
 */
public class AdViewAdManagerAdapter extends AdViewBidmad {
    /**
     * Null until the initialization callback runs loadAdManager, which is why every lifecycle
     * method checks it first.
     */
    private AdManagerAdView GoogleAdView = null;

    public AdViewAdManagerAdapter(AdViewModule adview, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adview, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "Adcode : " + adEntry.getAdcode());
            // The ad view is only built after the SDK reports initialization complete; the catch
            // below covers exceptions thrown while starting initialization and reports them as a
            // TYPE_FAIL load failure.
            MobileAds.initialize(mAdview.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "initializeSdk Complete!!");
                    loadAdManager();
                }
            });
        } catch (Exception e) {
            new BMAdError(300).printMsg(AdMobAdapter.AD_MANAGER_TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void loadAdManager() {
        GoogleAdView = new AdManagerAdView(mAdview.getContext());
        GoogleAdView.setAdUnitId(adEntry.getAdcode());

        // Only these two exact strings select a fixed size: 320x100 gives LARGE_BANNER, 300x250
        // gives MEDIUM_RECTANGLE, and anything else, such as 320x50, falls back to BANNER.
        if (adEntry.getbSize().equals("320x100")) {
            GoogleAdView.setAdSizes(AdSize.LARGE_BANNER);
        } else if (adEntry.getbSize().equals("300x250")) {
            GoogleAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        } else {
            GoogleAdView.setAdSizes(AdSize.BANNER);
        }
        // The listener field is set when the object is constructed, so it is ready before any load
        // starts.
        GoogleAdView.setAdListener(AdViewListener);

        // Rebuilt from an empty builder on every load, so test ids or child-directed tagging from
        // an earlier load are not carried over once this is applied.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if (!Common.getGgTestDeviceid().isEmpty()) {
            // The single id string becomes a one-element list.
            List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDeviceIds).build();
        }
        if (AdOption.getInstance().isChildDirected()) {
            configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        // MobileAds.setRequestConfiguration is process-wide, so this setting also governs later
        // requests made through the SDK.
        MobileAds.setRequestConfiguration(configuration);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        GoogleAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (GoogleAdView != null) {
            GoogleAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (GoogleAdView != null) {
            GoogleAdView.pause();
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
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "banner AD loaded.");
            // The view is added and the background cleared before loadSuccess, so the banner is in
            // place when the module is told.
            mAdview.addView(mAdview.setPlaceCenter(GoogleAdView, adEntry));
            mAdview.setBackgroundColor(Color.TRANSPARENT);
            mAdview.loadSuccess(adEntry);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Code to be executed when an ad request fails.
            String message = "";
            // Only four codes get a label; any other code leaves message empty, so the log shows
            // just the number.
            switch (adError.getCode()) {
                case AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST:
                    message = "Invalid request ";
                    break;
                case AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR:
                    message = "Network Error ";
                    break;
                case AdManagerAdRequest.ERROR_CODE_NO_FILL:
                    message = "No fill ";
                    break;
                case AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR:
                    message = "Internal error ";
                    break;
                default:
                    break;
            }
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdFailedToLoad : " + message + adError.getCode());

            if (mAdview != null) {
                new BMAdError(301).printMsg(AdMobAdapter.AD_MANAGER_TAG, message);
                // No fill is reported as TYPE_NOFILL; every other code, labelled or not, becomes
                // TYPE_FAIL.
                if (AdManagerAdRequest.ERROR_CODE_NO_FILL == adError.getCode()) {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when the ad is displayed.
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when an ad is closed.
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdClosed");
            if (mAdview != null) {
                // Closing the ad is passed on as loadClose, while onAdOpened above only logs.
                mAdview.loadClose();
            }
        }

        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdClicked");
            if (mAdview != null) {
                // Each click is passed on with the entry, so the module knows which ad was
                // clicked.
                mAdview.loadClicked(adEntry);
            }
        }
    };

}
