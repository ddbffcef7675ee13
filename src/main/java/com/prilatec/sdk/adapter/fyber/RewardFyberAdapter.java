/*
 * Adapts a Fyber Marketplace (Inneractive) rewarded full-screen ad to the RewardBidmad contract.
 * loadAd initializes the SDK with the entry's adcode when needed and replaces the ad spot. It
 * attaches a full-screen unit controller that carries a reward listener, then requests an ad for
 * the entry's pubid; the request listener reports success, no-fill or failure to mReward. showAd
 * attaches the shared events listener and a video content controller to the loaded unit and shows
 * it on the current activity. The isRewarded flag is cleared on each load, set by the reward
 * listener during playback, and read on dismissal to report completion or a skip before the close.
 */
package com.prilatec.sdk.adapter.fyber;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;

/**
 * Fyber Adapter
 *
 */

public class RewardFyberAdapter extends RewardBidmad {

    /**
     * The single live ad spot for this adapter; loadAd destroys the previous one before creating a
     * new one, and onDestroy releases it.
     */
    private InneractiveAdSpot mRewardSpot;
    /**
     * Set by the rewarded listener and cleared on each load; it decides on dismissal whether
     * completion or skip is reported.
     */
    private boolean isRewarded = false;
    /**
     * Set to true by the success callback and cleared at the start of each load.
     */
    private boolean mRewardAdLoaded = false;

    public RewardFyberAdapter(RewardModule module, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(module, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {

        try {
            // The audience flag is only set here and is not cleared when the option is off, so the
            // value logged below is what the SDK reports at this point.
            if(AdOption.getInstance().isChildDirected())
                InneractiveAdManager.currentAudienceIsAChild();

            boolean isUserChild = InneractiveAdManager.isCurrentUserAChild();
            LogUtil.write_Log(FyberAdapter.TAG,"currentAudienceIsChild status : " + isUserChild);

            // Initializes when the SDK is not initialized or was initialized for another app id;
            // for example, if it was set up with adcode A and this entry carries B, it is
            // destroyed and initialized again with B.
            if(!InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals(adEntry.getAdcode())) {
                if(InneractiveAdManager.wasInitialized()){
                    InneractiveAdManager.destroy();
                }
                // STEP 1: Call Inneractive's SDK to initialise - mandatory.
                InneractiveAdManager.initialize(mReward.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(
                            FyberInitStatus status) {
                        LogUtil.write_Log(FyberAdapter.TAG,"Initialise status: " + status.toString());
                    }
                });
            }

            // Releases the spot from an earlier load so a new spot, controller and listeners start
            // fresh for this request.
            if (mRewardSpot != null) {
                mRewardSpot.destroy();
                mRewardSpot = null;
            }

            //STEP 2: Create the InneractiveAdSpot - mandatory
            mRewardSpot = InneractiveAdSpotManager.get().createSpot();

            //STEP 3: Create the full screen unit controller with a reward listener and attach it to the Ad Spot.
            InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();

            // Attach the unit controller to the spot to indicate that it is full screen.
            mRewardSpot.addUnitController(fullscreenUnitController);

            // Writes to this adapter's isRewarded field, which onAdDismissed reads to pick
            // completion or skip.
            fullscreenUnitController.setRewardedListener(new InneractiveFullScreenAdRewardedListener() {
                @Override
                public void onAdRewarded(InneractiveAdSpot spot) {
                    LogUtil.write_Log(FyberAdapter.TAG,"onAdRewarded!");
                    isRewarded = true;
                }
            });

            //STEP 4: Create an InneractiveAdRequest and execute the request
            InneractiveAdRequest request = new InneractiveAdRequest(adEntry.getPubid());

            // Cleared before the request, so only a success callback for this request can set it
            // back to true, and only this ad's reward can mark it rewarded.
            mRewardAdLoaded = false;
            isRewarded = false;

            // On success, marks the ad loaded, records the Fyber tag as the success code and
            // reports through mReward.loadAd; on failure, logs error 301 with the SDK code and
            // reports a load failure.
            mRewardSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG,"Reward loaded successfully!");
                    mRewardAdLoaded = true;
                    mReward.nSuccesCode = FyberAdapter.TAG;
                    mReward.loadAd(adEntry);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot,
                                                         InneractiveErrorCode errorCode) {
                    LogUtil.write_Log(FyberAdapter.TAG,"Failed loading Reward with error: " + errorCode);
                    new BMAdError(301).printMsg(FyberAdapter.TAG, String.valueOf(errorCode));
                    // A NO_FILL code is reported as a no-fill log type; any other error code is
                    // reported as a general failure.
                    if(errorCode == InneractiveErrorCode.NO_FILL){
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    }else{
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }
            });
            mRewardSpot.requestAd(request);
        } catch (Exception e) {
            // Any exception during setup or the request is logged as error 300 and reported as a
            // general failure, so the module still receives a load result.
            new BMAdError(300).printMsg(FyberAdapter.TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void showAd() {
        // Does nothing when no spot exists, either because no load ran or because onDestroy
        // cleared it.
        if (mRewardSpot != null) {
            // The cast expects the selected controller to be the full-screen unit controller added
            // in loadAd.
            InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) mRewardSpot.getSelectedUnitController();

            // Here is where you wish to set your defined listener.
            fullscreenUnitController.setEventsListener(listener);
            // Create the video content Controller
            InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();

            // Set video content listener
            videoContentController.setEventsListener(new VideoContentListener(){
                @Override
                public void onProgress(int totalDuration, int currentPosition) {
                    LogUtil.write_Log(FyberAdapter.TAG,"videoContentController: Got video content progress: total time = " +totalDuration+ " position = "+currentPosition);
                }

                @Override
                public void onCompleted() {
                    LogUtil.write_Log(FyberAdapter.TAG,"videoContentController: Got video content completed event");
                }

                @Override
                public void onPlayerError() {
                    LogUtil.write_Log(FyberAdapter.TAG,"videoContentController: Got video content player error event");
                }
            });
            videoContentController.setOverlayOutside(false);

            // Attach the controller to selected unit controller.
            fullscreenUnitController.addContentController(videoContentController);
            fullscreenUnitController.show(mReward.getCurrentActivity());
        }
    }

    /**
     * Shared listener attached in showAd: an impression reports the show, a click reports a click,
     * and a dismissal reports completion or a skip followed by the close.
     */
    InneractiveFullscreenAdEventsListener listener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdImpression");
            mReward.showAd(adEntry);
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdDismissed");
            // If onAdRewarded fired during playback, the sequence is loadCompleted then
            // loadClosed; otherwise it is loadSkipped then loadClosed.
            if (isRewarded) {
                mReward.loadCompleted(adEntry);
            } else {
                mReward.loadSkipped(adEntry);
            }
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot adSpot,
                                          InneractiveUnitController.AdDisplayError error) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdEnteredErrorState");
            try {
                String msg = "";
                // A null error falls back to the message of error 140, so showFailed always
                // receives a message.
                if(error != null){
                    msg = error.getMessage();
                }else{
                    BMAdError adError = new BMAdError(140);
                    msg = adError.getMsg();
                }
                mReward.showFailed(msg, adEntry);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot controller) {
            LogUtil.write_Log(FyberAdapter.TAG,"onAdWillCloseInternalBrowser");

        }
    };

    @Override
    public boolean isLoaded() {
        // Load state comes from the module, not from this adapter's own flags.
        return mReward.isLoaded();
    }

    @Override
    public void onDestroy() {
        // After this runs, showAd does nothing until loadAd creates a new spot.
        if (mRewardSpot != null) {
            mRewardSpot.destroy();
            mRewardSpot = null;
        }
    }
}
