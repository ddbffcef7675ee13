/*
 * Wraps a Google Ad Manager interstitial for the SDK's InterstitialModule. loadAd starts MobileAds
 * initialization, and the completion callback runs loadAdManager, which applies app-wide request
 * settings and requests an ad for the entry's ad code. A successful load stores the ad, attaches
 * the full-screen callback and notifies the module. A failed load is reported as either no-fill or
 * a generic failure. showAd does nothing until a load succeeds, and the stored ad is cleared once
 * it has been shown.
 */
package com.prilatec.sdk.adapter.admob;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

/**
 * @file InterstitialAdManagerAdapter.java
 * @brief 구글 전면광고 어댑터
 */
public class InterstitialAdManagerAdapter extends InterstitialBidmad {
    /**
     * Holds the ad from a successful load until it is shown. It is null before any load, after a
     * failed load and after onAdShowedFullScreenContent, and in those states showAd does nothing.
     */
    private AdManagerInterstitialAd GoogleInterstitial = null;

    public InterstitialAdManagerAdapter(InterstitialModule interstitial, AdEntry adEntry, ARPMEntry adv_Info) {
        super(interstitial, adEntry, adv_Info);
    }

    /**
     * 전면광고 객체를 생성한 후 전면광고 객체에 리스너를 설정해준다.
     * 실제 단말에 전면 광고를 호출
     *
     */
    @Override
    public void loadAd() {
        // Only exceptions thrown while starting initialization are caught here; problems with the
        // asynchronous request arrive through onAdFailedToLoad instead.
        try {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"Adcode : " +  adEntry.getAdcode());
            // The request is made inside the completion listener, so it is sent only after
            // MobileAds reports that initialization is done.
            MobileAds.initialize(mInterstitial.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdManager();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AdMobAdapter.AD_MANAGER_TAG,e.getMessage());
            // The failure is reported with the generic TYPE_FAIL name, never TYPE_NOFILL, because
            // no request has been made yet.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Called only from the initialization callback in loadAd; the MobileAds settings it changes
     * are global and affect every later request in the app.
     */
    private void loadAdManager(){
        // Mute is only ever switched on here; nothing in this class sets it back to false.
        if(AdOption.getInstance().isUseMute()){
            MobileAds.setAppMuted(true);
        }
        // Each option is added to a copy made with toBuilder, so the child-directed tag keeps any
        // test device id set just before it.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if(!Common.getGgTestDeviceid().isEmpty()){
            // getGgTestDeviceid yields a single id, so the list always has exactly one element.
            List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
        }
        if(AdOption.getInstance().isChildDirected()) configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        MobileAds.setRequestConfiguration(configuration);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(mInterstitial.getContext(), adEntry.getAdcode(), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"interstitial AD loaded.");
                        // The ad is stored and its callback attached before the module is told of
                        // success, so it is ready to show by the time success is reported.
                        GoogleInterstitial = interstitialAd;
                        GoogleInterstitial.setFullScreenContentCallback(interstitialListener);
                        // Records the Ad Manager tag as the network that filled this load.
                        mInterstitial.nSuccesCode = AdMobAdapter.AD_MANAGER_TAG;
                        mInterstitial.loadAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"onAdFailedToLoad : " + loadAdError.getCode());
                        // A failed load clears any earlier ad, so showAd cannot show a stale one.
                        GoogleInterstitial = null;
                        new BMAdError(301).printMsg(AdMobAdapter.AD_MANAGER_TAG,loadAdError.getMessage());
                        // Only ERROR_CODE_NO_FILL maps to TYPE_NOFILL; every other code, such as a
                        // network or internal error, maps to TYPE_FAIL.
                        if(AdRequest.ERROR_CODE_NO_FILL==loadAdError.getCode()) {
                            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        }else {
                            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    }
                });
    }

    /** 전면광고 show **/
    @Override
    public void showAd() {
        if (GoogleInterstitial != null) {
            // The ad is shown on the module's current activity at the time of the call.
            GoogleInterstitial.show(mInterstitial.getCurrentActivity());
        }
    }

    /** 전면광고 로드 여부 **/
    @Override
    public boolean isLoaded() {
        // Load state comes from the module, not from whether GoogleInterstitial is set.
        return mInterstitial.isLoaded();
    }

    /**
     * Attached to each loaded ad in onAdLoaded; it forwards the display lifecycle to the module.
     */
    private FullScreenContentCallback interstitialListener = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"onAdFailedToShowFullScreenContent" );
            try {
                // Combines the message and the code; for example, message "X" with code 1 gives
                // "X[1]".
                String errormsg = adError.getMessage() + "["+adError.getCode()+"]";
                mInterstitial.showFailed(errormsg);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"onAdDismissedFullScreenContent" );
            mInterstitial.loadClose();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"onAdShowedFullScreenContent" );
            // Cleared before notifying the module, so the same ad cannot be shown a second time.
            GoogleInterstitial = null;
            mInterstitial.showAd();
        }

        @Override
        public void onAdImpression() {
            // Impressions are only logged and are not reported to the module.
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"onAdImpression" );
        }
    };
}
