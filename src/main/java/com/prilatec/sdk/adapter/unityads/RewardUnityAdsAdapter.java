/*
 * Connects a Unity Ads rewarded placement to the reward module mReward inherited from
 * RewardBidmad. loadAd initializes the Unity Ads SDK with the entry's ad code when it is not yet
 * initialized, then loads the placement named by the entry's pubid. The shared loadListener turns
 * the load result into a loadAd or loadFailed call on the module. showAd can first store the user
 * id as player metadata, then shows the same placement and maps each show callback to a module
 * call, ending with loadClosed. isLoaded is answered by the module, not by the SDK.
 */
package com.prilatec.sdk.adapter.unityads;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

/*** ************************************************************************************************************ ***/

public class RewardUnityAdsAdapter extends RewardBidmad {
    /*** ************************************************************************************************************ ***/
    // constructor
    /*** ************************************************************************************************************ ***/
    public RewardUnityAdsAdapter(RewardModule rewardModule, AdEntry adEntry, ARPMEntry aRPMEntry) {
        super(rewardModule, adEntry, aRPMEntry);
    }

    /*** ************************************************************************************************************ ***/
    // override
    /*** ************************************************************************************************************ ***/
    @Override
    public void loadAd() {
        // Any exception thrown while this method runs, such as one from a null mActivity, is
        // reported as a TYPE_FAIL load failure with error 300, the same as a failed
        // initialization.
        try {
            LogUtil.write_Log(UnityAdsAdapter.TAG, "UnityAds.isInitialized() : " + UnityAds.isInitialized());
            // With an initialized SDK the placement loads at once; otherwise only
            // onInitializationComplete starts the load.
            if (UnityAds.isInitialized()) {
                loadUnityAdsAd();
            } else {
                UnityAds.initialize(mActivity.getApplicationContext(), adEntry.getAdcode(), new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onInitializationComplete");
                        loadUnityAdsAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                        // A failed initialization ends this load attempt without any placement
                        // load being made.
                        new BMAdError(300).printMsg(UnityAdsAdapter.TAG, message);
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
            }
        } catch (Exception e) {
            new BMAdError(300).printMsg(UnityAdsAdapter.TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Both load paths end here, so every placement load result arrives through loadListener.
     */
    private void loadUnityAdsAd() {
        UnityAds.load(adEntry.getPubid(), loadListener);
    }

    @Override
    public void showAd() {
        LogUtil.write_Log(UnityAdsAdapter.TAG, "Reward Show");
        // With no reward module set, nothing is shown and no callback is made.
        if (mReward != null) {
            // When server-side callbacks are on, the Cuid is committed as the player's server id
            // before show is called, so it is already set when the ad plays; when they are off,
            // only log lines are written.
            if (AdOption.getInstance().getUseServerSideCallback() == true) {
                PlayerMetaData playerMetaData = new PlayerMetaData(mActivity.getApplicationContext());
                playerMetaData.setServerId(AdOption.getInstance().getCuid());
                playerMetaData.commit();
            } else {
                LogUtil.write_Log(UnityAdsAdapter.TAG, "Set User disabled !!! ");
                LogUtil.write_Log(UnityAdsAdapter.TAG, "Don't Use Callback-To-Callback ");
            }

            UnityAds.show(mActivity, adEntry.getPubid(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowFailure : " + message);
                    // NoSuchMethodError is caught so that a module without showFailed(String,
                    // AdEntry) prints the trace instead of crashing the callback.
                    try {
                        mReward.showFailed(message, adEntry);
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowStart");
                    mReward.showAd(adEntry);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowClick");
                    mReward.loadClicked(adEntry);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowComplete");
                    // Example: COMPLETED gives loadCompleted then loadClosed, SKIPPED gives
                    // loadSkipped then loadClosed, and any other state gives only loadClosed.
                    if (UnityAds.UnityAdsShowCompletionState.COMPLETED == unityAdsShowCompletionState) {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowComplete COMPLETED ");
                        mReward.loadCompleted(adEntry);
                    } else if (UnityAds.UnityAdsShowCompletionState.SKIPPED == unityAdsShowCompletionState) {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowComplete SKIPPED ");
                        mReward.loadSkipped(adEntry);
                    }

                    mReward.loadClosed(adEntry);
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        // The answer comes from the reward module's own flag, not from a Unity Ads query.
        return mReward.isLoaded();
    }

    /***************************************************************************
     * Listener
     *******************************************************************************/
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {

        // On a successful load the adapter TAG is stored in nSuccesCode before loadAd is called on
        // the module, so the value is in place when the module handles the success.
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsAdLoaded");
            mReward.nSuccesCode = UnityAdsAdapter.TAG;
            mReward.loadAd(adEntry);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            LogUtil.write_Log(UnityAdsAdapter.TAG, "Reward onUnityAdsError error[" + error + "]:" + message);
            new BMAdError(301).printMsg(UnityAdsAdapter.TAG, message);
            // Only NO_FILL is reported as TYPE_NOFILL; every other load error is reported as
            // TYPE_FAIL.
            if (error.equals(UnityAds.UnityAdsLoadError.NO_FILL)) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

    };

}
