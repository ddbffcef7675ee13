/*
 * Adapts a Google AdMob interstitial to the SDK's InterstitialModule. loadAd initializes
 * MobileAds, and the completion callback calls loadAdMob, which applies global request settings
 * and loads an ad for the entry's ad code. The loaded ad is kept in GoogleInterstitial with a
 * full-screen callback attached, which forwards display, dismiss and show-failure events to the
 * module. A log and success tag is taken from the entry's ad type when it has one. The ad is
 * dropped once shown, so a new load is needed before the next display.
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;

/**
 * @file InterstitialAdMobAdapter.java
 * @brief 구글 전면광고 어댑터
 */
public class InterstitialAdMobAdapter extends InterstitialBidmad {
    /**
     * The tag used for every log line here and as the module's success code; it defaults to
     * ADMOB_TAG.
     */
    private String AD_TAG = AdMobAdapter.ADMOB_TAG;
    private InterstitialAd GoogleInterstitial = null;

    public InterstitialAdMobAdapter(InterstitialModule interstitial, AdEntry adEntry, ARPMEntry adv_Info) {
        super(interstitial, adEntry, adv_Info);
        try {
            // An empty ad type keeps ADMOB_TAG, and a non-empty one such as "x" becomes the tag. A
            // null ad type throws NullPointerException inside isEmpty; that is caught below and
            // the default tag stays.
            AD_TAG = adEntry.getAdtype().isEmpty()?AD_TAG:adEntry.getAdtype();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 전면광고 객체를 생성한 후 전면광고 객체에 리스너를 설정해준다.
     * 실제 단말에 전면 광고를 호출
     *
     */
    @Override
    public void loadAd() {
        // Covers only the synchronous start of initialization; errors in the asynchronous load are
        // reported by onAdFailedToLoad.
        try {
            LogUtil.write_Log(AD_TAG,"Adcode : " +  adEntry.getAdcode());
            MobileAds.initialize(mInterstitial.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // The ad request waits for initialization to complete before it is built and
                    // sent.
                    loadAdMob();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AD_TAG,e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Changes process-wide MobileAds state, mute and request configuration, on every call, before
     * loading.
     */
    private void loadAdMob(){
        if(AdOption.getInstance().isUseMute()){
            MobileAds.setAppMuted(true);
        }
        // Starts from a default configuration and extends copies of it, so the test device id and
        // the child-directed tag can both be present.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if(!Common.getGgTestDeviceid().isEmpty()){
            // Wraps the single configured id in a one-element list.
            List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
        }
        if(AdOption.getInstance().isChildDirected()) configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        // Applies to all later ad requests in the app, not only to this adapter.
        MobileAds.setRequestConfiguration(configuration);

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mInterstitial.getContext(), adEntry.getAdcode(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        LogUtil.write_Log(AD_TAG,"interstitial AD loaded.");
                        // The ad and its callback are set up before the module is notified, so a
                        // show request that follows success finds them ready.
                        GoogleInterstitial = interstitialAd;
                        GoogleInterstitial.setFullScreenContentCallback(interstitialListener);
                        // Reports AD_TAG, which may be the entry's ad type rather than ADMOB_TAG.
                        mInterstitial.nSuccesCode = AD_TAG;
                        mInterstitial.loadAd();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        LogUtil.write_Log(AD_TAG,"onAdFailedToLoad : " + loadAdError.getCode());
                        // Drops any previously loaded ad, so showAd becomes a no-op after a
                        // failure.
                        GoogleInterstitial = null;
                        new BMAdError(301).printMsg(AD_TAG,loadAdError.getMessage());
                        // ERROR_CODE_NO_FILL becomes TYPE_NOFILL; any other error code becomes
                        // TYPE_FAIL.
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
            // Uses mActivity from the base class as the host activity; the call is skipped when no
            // ad is loaded.
            GoogleInterstitial.show(mActivity);
        }
    }

    /** 전면광고 로드 여부 **/
    @Override
    public boolean isLoaded() {
        // Answers from the module's state rather than from GoogleInterstitial.
        return mInterstitial.isLoaded();
    }

    private FullScreenContentCallback interstitialListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(AD_TAG,"onAdClosed" );
            // Dismissal is forwarded to the module as loadClose.
            mInterstitial.loadClose();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(AD_TAG,"The ad failed to show" );
            try {
                // For example, message "X" with code 1 produces "X[1]".
                String errormsg = adError.getMessage() + "["+adError.getCode()+"]";
                mInterstitial.showFailed(errormsg);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdShowedFullScreenContent(){
            // Cleared first so a second showAd cannot show the same ad.
            GoogleInterstitial = null;
            mInterstitial.showAd();
            LogUtil.write_Log(AD_TAG,"onAdShowedFullScreenContent" );
        }

        @Override
        public void onAdImpression() {
            // Impressions are logged but not forwarded to the module.
            super.onAdImpression();
            LogUtil.write_Log(AD_TAG,"onAdImpression" );
        }
    };

}
