package com.prilatec.sdk.adapter.pangle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Interstitial adapter. It initializes Pangle and loads an ad, and it guards show() with a timer
 * so a missing display callback still ends in a show failure.
 */
public class InterstitialPangleAdapter extends InterstitialBidmad {

    /**
     * Pangle Ad object
     */
    private PAGInterstitialAd mPangleInterstitial = null;
    /**
     * After starting the showAd(), a Timer for setting to call FAIL if there is no call from the callback
     * onAdShowed() for a certain period of time
     */
    private Timer showTimer;
    /**
     * Whether the show timer is currently running, so that showAd() is not started twice
     */
    private boolean isRunningShowTimer = false;

    /**
     * The constructor to initializes a new instance of the Controllable class.
     *
     * @param InterstitialInterface the interstitial module that shows this ad
     * @param adEntry the data of advertising.
     */
    public InterstitialPangleAdapter(InterstitialModule InterstitialInterface, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(InterstitialInterface, adEntry, arpmEntry);
    }

    /**
     * requests the advertisement
     */
    @Override
    public void loadAd() {
        try {

            PAGConfig.Builder builder = new PAGConfig.Builder();
            // The ad code is the Pangle app id; the placement id is getPubid().
            builder.appId(adEntry.getAdcode()).supportMultiProcess(false);

            Consent bidmadCMP = new Consent(mContext);
            // The consent flag is sent only when a choice is recorded, and any status other than
            // YES is sent as 0.
            if (bidmadCMP.isConsentObtain()) {
                if (bidmadCMP.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                    builder.setGDPRConsent(1);
                } else {
                    builder.setGDPRConsent(0);
                }
            }

            PAGSdk.init(mInterstitial.getContext(), builder.build() , new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, final String msg) {
                    // The failure report is run on the current activity's UI thread, whatever
                    // thread the init callback arrives on.
                    LogUtil.write_Log(PangleAdapter.TAG, "init Fail : [" + code + "][" + msg + "]");

                    // 실패 처리는 UI 스레드에서 수행
                    mInterstitial.getCurrentActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    (new BMAdError(300)).printMsg(PangleAdapter.TAG, msg);
                                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                                }
                            });
                }
            });
        } catch (Exception e) {
            (new BMAdError(300)).printMsg(PangleAdapter.TAG, e.getMessage());
            // An exception during setup is reported like an init failure.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadPangleAd() {
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        PAGInterstitialAd.loadAd(adEntry.getPubid(), request, new PAGInterstitialAdLoadListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.write_Log(PangleAdapter.TAG, "onError : " +  adEntry.getPubid() );
                LogUtil.write_Log(PangleAdapter.TAG, "errorMsg : " + errorMsg );
                (new BMAdError(301)).printMsg(PangleAdapter.TAG, errorMsg);
                // Error code 20001 is reported as no-fill, and all other codes as a general
                // failure.
                if(errorCode == 20001) {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                LogUtil.write_Log(PangleAdapter.TAG, "onAdLoaded." );
                // Needed by showAd(); non-null once an ad has loaded.
                mPangleInterstitial = ad;

                /// 전면 노출 이벤트 리스너 추가
                mPangleInterstitial.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdShow." );
                        // The timer is cancelled before the module is told the ad is showing.
                        // Without this, the 3-second task would still report a show failure after
                        // a successful display.
                        stopShowTimer();
                        mInterstitial.showAd();
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdClicked." );
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdDismissed." );
                        mInterstitial.loadClose();
                    }
                });
                // Success is reported by tagging the module with this network's TAG and calling
                // its loadAd(). isLoaded() then reads the module's state.
                mInterstitial.nSuccesCode = PangleAdapter.TAG;
                mInterstitial.loadAd();
            }
        });
    }

    @Override
    public void showAd() {
        // Ignored when nothing has loaded or when a show is still waiting for onAdShowed, so
        // repeated calls do not show twice.
        if (mPangleInterstitial != null && ! isRunningShowTimer) {
            // The timer starts before show(), so a show that never calls onAdShowed fails after
            // 3000 ms.
            startShowTimer();
            mPangleInterstitial.show(mInterstitial.getCurrentActivity());
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitial.isLoaded();
    }

    /**
     * Start a 3-second timer that sets to process as FAIL if there is no display callback during that time
     * This is a scenario created to prevent flow corruption as the next network is not called if there is no callback
     */
    private void startShowTimer() {
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread; cancelling lets that thread end after this run.
                // Clearing the flag lets a later showAd() try again.
                showTimer.cancel();
                isRunningShowTimer = false;
                // If the module has no showFailed method at runtime, the error is printed instead
                // of ending the timer thread.
                try {
                    mInterstitial.showFailed((new BMAdError(140)).getMsg());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
        isRunningShowTimer = true;
    }

    /**
     * Stop showTimer and set isRunningShowTimer to false
     */
    private void stopShowTimer() {
        // showTimer is null until showAd() first runs. The flag is cleared only when a timer
        // exists.
        if (showTimer != null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }
}
