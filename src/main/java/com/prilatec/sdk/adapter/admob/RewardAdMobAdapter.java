/*
 * Loads and shows a rewarded video through Google Mobile Ads and reports each stage to the owning
 * RewardModule. loadAd initializes MobileAds and then calls loadAdMob, which applies the global
 * request settings and starts RewardedAd.load. adLoadCallback keeps the loaded ad, attaches
 * server-side verification and the full-screen callback, and reports success. showAd shows the
 * kept ad with a reward listener that sets isComplete, and on dismissal that flag decides whether
 * a skip is reported before the close. mRewardedAds is cleared when a load fails and once an ad is
 * shown, so each loaded ad is shown at most once.
 */
package com.prilatec.sdk.adapter.admob;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Arrays;
import java.util.List;

public class RewardAdMobAdapter extends RewardBidmad {

    private RewardedAd mRewardedAds;
    /**
     * Used as the log tag and as the success code. The constructor sets it from the entry's ad
     * type, or to AdMobAdapter.ADMOB_TAG when the type is empty or reading it throws.
     */
    private String AD_TAG;
    /**
     * Set by the earned-reward callback and reset on each load, so a reward earned from an
     * earlier ad does not count for the next one.
     */
    private boolean isComplete = false;

    //초기화 listener
    private OnInitializationCompleteListener onInitializationCompleteListener = new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            LogUtil.write_Log(AD_TAG, "reward initializeSDK onInitializationComplete");
        }
    };


    //광고 로드 listener
    protected RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {

            LogUtil.write_Log(AD_TAG, "onRewardedVideoAdLoaded");
            // Kept so that a later showAd call has an ad to display.
            mRewardedAds=rewardedAd;
            // When server-side callbacks are enabled, the cuid is sent as the user id so that
            // reward verification callbacks carry it.
            if (AdOption.getInstance().getUseServerSideCallback()){
                ServerSideVerificationOptions serverSideVerificationOptions =
                        new ServerSideVerificationOptions.Builder()
                                .setUserId(AdOption.getInstance().getCuid())
                                .build();
                mRewardedAds.setServerSideVerificationOptions(serverSideVerificationOptions);
            }
            // Attached before success is reported, so show, click and dismiss events from this ad
            // reach rewardListener.
            mRewardedAds.setFullScreenContentCallback(rewardListener);
            // The success code is written before the module's loadAd(adEntry) is called, so the
            // module already sees which adapter filled.
            mReward.nSuccesCode = AD_TAG;
            mReward.loadAd(adEntry);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            LogUtil.write_Log(AD_TAG, "onRewardedVideoAdFailedToLoad error : " + loadAdError.getCode());
            // Cleared so that showAd does nothing after a failed load.
            mRewardedAds=null;
            new BMAdError(301).printMsg(AD_TAG,loadAdError.getMessage());
            switch (loadAdError.getCode()) {
                // AdMob's no-fill code is reported as no fill; every other code counts as a general
                // failure.
                case AdRequest.ERROR_CODE_NO_FILL:
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),adEntry);
                    break;
                default:
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
                    break;

            }
        }
    };

    //리워드광고 listener
    private FullScreenContentCallback rewardListener = new FullScreenContentCallback () {

        public void onAdFailedToShowFullScreenContent(AdError adError){
            LogUtil.write_Log(AD_TAG, "onAdFailedToShowFullScreenContent");
            try {
                // Joins the SDK message and code, for example a message "Timeout" with code 3
                // becomes "Timeout[3]".
                String errormsg = adError.getMessage()+"["+adError.getCode()+"]";
                mReward.showFailed(errormsg,adEntry);
            }catch (NoSuchMethodError se){
                se.printStackTrace();
            }
        }

        public void onAdClicked(){
            LogUtil.write_Log(AD_TAG, "onAdClicked");
               mReward.loadClicked(adEntry);
        }
        public void onAdShowedFullScreenContent(){
            LogUtil.write_Log(AD_TAG, "onAdShowedFullScreenContent");
            // Cleared once the ad is on screen, so a second showAd call before the next load does
            // nothing.
            mRewardedAds=null;
            mReward.showAd(adEntry);
        }


        public void onAdDismissedFullScreenContent(){
            LogUtil.write_Log(AD_TAG, "onAdDismissedFullScreenContent");
            // isComplete is still false only if onUserEarnedReward never ran for this ad. In that
            // case a skip is reported, then the close. A rewarded view reports only the close,
            // because completion was already reported.
            if (!isComplete){
                LogUtil.write_Log(AD_TAG, "Skip");
                mReward.loadSkipped(adEntry);
            }
            LogUtil.write_Log(AD_TAG, "onRewardedVideoClosed");
            mReward.loadClosed(adEntry);

        }


    };



    public RewardAdMobAdapter(RewardModule reward, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(reward, adEntry, arpmEntry);

        try {
            // An empty ad type falls back to the AdMob tag. A null type throws here and reaches
            // the catch, which sets the same fallback.
            AD_TAG = adEntry.getAdtype().isEmpty()?AdMobAdapter.ADMOB_TAG:adEntry.getAdtype();
        }catch (Exception e){
            e.printStackTrace();
            AD_TAG = AdMobAdapter.ADMOB_TAG;
        }
    }


    public void loadAd() {

        try {
            LogUtil.write_Log(adEntry.getAdtype(),"Adcode : "+adEntry.getAdcode());
            // loadAdMob runs only after initialization completes. Only exceptions thrown
            // synchronously reach the catch below; later load errors arrive through
            // adLoadCallback.
            MobileAds.initialize(mReward.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdMob();
                }
            });

        } catch (Exception e) {
            new BMAdError(102).printMsg(AD_TAG,e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
        }
    }

    private void loadAdMob(){
        // Reset for every load so that a reward from an earlier ad does not suppress the skip
        // report for this one.
        isComplete = false;

        if (AdOption.getInstance().isUseMute()){
            // Muting is global to MobileAds, and this method only turns it on, never off.
            MobileAds.setAppMuted(true);
        }


        // Starts from an empty configuration. Each optional setting is layered on through
        // toBuilder, because the configuration object is immutable.
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .build();
        if(!Common.getGgTestDeviceid().isEmpty()){
            // The single configured test device id is wrapped as a one-element list.
            List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
            requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
        }

        if (AdOption.getInstance().isChildDirected()){
            requestConfiguration
                    = requestConfiguration.toBuilder()
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .build();
        }

        // This configuration is process-wide and applies to every later MobileAds request, not
        // just this load.
        MobileAds.setRequestConfiguration(requestConfiguration);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads against the module's current activity, and the result arrives asynchronously in
        // adLoadCallback.
        RewardedAd.load(mReward.getCurrentActivity(), adEntry.getAdcode(), adRequest, adLoadCallback);
    }

    public void showAd() {

        // A new listener is built for each show, and it marks completion for the ad being shown.
        OnUserEarnedRewardListener rewardedVideoAdListener= new OnUserEarnedRewardListener(){
            @Override
            public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
                LogUtil.write_Log(AD_TAG, "onRewardedVideoCompleted");
                isComplete=true;
                mReward.loadCompleted(adEntry);
            }
        };

        // With no loaded ad, or after this ad was already shown, the call does nothing and no
        // callback fires.
        if (mRewardedAds != null) {
            mRewardedAds.show(mActivity, rewardedVideoAdListener);
        }
    }

    @Override
    public boolean isLoaded() {

        // Loaded state comes from the module, not from mRewardedAds.
        return mReward.isLoaded();
    }
}
