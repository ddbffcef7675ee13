/*
 * Loads an AppLovin banner or medium-rectangle view into the owning AdViewModule, with a timeout.
 * loadAd checks the SDK key, gets the SDK instance, starts the timer and initializes the SDK;
 * appLovinAdLoad then applies consent and age settings, builds and sizes the view, and calls
 * loadNextAd. Every outcome passes through stopTimer, which cancels the timer and returns whether
 * the timeout has already fired, so success or failure is reported to the module only when it has
 * not. The timer task posts its work to the Handler created in loadAd, so the timeout failure runs
 * on that handler's looper thread rather than on the Timer thread.
 */
package com.prilatec.sdk.adapter.applovin;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewApplovinAdapter extends AdViewBidmad {

    /**
     * A fixed tag used for every log line and error message from this adapter.
     */
    private static final String AD_TAG = "b45c4d16-fa13-11e9-9e1d-02c31b446301";

    private AppLovinSdk appLovinSdk;
    private AppLovinAdView appLovinAdView;
    /**
     * Set when the timeout fires. It makes stopTimer return true so that a late load or failure
     * callback reports nothing more.
     */
    private boolean isFailedbyTimeout = false;

    /**
     * Created in loadAd and bound to the calling thread's Looper. Timer tasks run on a background
     * thread and post their work back through it.
     */
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;



    private AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_TAG, "banner AD loaded adReceived");
            // The view is added and success reported only when the timeout has not already
            // reported failure. setPlaceCenter returns the view placed according to the entry.
            if (!stopTimer()){
                mAdview.addView( mAdview.setPlaceCenter(appLovinAdView,adEntry));
                mAdview.loadSuccess(adEntry);
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.write_Log(AD_TAG, "failedToReceiveAd errorCode : " + errorCode);
            new BMAdError(301).printMsg(AD_TAG,String.valueOf(errorCode));
            // AppLovin's no-fill code is reported as no fill, and every other code counts as a
            // general failure.
            switch (errorCode) {
                case AppLovinErrorCodes.NO_FILL:
                    callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    break;
                default:
                    callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
                    break;
            }

        }
    };

    /**
     * The display and view-event listeners only log, and they report nothing to the module.
     */
    private AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_TAG, "adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_TAG, "adHidden");
        }
    };

    private AppLovinAdViewEventListener appLovinAdViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(AD_TAG, "adOpenedFullscreen");
        }

        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(AD_TAG, "adClosedFullscreen");
        }

        @Override
        public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            LogUtil.write_Log(AD_TAG, "adLeftApplication");
        }

        @Override
        public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
            LogUtil.write_Log(AD_TAG, "adFailedToDisplay");

        }

    };

    private AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogUtil.write_Log(AD_TAG, "adClicked");
            // Clicks are reported to the module whatever the timer state.
            mAdview.loadClicked(adEntry);
        }
    };

    public AdViewApplovinAdapter(AdViewModule adview, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adview, adEntry, arpmEntry);
    }


    @Override
    public void loadAd() {


        // new Handler() needs a Looper on the calling thread, so loadAd must run on such a thread.
        // It is created before the key check.
        mHandler = new Handler();

        // The ad code serves as the SDK key. When it is empty, the load fails at once and no timer
        // is started.
        if (adEntry.getAdcode().equals("")) {
            new BMAdError(121).printMsg(AD_TAG,"AppId is Empty");
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            return;
        }

        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(mContext);

        // Gets the SDK instance for this key with default settings built from the context.
        appLovinSdk = AppLovinSdk.getInstance(adEntry.getAdcode(),appLovinSdkSettings,mContext);
        // The timer starts before initialization, so a slow SDK init also counts toward the
        // timeout.
        startTimer();
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                LogUtil.write_Log(AD_TAG, "loadAdView onSdkInitialized");
                appLovinAdLoad();
            }
        });
    }

    private void appLovinAdLoad(){

        try {

            // The pubid is the zone id for the view. An empty zone id fails through callLoadFail
            // so the running timer is stopped.
            if (!adEntry.getPubid().equals("")) {

                final Consent consent = new Consent(mContext);

                // The consent flag is set only when consent has been obtained; otherwise
                // AppLovin's existing consent setting is left as it is.
                if (consent.isConsentObtain()){
                    if (consent.getGdprConsent()== Consent.GDPRConsentStatus.YES){
                        AppLovinPrivacySettings.setHasUserConsent(true, mContext);
                    }else{
                        AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                    }
                }


                if (AdOption.getInstance().isChildDirected()){
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
                }else{
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);
                }


                AppLovinAdSize appLovinAdSize = AppLovinAdSize.BANNER;
                // Only "300x250" selects MREC, and any other size string keeps the standard
                // banner.
                if (adEntry.getbSize().equals("300x250")) {
                    appLovinAdSize = AppLovinAdSize.MREC;
                }

                appLovinAdView = new AppLovinAdView(appLovinSdk,appLovinAdSize,adEntry.getPubid(),mContext);
                appLovinAdView.setAdLoadListener(appLovinAdLoadListener);
                appLovinAdView.setAdDisplayListener(appLovinAdDisplayListener);
                appLovinAdView.setAdViewEventListener(appLovinAdViewEventListener);
                appLovinAdView.setAdClickListener(appLovinAdClickListener);
                appLovinAdView.setId(ViewCompat.generateViewId());
                // Set the ad view's dimensions
                int width = (int)(Integer.parseInt(adEntry.getWidth()) * mAdview.getContext().getResources().getDisplayMetrics().density);
                // Entry sizes are dp, scaled by screen density into pixels. For example, a width
                // of "320" at density 2.0 gives 640. A non-numeric size throws
                // NumberFormatException, which the catch below turns into a failure.
                int height = (int)(Integer.parseInt(adEntry.getHeight()) * mAdview.getContext().getResources().getDisplayMetrics().density);

                ViewGroup.LayoutParams adViewLayoutParams = new ViewGroup.LayoutParams(width, height);
                appLovinAdView.setLayoutParams(adViewLayoutParams);

                // Load an ad.
                appLovinAdView.loadNextAd();


            } else {

                new BMAdError(121).printMsg(AD_TAG,"Empty Zone id");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {

            // Every setup exception goes through callLoadFail as well, so the timer is stopped and
            // failure is reported at most once.
            new BMAdError(102).printMsg(AD_TAG,e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

    }


    /**
     * Reports a load failure unless the timeout has already reported one.
     */
    private void callLoadFail(String error) {
        if(!stopTimer()){
            mAdview.loadFailed(error,adEntry);
        }
    }

    private void startTimer() {

        // Reset on every start so that a timeout from an earlier load does not block this one.
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the failure is reported, so a callback arriving afterwards
                        // sees the timeout through stopTimer.
                        isFailedbyTimeout = true;
                        // Destroys the view and drops the reference so onDestroy skips it; a late
                        // adReceived is still blocked by isFailedbyTimeout.
                        if (appLovinAdView != null) appLovinAdView.destroy();
                        appLovinAdView=null;
                        new BMAdError(120).printMsg();
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
                        LogUtil.write_Log(AD_TAG, "timer failed");
                    }
                });
            }
        };
        mTimer = new Timer();
        // Runs once after ApplovinAdapter.TIMER_DELAY milliseconds unless stopTimer cancels it
        // first.
        mTimer.schedule(mTimerTask, ApplovinAdapter.TIMER_DELAY);
    }

    /**
     * Cancels the pending timeout and discards the timer. The null checks make repeated calls do
     * nothing beyond returning the flag.
     */
    private boolean stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            // Removes the cancelled task from the timer's queue before the timer is dropped.
            mTimer.purge();
            mTimer = null;
        }
        // True means the timeout already fired and reported failure, so the caller must not report
        // again.
        return isFailedbyTimeout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is null when it was never built or when the timeout already destroyed it.
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
    }
}
