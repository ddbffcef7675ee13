/*
 * Loads and shows a Unity Ads interstitial for the interstitial module. loadAd initializes the
 * SDK, with the ad code as game id, if it is not yet initialized, and then loadUnityAdsAd requests
 * the placement from getPubid. The load listener records the success code and reports the load, or
 * reports no-fill or fail. showAd may first commit the shared customer id as the Unity server id,
 * then shows the placement and passes start, failure and completion on to the module. isLoaded
 * returns false in every case.
 */
package com.prilatec.sdk.adapter.unityads;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class InterstitialUnityAdsAdapter extends InterstitialBidmad {
    public InterstitialUnityAdsAdapter(InterstitialModule interstitial, AdEntry adInfo, ARPMEntry mARpmInfo) {
        super(interstitial, adInfo, mARpmInfo);
    }

    @Override
    public void loadAd() {
        try {
            LogUtil.write_Log(UnityAdsAdapter.TAG,"UnityAds.isInitialized() : " + UnityAds.isInitialized());
            // Both branches end in loadUnityAdsAd; when the SDK is not ready, the load waits for
            // the initialization callback.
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
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onInitializationFailed : " + message);
                        new BMAdError(300).printMsg(UnityAdsAdapter.TAG,message);
                        // A failed initialization ends this load as TYPE_FAIL and no load request
                        // is made.
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }
        } catch (Exception e) {
            new BMAdError(300).printMsg(UnityAdsAdapter.TAG,e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadUnityAdsAd(){
        LogUtil.write_Log(UnityAdsAdapter.TAG, "loadUnityAdsAd");
        // The load result arrives only through iUnityAdsLoadListener, and the placement id comes
        // from getPubid.
        UnityAds.load(adEntry.getPubid(), iUnityAdsLoadListener);

    }

    /**
     * The placementId argument of these callbacks is not checked; every result is reported to
     * mInterstitial.
     */
    private IUnityAdsLoadListener iUnityAdsLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            LogUtil.write_Log(UnityAdsAdapter.TAG, "interstitial onUnityAdsAdLoaded");
            // The success code is set before mInterstitial.loadAd, so the module knows which
            // network filled.
            mInterstitial.nSuccesCode = UnityAdsAdapter.TAG;
            mInterstitial.loadAd();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            LogUtil.write_Log(UnityAdsAdapter.TAG,"interstitial onUnityAdsError error["+error+"]:"+message);
            new BMAdError(301).printMsg(UnityAdsAdapter.TAG,message);
            // Only NO_FILL maps to TYPE_NOFILL; every other load error is reported as TYPE_FAIL.
            if(error.equals(UnityAds.UnityAdsLoadError.NO_FILL)){
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }
            else{
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }
    };

    @Override
    public void showAd() {
        LogUtil.write_Log(UnityAdsAdapter.TAG, "interstitial Show");
        // With no module, this logs and does nothing else.
        if (mInterstitial != null) {
            // With server-side callbacks on, the customer id from AdOption is committed as the
            // server id before show, so it is in place when the ad starts.
            if(AdOption.getInstance().getUseServerSideCallback()) {
                PlayerMetaData playerMetaData = new PlayerMetaData(mActivity.getApplicationContext());
                playerMetaData.setServerId(AdOption.getInstance().getCuid());
                playerMetaData.commit();
            }
            else{
                LogUtil.write_Log(UnityAdsAdapter.TAG, "Set User disabled !!! ");
                LogUtil.write_Log(UnityAdsAdapter.TAG, "Don't Use Callback-To-Callback ");
            }

            UnityAds.show(mActivity, adEntry.getPubid(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG,"onUnityAdsShowFailure : " + message);
                    // NoSuchMethodError is caught, so a module without showFailed(String) at run
                    // time only prints a trace instead of ending the callback with an error.
                    try {
                        mInterstitial.showFailed(message);
                    }catch (NoSuchMethodError e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowStart");
                    // Show start is what reports the show to the module; a click below is only
                    // logged.
                    mInterstitial.showAd();
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowClick");
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    LogUtil.write_Log(UnityAdsAdapter.TAG, "onUnityAdsShowComplete");

                    // Completion is reported as a close whatever the completion state, skipped
                    // included.
                    mInterstitial.loadClose();
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        // This adapter keeps no loaded flag of its own, so it reports false in every case.
        return false;
    }
}
