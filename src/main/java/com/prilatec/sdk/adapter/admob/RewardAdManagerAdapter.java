/*
 * Loads and shows a rewarded ad through the Google Mobile Ads SDK using an Ad Manager request, and
 * forwards each lifecycle event to the RewardModule. loadAd initializes the SDK, and its callback
 * runs loadAdManager, which resets isComplete, applies the request configuration and starts
 * RewardedAd.load with loadCallback. A successful load stores the ad in mGoogleReward and attaches
 * rewardListener. showAd then shows it with mShowCallback, which sets isComplete when the reward
 * is earned. On dismissal, isComplete decides whether a skip is reported before the close.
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
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class RewardAdManagerAdapter extends RewardBidmad {

    /**
     * Holds the ad between load and show. It is cleared on a load failure and as soon as the ad
     * appears, so showAd can show a loaded ad at most once.
     */
    private RewardedAd mGoogleReward = null;

    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onRewardedVideoAdLoaded");
            mGoogleReward = rewardedAd;
            mGoogleReward.setFullScreenContentCallback(rewardListener);
            // The success code is set to the Ad Manager tag before the module is notified of the
            // load.
            mReward.nSuccesCode = AdMobAdapter.AD_MANAGER_TAG;
            mReward.loadAd(adEntry);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onRewardedVideoAdFailedToLoad error : " + adError.getCode());
            // A failed load drops any earlier ad, so showAd does nothing afterwards.
            mGoogleReward = null;
            new BMAdError(301).printMsg();
            if( AdRequest.ERROR_CODE_NO_FILL == adError.getCode() ) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }
            else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    private FullScreenContentCallback rewardListener = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdFailedToShowFullScreenContent");
            try {
                // Called when ad fails to show.
                String message = adError.getMessage() + "[" + adError.getCode() + "]";
                mReward.showFailed(message, adEntry);
            }catch(NoSuchMethodError e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdShowedFullScreenContent");
            // Cleared once the ad is on screen, so a repeated showAd call does nothing.
            mGoogleReward = null;

            mReward.showAd(adEntry);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onAdDismissedFullScreenContent");

            // isComplete stays false unless onUserEarnedReward ran during this showing. A
            // dismissal without a reward is reported as skipped first, and every dismissal is then
            // reported as closed.
            if (!isComplete) {
                LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "Skip");
                mReward.loadSkipped(adEntry);
            }

            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onRewardedVideoClosed");
            mReward.loadClosed(adEntry);
        }
    };

    OnUserEarnedRewardListener mShowCallback = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // Handle the reward.
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "onUserEarnedReward");
            // Set before the module is notified, so the later dismissal does not report a skip.
            isComplete = true;
            mReward.loadCompleted(adEntry);
        }
    };

    public RewardAdManagerAdapter(RewardModule rewardAd, AdEntry adEntry, ARPMEntry mArpmEntry) {
        super(rewardAd, adEntry, mArpmEntry);
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "Adcode : " + adEntry.getAdcode());

            MobileAds.initialize(mReward.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdManager();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AdMobAdapter.AD_MANAGER_TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void loadAdManager() {
        // Reset on every load, so a reward earned from an earlier ad does not count for this one.
        isComplete = false;

        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if(!Common.getGgTestDeviceid().isEmpty()) {
            List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
        }
        if(AdOption.getInstance().isChildDirected()) {
            configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        MobileAds.setRequestConfiguration(configuration);

        AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
        // The module's current activity is passed as the context, and the result arrives in
        // loadCallback.
        RewardedAd.load(this.mReward.getCurrentActivity(), adEntry.getAdcode(), request, loadCallback);
    }

    @Override
    public void showAd() {
        // Does nothing when no ad is loaded or the ad has already been shown.
        if (mGoogleReward != null) {
            mGoogleReward.show(this.mReward.getCurrentActivity(), mShowCallback);
        }
    }

    @Override
    public boolean isLoaded() {
        // The loaded state comes from the module; mGoogleReward is not checked here.
        return this.mReward.isLoaded();
    }
}
