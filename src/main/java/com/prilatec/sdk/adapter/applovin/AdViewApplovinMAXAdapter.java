/*
 * Loads one banner or medium-rectangle ad through the AppLovin MAX SDK and reports the result to
 * the owning module in mAdview. loadAd checks the app key, gets a keyed SDK instance, starts a
 * timeout and initializes the SDK. The initialization callback applies consent and age settings,
 * builds a MaxAdView sized from its format and starts the request. The listener and the timeout
 * race to report: every listener outcome calls stopTimer, whose result says whether the timeout
 * already reported a failure, so a result that arrives late is dropped. The Handler created in
 * loadAd runs both the timeout report and the delayed destruction in onDestroy.
 */
package com.prilatec.sdk.adapter.applovin;

import android.os.Handler;
import android.widget.FrameLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewApplovinMAXAdapter extends AdViewBidmad {
    private AppLovinSdk mAppLovinSdk;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;
    /**
     * Set true only by the timeout runnable and reset by startTimer; stopTimer returns it so that
     * later listener callbacks know a failure was already reported.
     */
    private boolean isFailedbyTimeout = false;

    private MaxAdView maxAdView;
    private MaxAdViewAdListener maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdExpanded ad : "+ad.getCreativeId());
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdCollapsed ad : "+ad.getCreativeId());
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdLoaded maxAd : "+maxAd.getCreativeId());
            // A load that finishes after the timeout is ignored, because the module has already
            // received a failure for this entry.
            if (!stopTimer()) {
                // Auto refresh is stopped so the view keeps the ad just reported instead of
                // fetching others on its own schedule.
                maxAdView.stopAutoRefresh();
                mAdview.addView(mAdview.setPlaceCenter(maxAdView, adEntry));
                mAdview.loadSuccess(adEntry);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayed maxAd : "+ad.getCreativeId());
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdHidden maxAd : "+ad.getCreativeId());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdClicked maxAd : "+ad.getCreativeId());
            // Clicks go straight to the module with no timer check, since they can only follow a
            // displayed ad.
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdLoadFailed : "+error.getMessage()+"["+error.getCode()+"]");
            new BMAdError(301).printMsg(ApplovinAdapter.AL_TAG, error.getMessage());
            // 204: no fill
            if(error.getCode() == MaxErrorCode.NO_FILL) {
                callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "onAdDisplayFailed maxAd : "+ad.getCreativeId());
        }
    };

    public AdViewApplovinMAXAdapter(AdViewModule adViewModule, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adViewModule, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {
        // The Handler binds to the looper of the calling thread, so loadAd must run on a thread
        // with a looper; the timeout runnable and onDestroy both post to it.
        mHandler = new Handler();
        // An empty app key fails at once, before the timer starts, so no timeout follows this
        // failure.
        if (adEntry.getAdcode().equals("")) {
            new BMAdError(121).printMsg(ApplovinAdapter.AL_TAG, "AppId is Empty");
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            return;
        }
        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(mContext);

        mAppLovinSdk = AppLovinSdk.getInstance(adEntry.getAdcode(), appLovinSdkSettings, mContext);

        // The mediation provider is set on the instance returned for the context alone, not on the
        // keyed instance stored above.
        AppLovinSdk.getInstance( mContext ).setMediationProvider( "max" );

        // The timer starts before initialization, so the ten seconds of TIMER_DELAY cover both SDK
        // start-up and the ad request.
        startTimer();

        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                LogUtil.write_Log(ApplovinAdapter.AL_TAG,"loadAdView onSdkInitialized");
                appLovinAdLoad();
            }
        });
    }

    /**
     * Runs from the initialization callback. The pub id is used as the ad unit id, so an empty one
     * fails the load, and any exception while building or starting the view becomes a failure
     * through callLoadFail, which also stops the timer.
     */
    private void appLovinAdLoad() {
        try {
            if (!adEntry.getPubid().equals("")) {
                Consent consent = new Consent(mContext);
                // Consent is passed to the SDK only when an answer has been obtained; otherwise
                // the SDK's consent flag is left unchanged.
                if (consent.isConsentObtain()) {
                    if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                        AppLovinPrivacySettings.setHasUserConsent(true, mContext);
                    } else {
                        AppLovinPrivacySettings.setHasUserConsent(false, mContext);
                    }
                }
                if(AdOption.getInstance().isChildDirected()) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);
                }

                MaxAdFormat maxFormat;
                // Only the exact string 300x250 selects the medium rectangle; every other size,
                // including an unknown one, falls back to a standard banner.
                if(adEntry.getbSize().equals("300x250")){
                    maxFormat = MaxAdFormat.MREC;
                }else{
                    maxFormat = MaxAdFormat.BANNER;
                }

                maxAdView = new MaxAdView(adEntry.getPubid(), maxFormat, mAppLovinSdk, mContext);
                maxAdView.setListener(maxAdViewAdListener);

                // Format sizes are in dp and are converted to pixels with the screen density. For
                // example, a 300x250 MREC at density 2.5 gives 750x625 pixels, and the int cast
                // truncates any fraction.
                int width = (int)(maxFormat.getSize().getWidth() * mAdview.getContext().getResources().getDisplayMetrics().density);
                int height = (int)(maxFormat.getSize().getHeight() * mAdview.getContext().getResources().getDisplayMetrics().density);

                maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                maxAdView.loadAd();
            } else {
                LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "appLovinAdLoad loadFailed unUsuable Zone id ");
                callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e){
            LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "appLovinAdLoad loadFailed error : "+e.getMessage());
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Reports the failure only if the timeout has not already done so; stopTimer runs in either
     * case, so the timer is always cancelled first.
     */
    private void callLoadFail(String reason) {
        if (!stopTimer()) {
            mAdview.loadFailed(reason, adEntry);
        }
    }

    @Override
    public void onDestroy() {
        if (maxAdView != null) {
            // Destruction is delayed by one second and runs on the handler created in loadAd; the
            // view is taken now, as a timeout within that second drops the field.
            final MaxAdView view = maxAdView;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.destroy();
                }
            }, 1000);
        }
    }

    /**
     * Schedules the timeout on a java.util.Timer background thread. The task itself only posts to
     * mHandler, so the flag, the view field and the module are changed on the handler's thread.
     */
    private void startTimer() {
        isFailedbyTimeout = false;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isFailedbyTimeout = true;
                        // The view is dropped so onDestroy finds nothing to destroy, and a load
                        // callback that still arrives sees the flag and reports nothing.
                        maxAdView = null;

                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        LogUtil.write_Log(ApplovinAdapter.ALM_TAG, "timer failed");
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, ApplovinAdapter.TIMER_DELAY);
    }

    /**
     * Cancels and clears both the task and the timer, so a second call does no further work. It
     * returns whether the timeout has already reported its failure.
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
