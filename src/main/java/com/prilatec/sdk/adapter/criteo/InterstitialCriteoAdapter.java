/*
 * Loads and shows a Criteo interstitial for the host interstitial module. loadAd initializes the
 * SDK with one interstitial unit and registers a listener that relays received, opened, closed and
 * failed events to mInterstitial. showAd starts a three-second timer and then calls show.
 * onAdOpened cancels that timer; if it fires first, it reports a show failure instead. The
 * isRunningShowTimer flag is shared by showAd, the timer thread and onAdOpened, and blocks a
 * second show while one is pending.
 */
package com.prilatec.sdk.adapter.criteo;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitial;
import com.criteo.publisher.CriteoInterstitialAdListener;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialCriteoAdapter extends InterstitialBidmad {
    /**
     * Null until loadAd constructs it; showAd does nothing while it is null.
     */
    private CriteoInterstitial criteoInterstitial = null;

    private Timer showTimer;
    /**
     * True from startShowTimer until the ad opens or the timer fires.
     */
    private boolean isRunningShowTimer = false;

    public InterstitialCriteoAdapter(InterstitialModule interstitialModule, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(interstitialModule, adEntry, arpmEntry);
    }

    public void loadAd() {
        try {
            LogUtil.write_Log(CriteoAdapter.TAG, "Adcode : "+ adEntry.getAdcode());
            // There is no explicit Activity check here. A null mActivity makes getApplication
            // throw, and the catch reports that as a failure.
            InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit(adEntry.getPubid());
            List<AdUnit> adUnits = new ArrayList<>();
            adUnits.add(interstitialAdUnit);
            new Criteo.Builder(
                    mActivity.getApplication(),
                    adEntry.getAdcode())
                    .adUnits(adUnits)
                    .debugLogsEnabled(true)
                    .init();
            criteoInterstitial = new CriteoInterstitial(interstitialAdUnit);
            criteoInterstitial.setCriteoInterstitialAdListener(new CriteoInterstitialAdListener() {
                @Override
                public void onAdReceived(@NonNull CriteoInterstitial criteoInterstitial) {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdReceived");
                    // Records TAG as nSuccesCode before calling mInterstitial.loadAd to report the
                    // fill.
                    mInterstitial.nSuccesCode = CriteoAdapter.TAG;
                    mInterstitial.loadAd();
                }

                @Override
                public void onAdOpened() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdOpened");
                    // The timer is stopped first so the three-second timeout cannot also report a
                    // show failure after the ad has opened.
                    stopShowTimer();
                    mInterstitial.showAd();
                }

                @Override
                public void onAdClosed() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdClosed");
                    mInterstitial.loadClose();
                }

                @Override
                public void onAdFailedToReceive(@NonNull CriteoErrorCode criteoErrorCode) {
                    String msg = "";
                    switch (criteoErrorCode) {
                        case ERROR_CODE_NO_FILL:
                            msg = "No fill ";
                            break;
                        case ERROR_CODE_INTERNAL_ERROR:
                            msg = "Internal error ";
                            break;
                        case ERROR_CODE_NETWORK_ERROR:
                            msg = "Network Error ";
                            break;
                        case ERROR_CODE_INVALID_REQUEST:
                            msg = "Invalid request ";
                            break;
                    }
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdFailedToReceive : "+msg);
                    new BMAdError(301).printMsg(CriteoAdapter.TAG, msg);
                    // Only no-fill maps to TYPE_NOFILL; any other code, including unlisted ones
                    // with an empty msg, maps to TYPE_FAIL.
                    if (CriteoErrorCode.ERROR_CODE_NO_FILL == criteoErrorCode){
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdLeftApplication");
                }

                @Override
                public void onAdClicked() {
                    // Clicks are only logged here and are not forwarded to mInterstitial.
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdClicked");
                }
            });
            criteoInterstitial.loadAd();
        }
        catch (Exception e) {
            // Setup exceptions here use error code 102.
            new BMAdError(102).printMsg(CriteoAdapter.TAG, e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public void showAd() {
        // Example: two quick showAd calls. The first starts the timer, sets the flag and calls
        // show. The second returns without calling show until the ad opens or three seconds pass.
        if (criteoInterstitial != null && !isRunningShowTimer) {
            startShowTimer();
            criteoInterstitial.show();
        }
    }

    public boolean isLoaded() {
        // Load state comes from mInterstitial, not from the Criteo object.
        return mInterstitial.isLoaded();
    }

    // Reports a show failure if the ad is not opened within 3 seconds
    private void startShowTimer() {
        // A new Timer is made on each show because a java.util.Timer cannot schedule again once it
        // has been cancelled.
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, not the UI thread; clearing the flag lets showAd
                // try again after a timeout. Cancelling lets the Timer's thread end after this run.
                showTimer.cancel();
                isRunningShowTimer = false;
                try {
                    // Catching NoSuchMethodError keeps the timer thread from dying if showFailed
                    // is absent at runtime.
                    mInterstitial.showFailed(new BMAdError(140).getMsg());
                } catch (NoSuchMethodError error) {
                    error.printStackTrace();
                }
            }
        }, 3000L);

        // The flag is set after scheduling; with a 3000 ms delay it is in place long before the
        // task can run and clear it.
        isRunningShowTimer = true;
    }

    private void stopShowTimer() {
        // The null check covers onAdOpened arriving before any showAd. The flag is cleared only
        // when a timer exists.
        if (showTimer != null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }
}
