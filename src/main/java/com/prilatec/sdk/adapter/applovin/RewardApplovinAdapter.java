/*
 * Loads and shows an AppLovin rewarded video (incentivized interstitial) for the parent
 * RewardModule, reporting through mReward. Loading works like the interstitial path: adcode check,
 * SDK instance, load timeout, initialization, privacy flags, then preload with
 * appLovinAdLoadListener. showAd starts a 3000 ms show timer and calls show with four listeners;
 * adDisplayed cancels that timer, otherwise the timer reports showFailed. The reward callbacks set
 * four flags that adHidden combines to report completion or skip, followed by loadClosed.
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
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RewardApplovinAdapter extends RewardBidmad {

    /**
     * Created in appLovinAdLoad and set to null by the load timeout; showAd needs it non-null.
     */
    private AppLovinIncentivizedInterstitial applovinReward;
    private AppLovinSdk appLovinSdk;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Separate from mTimer; it only limits how long a show may take before display is confirmed.
     */
    private Timer showTimer;
    private boolean isFailedbyTimeout = false;
    /**
     * True from startShowTimer until adDisplayed or the show timeout, and while true showAd
     * ignores further calls.
     */
    private boolean isRunningShowTimer = false;

    // variables for afterClose delegate callback
    private boolean isRewardVerified = false;
    /**
     * Set by userOverQuota.
     */
    private boolean isReject = false;
    /**
     * Set by userRewardRejected.
     */
    private boolean isOverQuota = false;
    /**
     * Set only by validationRequestFailed for response codes -600, -500 or -400.
     */
    private boolean isValidationFail = false;

    public RewardApplovinAdapter(RewardModule parent, AdEntry adInfo, ARPMEntry arpmEntry) {
        super(parent, adInfo, arpmEntry);
    }

    @Override
    public void loadAd() {

        // With an empty adcode the load fails before the timeout is started.
        if (adEntry.getAdcode().equals("")) {
            new BMAdError(121).printMsg();
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            return;
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(mContext);
        appLovinSdk = AppLovinSdk.getInstance(adEntry.getAdcode(), settings, mContext);
        // Started before initializeSdk so the timeout spans initialization and preload.
        startTimer();
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {

                appLovinAdLoad();
            }
        });

    }

    public AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"reward AD adReceived");

            // A true result means the timeout already reported failure, so this late success is
            // dropped.
            if(!stopTimer()) {
                LogUtil.write_Log(ApplovinAdapter.AL_TAG,"valid load callback");
                mReward.nSuccesCode = ApplovinAdapter.AL_TAG;
                mReward.loadAd(adEntry);
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"failedToReceiveAd errorCode: " + errorCode);

            new BMAdError(301).printMsg(ApplovinAdapter.AL_TAG, String.valueOf(errorCode));
            // Only NO_FILL is reported as no-fill; other error codes become a generic failure.
            if(errorCode == AppLovinErrorCodes.NO_FILL) {
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }
    };
    public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"videoPlaybackBegan");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"videoPlaybackEnded");
        }
    };
    public AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"adDisplayed");
            // Cancels the show timer so it does not also report showFailed after a real display.
            stopShowTimer();
            mReward.showAd(adEntry);
        }

        @Override
        public void adHidden(AppLovinAd ad) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"adHidden");


            // Completion needs a verified reward and none of the three negative flags. For
            // example, verified true with isValidationFail true is reported as skipped.
            if(isRewardVerified && !isReject && !isOverQuota && !isValidationFail){
                LogUtil.write_Log(ApplovinAdapter.AL_TAG,"Reward Ad Dismissed With Completion");
                mReward.loadCompleted(adEntry);
            }else{
                LogUtil.write_Log(ApplovinAdapter.AL_TAG,"Reward Ad Dismissed With Skipped");
                mReward.loadSkipped(adEntry);
            }

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"mCloseTimerTask isRewardVerified : " + isRewardVerified);
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"mCloseTimerTask isReject : " + isReject);
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"mCloseTimerTask isOverQuota : " + isOverQuota);
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"mCloseTimerTask isValidationFail : " + isValidationFail);

            // Sent after either completed or skipped, so the module always receives a close event.
            mReward.loadClosed(adEntry);
        }
    };
    public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"adClicked");
            mReward.loadClicked(adEntry);
        }
    };
    public AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {
        @Override
        public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"userRewardVerified");

            isRewardVerified = true;

        }

        @Override
        public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"userOverQuota");

            isReject = true;
        }

        @Override
        public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"userRewardRejected");

            isOverQuota = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"validationRequestFailed: " + responseCode);
            // Other response codes are only logged and do not affect the completed-or-skipped
            // decision.
            if(responseCode == -600 || responseCode == -500 || responseCode == -400){
                isValidationFail = true;
            }
        }
    };


    private void appLovinAdLoad() {
        try {
            if (!adEntry.getPubid().equals("")) {

                Consent mConsent = new Consent(mContext);
                if (mConsent.isConsentObtain()) {
                    if (mConsent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                        AppLovinPrivacySettings.setHasUserConsent(true, mContext);
                    } else {
                        AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                    }
                }

                if (AdOption.getInstance().isChildDirected()) {
                    // The age flag is set with the application context here, while consent above
                    // uses mContext.
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mActivity.getApplicationContext());
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mActivity.getApplicationContext());
                }

                // The ad object is bound to the SDK instance from loadAd; preload reports back
                // through appLovinAdLoadListener.
                applovinReward = AppLovinIncentivizedInterstitial.create(adEntry.getPubid(), appLovinSdk);
                applovinReward.preload(appLovinAdLoadListener);

            } else {
                new BMAdError(121).printMsg();
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg(ApplovinAdapter.AL_TAG, e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    @Override
    public void showAd() {

        // Does nothing when no ad was created or a show is already pending.
        if(applovinReward != null && !isRunningShowTimer) {

            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"isAdShowing Show: ");

            // The timer is started before show so a display callback can cancel it.
            startShowTimer();
            applovinReward.show(mActivity.getApplicationContext(), appLovinAdRewardListener, appLovinAdVideoPlaybackListener, appLovinAdDisplayListener, appLovinAdClickListener);
        }
    }

    @Override
    public boolean isLoaded() {
        return mReward.isLoaded();
    }

    /**
     * Routes failures through stopTimer so the timeout and a real failure never both report.
     */
    private void callLoadFail(String code) {
        if (!stopTimer()) {
            mReward.loadFailed(code, adEntry);
        }
    }

    private void startTimer() {
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask body is posted to the UI thread before it changes state and calls
                // the module.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isFailedbyTimeout = true;
                        // Clearing the ad makes later showAd calls do nothing after a timed-out
                        // load.
                        applovinReward = null;
                        new BMAdError(120).printMsg();
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        LogUtil.write_Log(ApplovinAdapter.AL_TAG, "timer failed");
                    }
                });

            }
        };

        // 타이머 실행
        mTimer = new Timer();
        // Fires once, TIMER_DELAY milliseconds after scheduling, unless stopTimer cancels it.
        mTimer.schedule(mTimerTask, ApplovinAdapter.TIMER_DELAY);
    }

    /**
     * A second call finds both fields null and only returns isFailedbyTimeout.
     */
    private boolean stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        return isFailedbyTimeout;
    }

    /**
     * Schedules showFailed 3000 ms after show unless stopShowTimer cancels it first; unlike the
     * load timeout, this task runs on the Timer thread without posting to the UI thread.
     */
    private void startShowTimer() {


        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clearing the flag lets showAd be tried again after a show timeout.
                isRunningShowTimer = false;
                // Only NoSuchMethodError is caught, so a showFailed missing at runtime is printed
                // instead of crashing.
                try {
                    BMAdError error = new BMAdError(140);
                    mReward.showFailed(error.getMsg(), adEntry);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }

            }
        }, 3000);

        // The flag is set after scheduling, and it stays true until the timeout task or
        // stopShowTimer clears it.
        isRunningShowTimer = true;
    }


    private void stopShowTimer() {

        // showTimer stays null until the first show; cancelling it discards the pending
        // showFailed.
        if (showTimer != null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }
}
