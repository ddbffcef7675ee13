/*
 * Loads and shows an AppLovin MAX interstitial for the parent InterstitialModule, reporting each
 * outcome through mInterstitial. loadAd checks the adcode, gets an SDK instance keyed by it,
 * starts a load timeout and initializes the SDK. Once initialization finishes, appLovinAdLoad
 * applies the consent and age flags and loads a MaxInterstitialAd with maxAdListener. Load results
 * pass through stopTimer, which cancels the timeout and returns isFailedbyTimeout, so a result
 * that arrives after the timeout has already reported failure is dropped.
 */
package com.prilatec.sdk.adapter.applovin;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialApplovinMAXAdapter extends InterstitialBidmad {

    /**
     * Created only after SDK initialization with a non-empty pubid; the timeout sets it back to
     * null, so showAd's null check blocks a show after a timed-out load.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private AppLovinSdk mAppLovinSdk;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Reset by every startTimer and set true only by the timeout task; stopTimer returns it so
     * late load callbacks can be ignored.
     */
    private boolean isFailedbyTimeout = false;

    public InterstitialApplovinMAXAdapter(InterstitialModule parent, AdEntry adInfo, ARPMEntry arpmEntry) {
        super(parent, adInfo, arpmEntry);

    }

    @Override
    public void loadAd() {
        // With an empty adcode the load fails before any timer is started, so nothing needs
        // cancelling.
        if (adEntry.getAdcode().equals("")) {
            new BMAdError(121).printMsg(ApplovinAdapter.AL_TAG, "AppId is Empty");
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            return;
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(mContext);
        mAppLovinSdk = AppLovinSdk.getInstance(adEntry.getAdcode(), settings, mContext);
        mAppLovinSdk.setMediationProvider("max");
        // Started before initializeSdk so the timeout covers SDK initialization as well as the ad
        // request.
        startTimer();
        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {

                LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onsdkInitialized ");
                appLovinAdLoad();
            }
        });

    }

    public MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "interstitial AD loaded");
            // A true result means the timeout already sent loadFailed. For example, if the timeout
            // fires and onAdLoaded arrives afterwards, no success is reported.
            if (!stopTimer()) {
                mInterstitial.nSuccesCode = ApplovinAdapter.ALM_TAG;
                mInterstitial.loadAd();
            }

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayed");
            // Forwards the display event to the module's showAd, not to this adapter's showAd.
            mInterstitial.showAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {

            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdHidden");
            mInterstitial.loadClose();

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdClicked");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdLoadFailed : " + error.getMessage());
            // Only NO_FILL is reported as no-fill; every other MAX error code is reported as a
            // generic failure.
            if (error.getCode() == MaxErrorCode.NO_FILL) {
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayFailed");
            // Only NoSuchMethodError is caught, so if showFailed is absent at runtime the failure
            // is printed rather than crashing the callback.
            try {
                String failMsg = error.getMessage() + "[" + error.getCode() + "]";
                mInterstitial.showFailed(failMsg);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    };

    private void appLovinAdLoad() {
        try {
            // An empty pubid fails through callLoadFail, which also cancels the pending timeout.
            if (!adEntry.getPubid().equals("")) {

                Consent mConsent = new Consent(mContext);
                // Consent is passed only once it has been obtained; any status other than YES is
                // sent as no consent.
                if (mConsent.isConsentObtain()) {
                    if (mConsent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                        AppLovinPrivacySettings.setHasUserConsent(true, mContext);
                    } else {
                        AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                    }
                }

                // The age flag is set on every load, to either true or false.
                if (AdOption.getInstance().isChildDirected()) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);

                }


                maxInterstitialAd = new MaxInterstitialAd(adEntry.getPubid(), mAppLovinSdk, mActivity);

                maxInterstitialAd.setListener(maxAdListener);
                maxInterstitialAd.loadAd();

            } else {
                LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "interstitial loadFailed unUsuable Zoneid");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

        } catch (Exception e) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "interstitial loadFailed : " + e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    @Override
    public void showAd() {
        // Shows only when the ad object exists and the module reports it loaded; otherwise the
        // call does nothing.
        if (maxInterstitialAd != null && mInterstitial.isLoaded()) {
            maxInterstitialAd.showAd();
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    private void callLoadFail(String code) {
        // Every load failure goes through stopTimer, so a real failure and the timeout never both
        // report.
        if (!stopTimer()) {
            mInterstitial.loadFailed(code);
        }
    }

    private void startTimer() {
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's background thread; the body is posted to the
                // UI thread before it changes state or calls the module.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isFailedbyTimeout = true;
                        maxInterstitialAd = null;
                        new BMAdError(120).printMsg();
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "timer failed");
                    }
                });

            }
        };

        // 타이머 실행
        mTimer = new Timer();
        // Fires once, TIMER_DELAY milliseconds after scheduling, unless stopTimer cancels it
        // first.
        mTimer.schedule(mTimerTask, ApplovinAdapter.TIMER_DELAY);
    }

    /**
     * Can be called more than once: a second call finds both fields null and only returns the
     * flag.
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

}
