/*
 * Loads an IronSource LevelPlay banner into the AdViewBidmad view. loadAd needs an Activity; it
 * passes consent, child-directed metadata and the advertising id as the user id, then initializes
 * IronSource for banners with the entry's adcode. ironSourceLoad picks a banner size, creates the
 * banner, attaches the listener and starts a timeout timer before requesting the banner for the
 * pubid. Each listener load result stops the timer and reports success with the banner centered in
 * the view, no-fill or failure; if the timer fires first, failure is reported on the UI thread.
 * Resume and pause are passed to IronSource, and onDestroy stops the timer and destroys the banner
 * after a delay.
 */
package com.prilatec.sdk.adapter.ironsource;

import android.os.Handler;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ironsource 서버에 요청후 받은 광고를 넣어주는 Adapter
 *
 */
public class AdViewIronSourceAdapter extends AdViewBidmad {

    /**
     * Created on each ironSourceLoad call, added to the view when a load succeeds, and destroyed
     * in onDestroy.
     */
    private IronSourceBannerLayout ironSourceAdView;

    // 로드 제한 시간 타이머
    private TimerTask mTimerTask;
    /**
     * Set by startTimer and reset to null by stopTimer; while it is non-null, a timeout failure is
     * pending.
     */
    private Timer mTimer;

    public AdViewIronSourceAdapter(AdViewModule inst, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(inst, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {

        try {
            // Throwing here sends a missing Activity to the catch below, which reports error 102
            // and a general failure.
            if (mActivity == null) {
                throw new Exception("IronSource SDK requires an Activity context to initialize");
            }
            // retrieve advertising id
            String advertisingId = IronSource.getAdvertiserId(mActivity);

            SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

            Consent consent = new Consent(mContext);
            // Consent goes to IronSource only when it has been obtained: YES sends true and any
            // other status sends false; otherwise no consent is set.
            if(consent.isConsentObtain()){
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES){
                    IronSource.setConsent(true);
                }else{
                    IronSource.setConsent(false);
                }
            }

            if (AdOption.getInstance().isChildDirected()) {
                IronSource.setMetaData("is_child_directed", "true");
            } else {
                IronSource.setMetaData("is_child_directed", "false");
            }
            IronSource.setUserId(advertisingId);

            // The entry's adcode is passed as the IronSource app key, and initialization runs on
            // every load.
            IronSource.init(mActivity, adEntry.getAdcode(), IronSource.AD_UNIT.BANNER);

            ironSourceLoad();

        } catch(Exception e){

            LogUtil.write_Log(IronSourceAdapter.TAG, "Exception loadAdview : " + e.getMessage());
            new BMAdError(102).printMsg(IronSourceAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void ironSourceLoad(){
        try {
            ISBannerSize bannerSize;
            // "300x250" maps to RECTANGLE, "320x100" to LARGE, and any other size, such as
            // "320x50", to BANNER; a null size throws inside the try and is reported as a failure.
            if(adEntry.getbSize().equals("300x250")){
                bannerSize = ISBannerSize.RECTANGLE;
            } else if(adEntry.getbSize().equals("320x100")){
                bannerSize = ISBannerSize.LARGE;
            } else {
                bannerSize = ISBannerSize.BANNER;
            }

            ironSourceAdView = IronSource.createBanner(mActivity,bannerSize);

            // The listener is attached only to a non-null banner, but loadBanner is still called
            // with the result.
            if (ironSourceAdView != null) {
                ironSourceAdView.setLevelPlayBannerListener(bannerListener);
            }

            // The timer starts before the request so the timeout covers the whole load; if
            // loadBanner throws, the catch stops it so only one failure is reported.
            startTimer();
            IronSource.loadBanner(ironSourceAdView,adEntry.getPubid());

        } catch(Exception e){
            LogUtil.write_Log(IronSourceAdapter.TAG, "ironSourceLoad Exception : " + e.getMessage());
            stopTimer();
            new BMAdError(102).printMsg(IronSourceAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private LevelPlayBannerListener bannerListener = new LevelPlayBannerListener() {

        @Override
        public void onAdLoaded(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdLoaded");
            // Stopping the timer first keeps a late timeout from also reporting failure after this
            // success.
            stopTimer();
            mAdview.addView(mAdview.setPlaceCenter(ironSourceAdView, adEntry));
            mAdview.loadSuccess(adEntry);
        }

        @Override
        public void onAdLoadFailed(IronSourceError error) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdLoadFailed error : " + error.getErrorCode());
            stopTimer();
            new BMAdError(301).printMsg(IronSourceAdapter.TAG,error.getErrorMessage());
            // ERROR_BN_LOAD_NO_FILL is reported as no-fill; every other error code is reported as
            // a general failure.
            if(error.getErrorCode() == IronSourceError.ERROR_BN_LOAD_NO_FILL){
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }else{
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdClicked");
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onAdLeftApplication(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdLeftApplication");
        }

        @Override
        public void onAdScreenPresented(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdScreenPresented");

        }

        @Override
        public void onAdScreenDismissed(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayBannerListener onAdScreenDismissed");

        }
    };


    @Override
    public void onResume() {
        IronSource.onResume(mActivity);
    }

    @Override
    public void onPause() {
        IronSource.onPause(mActivity);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, and
     * it runs the delayed banner destruction.
     */
    private Handler mHandler = new Handler();

    /**
     * Destroying the banner is deferred by 1000 ms on the handler. The load timer is stopped at
     * once, so a pending load's timeout does not report to the destroyed view.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the delayed task runs, so it destroys whichever banner is
                // stored at that moment.
                IronSource.destroyBanner(ironSourceAdView);
            }
        },1000);
    }

    /**
     * Schedules a one-shot task after TIMER_DELAY. It runs on the Timer's own thread, so it moves
     * to the UI thread before logging error 120 and reporting the failure.
     */
    private void startTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new BMAdError(120).printMsg();
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        LogUtil.write_Log(IronSourceAdapter.TAG, "timer failed");
                    }
                });
            }
        };

        // 1. Timer 객체 생성
        mTimer = new Timer();

        // 2. Timer 객체에 task 와 delay 를 설정해서 실행
        mTimer.schedule(mTimerTask, IronSourceAdapter.TIMER_DELAY);
    }

    /**
     * Cancels and clears the task and the timer; it does nothing when neither is set, so every
     * result path can call it.
     */
    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
