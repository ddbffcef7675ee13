/*
 * Adapts an AppLovin MAX rewarded ad to the reward module's callbacks. loadAd builds an AppLovin
 * SDK instance from the ad code. Once that instance initializes, appLovinAdLoad applies consent
 * and age settings and requests an ad for the pub ID. The shared listener then forwards load,
 * show, click, hide and failure events to mReward. A load-delay timer races the load: whichever of
 * timeout or SDK result comes first is reported, and a second timer started on display decides
 * whether a close counts as completion.
 */
package com.prilatec.sdk.adapter.applovin;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class RewardApplovinMAXAdapter extends RewardBidmad {

    /**
     * Load timeout timer; started in loadAd before SDK initialization and cancelled by
     * stopLoadDelayTimer.
     */
    private Timer mLoadDelayTimer;
    private TimerTask mLoadDelayTimerTask;
    /**
     * Set true only by the load timeout task; once set, callLoadFail and onAdLoaded report
     * nothing, so the module never receives both a timeout failure and a late result.
     */
    private boolean isFailedByTimeout = false;
    private Timer mVideoPlayTimer;
    private TimerTask mVideoPlayTimerTask;
    /**
     * Becomes true VIDEO_PLAY_TIME ms after onAdDisplayed; onAdHidden needs it, together with
     * isComplete, to report a completion.
     */
    private boolean isVideoPlay = false;
    /**
     * 10000 ms, used both as the load timeout and as the minimum play time before a close counts
     * as completed.
     */
    private final int VIDEO_PLAY_TIME = 10000; //10초
    private AppLovinSdk mAppLovinSdk;
    private MaxRewardedAd maxRewardedAd;

    public RewardApplovinMAXAdapter(RewardModule adop, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adop, adEntry, arpmEntry);
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void loadAd() {
        // An empty ad code cannot be used to get the SDK instance, so the load fails at once with
        // error 121 and no timer is started.
        if(adEntry.getAdcode().equals("")){
            new BMAdError(121).printMsg();
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            return;
        }
        AppLovinSdkSettings settings = new AppLovinSdkSettings( mContext );
        mAppLovinSdk = AppLovinSdk.getInstance( adEntry.getAdcode(), settings, mContext );
        mAppLovinSdk.setMediationProvider("max");
        // Started before initializeSdk, so the timeout also covers SDK initialization and not only
        // the ad request.
        startLoadDelayTimer();
        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                appLovinAdLoad();
            }
        });
    }

    /**
     * Attached to the rewarded ad instance in appLovinAdLoad; its callbacks read and write the
     * adapter's flags and timers.
     */
    MaxRewardedAdListener listener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onUserRewarded");
            // Only records the reward; the completion itself is reported in onAdHidden, which also
            // checks the play time.
            isComplete = true;
        }


        @Override
        public void onAdLoaded(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdLoaded");
            // stopLoadDelayTimer returns true only when the timeout has already fired and reported
            // a failure, in which case this late success is ignored.
            if (stopLoadDelayTimer() == false) {
                LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "valid load callback");
                mReward.nSuccesCode = ApplovinAdapter.ALM_TAG;
                mReward.loadAd(adEntry);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayed");
            // Starts the play clock at display time; if the user closes before 10000 ms have
            // passed, isVideoPlay is still false.
            startVideoPlayTimer();
            mReward.showAd(adEntry);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdHidden");
            // Example: reward granted and ad closed 30 s after display gives completed; reward
            // granted but closed at 8 s, before the play timer fires, gives skipped. loadClosed
            // follows in both cases.
            if (isComplete && isVideoPlay)
                mReward.loadCompleted(adEntry);
            else
                mReward.loadSkipped(adEntry);
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError e) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdLoadFailed : " + e.getMessage());
            // NO_FILL maps to the no-fill log type and every other code to a plain failure; both
            // go through callLoadFail, so they are dropped after a timeout.
            if(e.getCode() == MaxErrorCode.NO_FILL) {
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }
            else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError e) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayFailed errorCode : "+ e.getCode()+" /errorMessage"+e.getMessage());
            // A NoSuchMethodError raised by showFailed is printed and swallowed, so a display
            // failure does not end in an uncaught error.
            try {
                String errMsg = e.getMessage() + "[" + e.getCode() + "]";
                mReward.showFailed(errMsg, adEntry);
            }catch (NoSuchMethodError err){
                err.printStackTrace();
            }
        }
    };



    @Override
    public void showAd() {
        // Does nothing when no ad is ready or after the timeout cleared maxRewardedAd; no failure
        // callback is sent in that case.
        if (maxRewardedAd != null && maxRewardedAd.isReady()) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "isAdShowing Show: ");
            maxRewardedAd.showAd();
        }
    }

    /**
     * Runs from the SDK initialization callback; any exception here is reported as error 301
     * through callLoadFail.
     */
    private void appLovinAdLoad(){
        try {
            if(!adEntry.getPubid().equals(""))
            {
                Consent consent = new Consent(mContext);
                // Consent is passed to AppLovin only when a consent decision exists; any status
                // other than YES counts as no consent.
                if(consent.isConsentObtain()){
                    if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES){
                        AppLovinPrivacySettings.setHasUserConsent(true,mContext);
                    }else{
                        AppLovinPrivacySettings.setHasUserConsent(false,mContext);
                    }
                }
                // Age restriction follows the global child-directed option on every load and is
                // always set explicitly, true or false.
                if(AdOption.getInstance().isChildDirected()){
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true,mContext);
                }else{
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false,mContext);
                }
                // The pub ID is the ad unit ID; the listener is set before loadAd so no load
                // callback can arrive without it.
                maxRewardedAd = MaxRewardedAd.getInstance(adEntry.getPubid(), mAppLovinSdk, mActivity);
                maxRewardedAd.setListener(listener);
                maxRewardedAd.loadAd();
            }
            else
            {
                // An empty pub ID fails the load with error 121 and also cancels the timeout.
                new BMAdError(121).printMsg(ApplovinAdapter.AL_TAG,"ZoneId is Empty");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg(ApplovinAdapter.ALM_TAG, e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }



    @Override
    public void onDestroy() {
        if (maxRewardedAd != null) {
            maxRewardedAd.destroy();
        }
    }


    /**
     * Cancels the timeout and reports msg only if the timeout has not already reported a failure.
     */
    private void callLoadFail(String msg) {
        if (stopLoadDelayTimer() == false) {
            mReward.loadFailed(msg,adEntry);
        }
    }

    private void startLoadDelayTimer() {
        mLoadDelayTimerTask = new TimerTask() {
            public void run() {
                // Moves the timeout handling from the Timer's background thread onto the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isFailedByTimeout = true;
                        // Clearing the ad makes a later showAd do nothing for a load that timed
                        // out.
                        maxRewardedAd = null;
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
                        LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "timer failed");
                    }
                });
            }
        };
        mLoadDelayTimer = new Timer();
        mLoadDelayTimer.schedule(mLoadDelayTimerTask, VIDEO_PLAY_TIME);
    }

    /**
     * Cancels and purges the pending timeout; a repeated call finds both fields null and just
     * returns whether the timeout already fired.
     */
    private boolean stopLoadDelayTimer() {
        if (mLoadDelayTimerTask != null) {
            mLoadDelayTimerTask.cancel();
            mLoadDelayTimerTask = null;
        }
        if (mLoadDelayTimer != null) {
            mLoadDelayTimer.cancel();
            mLoadDelayTimer.purge();
            mLoadDelayTimer = null;
        }
        return isFailedByTimeout;
    }

    /**
     * Each call creates a new Timer whose single task sets isVideoPlay on the UI thread after
     * VIDEO_PLAY_TIME ms.
     */
    private void startVideoPlayTimer() {
        mVideoPlayTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        isVideoPlay = true;
                        LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "isVideoPlay");
                    }
                });
            }
        };
        mVideoPlayTimer = new Timer();
        mVideoPlayTimer.schedule(mVideoPlayTimerTask, VIDEO_PLAY_TIME);
    }
}
