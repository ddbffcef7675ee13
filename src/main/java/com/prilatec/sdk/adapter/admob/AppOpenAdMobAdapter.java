/*
 * Loads and shows a Google app open ad for an AppOpenModule. loadAd initializes the Mobile Ads
 * SDK, then loadAdMob applies the process-wide request configuration and requests the ad. The load
 * callback either stores the ad in appOpenAd and tells mAppOpen through nSuccesCode and loadAd, or
 * reports a no-fill or a failure. showAd later attaches a full-screen callback and shows the
 * stored ad, and dismissal clears it, so a new load is needed before the next show.
 */
package com.prilatec.sdk.adapter.admob;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.appopen.AppOpenBidmad;
import com.prilatec.sdk.appopen.AppOpenModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class AppOpenAdMobAdapter extends AppOpenBidmad {
    /**
     * Set by onAdLoaded and cleared on dismissal; showAd needs it to be non-null.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Log tag taken from the entry's ad type, with ADMOB_TAG when that type is empty or reading it
     * throws.
     */
    private String AD_TAG;

    public AppOpenAdMobAdapter(AppOpenModule appopen, AdEntry entry, ARPMEntry arpmEntry) {
        super(appopen, entry, arpmEntry);
        try {
            AD_TAG = entry.getAdtype().isEmpty() ? AdMobAdapter.ADMOB_TAG : entry.getAdtype();
        } catch (Exception e) {
            e.printStackTrace();
            AD_TAG = AdMobAdapter.ADMOB_TAG;
        }
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(AD_TAG, "Adcode : " + mAdEntry.getAdcode());
            // The ad is requested only once the SDK reports initialization complete; the catch
            // covers exceptions thrown while starting initialization.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdMob();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AD_TAG, e.getMessage());
            mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadAdMob() {
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                LogUtil.write_Log(AD_TAG, "AppOpen onAppOpenAdLoaded");
                // The tag is stored before mAppOpen.loadAd runs, so the module already has it when
                // told of the load.
                mAppOpen.nSuccesCode = AD_TAG;
                mAppOpen.loadAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.write_Log(AD_TAG, "AppOpen onAppOpenAdFailedToLoad");
                new BMAdError(301).printMsg(AD_TAG, loadAdError.getMessage());
                // No fill becomes TYPE_NOFILL; any other load error becomes TYPE_FAIL.
                if (AdRequest.ERROR_CODE_NO_FILL == loadAdError.getCode()) {
                    mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }
        };
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if (!Common.getGgTestDeviceid().isEmpty()) {
            List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDeviceIds).build();
        }

        if (AdOption.getInstance().isChildDirected()) {
            configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        // Set globally and rebuilt from an empty builder on each load, so only the current test id
        // and child-directed settings apply.
        MobileAds.setRequestConfiguration(configuration);

        AdRequest.Builder request = new AdRequest.Builder();
        // The module's current activity serves as the context for the load.
        AppOpenAd.load(mAppOpen.getCurrentActivity(), mAdEntry.getAdcode(), request.build(), loadCallback);
    }

    @Override
    public void showAd() {
        LogUtil.write_Log(AD_TAG, "AppOpen Show");
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                LogUtil.write_Log(AD_TAG, "AppOpen onAdDismissedFullScreenContent");
                appOpenAd = null;
                // isShowingAd is cleared before loadClose, so the module sees the ad as no longer
                // on screen when it handles the close.
                mAppOpen.isShowingAd = false;
                mAppOpen.loadClose();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                LogUtil.write_Log(AD_TAG, "AppOpen onAdFailedToShowFullScreenContent");
                // A NoSuchMethodError from building the message or from showFailed is printed and
                // swallowed, so it does not escape the callback.
                try {
                    String error = adError.getMessage() + "[" + adError.getCode() + "]";
                    mAppOpen.showFailed(error);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                LogUtil.write_Log(AD_TAG, "AppOpen onAdShowedFullScreenContent");
                // The flag is raised before mAppOpen.showAd, so the module sees the ad as showing
                // when it handles the event.
                mAppOpen.isShowingAd = true;
                mAppOpen.showAd();
            }
        };
        // appOpenAd is null before onAdLoaded and after dismissal: that is a show failure.
        if (appOpenAd == null) {
            mAppOpen.showFailed("AppOpen ad not loaded");
            return;
        }
        // The callback is attached before show, so the showed, dismissed and failed events reach
        // mAppOpen.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(mAppOpen.getCurrentActivity());
    }

    @Override
    public boolean isLoaded() {
        // Load state comes from the module, not from whether appOpenAd is set.
        return mAppOpen.isLoaded();
    }
}
