/*
 * Adapts the PAG rewarded-ad SDK to the RewardModule callbacks. loadAd initializes the SDK with
 * the ad code as app id and an optional GDPR flag, and only the init success callback calls
 * loadPangleAd, which requests an ad by placement id and keeps it in mPangleReward. showAd
 * attaches an interaction listener, starts a 3-second timer and shows the ad; onAdShowed stops the
 * timer, otherwise the timer reports a show failure. The isComplete flag, set by either reward
 * callback, decides at dismissal whether mReward hears of a completed or a skipped view before the
 * close report.
 */
package com.prilatec.sdk.adapter.pangle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardPangleAdapter extends RewardBidmad {
    /**
     * Set only by onAdLoaded; while it is null, showAd does nothing.
     */
    private PAGRewardedAd mPangleReward = null;
    /**
     * Set by either reward callback during a show, then read and reset in onAdDismissed, so each
     * show starts from false.
     */
    private boolean isComplete = false;

    public RewardPangleAdapter(RewardModule reward, AdEntry adinfo, ARPMEntry labelEntry) {
        super(reward, adinfo, labelEntry);
    }

    @Override
    public void loadAd() {
        try {
            PAGConfig.Builder builder = new PAGConfig.Builder();
            // The ad code serves as the SDK app id, while adEntry.getPubid() later serves as the
            // placement id for the request.
            builder.appId(adEntry.getAdcode()).supportMultiProcess(false);
            Consent consent = new Consent(mContext);
            // GDPR consent is passed only once consent has been obtained: status YES maps to 1 and
            // any other status to 0. Without obtained consent the builder gets no GDPR setting at
            // all.
            if (consent.isConsentObtain()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES)
                    builder.setGDPRConsent(1);
                else
                    builder.setGDPRConsent(0);
            }
            // The ad request starts only from the init success callback; an init failure is
            // reported to mReward as a plain failure on the UI thread.
            PAGSdk.init(mReward.getContext(), builder.build(), new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Success");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, final String msg) {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Fail : [" + code + "][" + msg + "]");
                    mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            new BMAdError(300).printMsg(PangleAdapter.TAG, msg);
                            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions while building the config or starting init are reported right away on the
            // calling thread, without the UI-thread hop used by the init fail callback.
            new BMAdError(300).printMsg(PangleAdapter.TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Called only from the init success callback, yet it checks isInitSuccess again and reports a
     * plain failure if the SDK is not ready.
     */
    private void loadPangleAd() {
        if (PAGSdk.isInitSuccess()) {
            LogUtil.write_Log(PangleAdapter.TAG, "loadPangleAd init ok");
            PAGRewardedRequest request = new PAGRewardedRequest();
            // With server-side callbacks on, the request carries a media_extra object such as
            // {"user_id": cuid, "zone_id": pubid}. A JSONException is only logged, so the request
            // still goes out with whatever fields were already put.
            if(AdOption.getInstance().getUseServerSideCallback()) {
                Map<String,Object> extra = new HashMap<>();
                JSONObject extraData = new JSONObject();
                try {
                    extraData.put("user_id", AdOption.getInstance().getCuid());
                    extraData.put("zone_id", adEntry.getPubid());
                } catch (JSONException e) {
                    LogUtil.write_Log(PangleAdapter.TAG, "SSC Wrong Value : "+e.getMessage());
                }
                extra.put("media_extra", extraData);
                request.setExtraInfo(extra);
            }
            PAGRewardedAd.loadAd(adEntry.getPubid(), request , new PAGRewardedAdLoadListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtil.write_Log(PangleAdapter.TAG, "onError : " + adEntry.getPubid());
                    LogUtil.write_Log(PangleAdapter.TAG, "errorMsg : " + errorMsg);
                    new BMAdError(301).printMsg(PangleAdapter.TAG,errorMsg);
                    // Error code 20001 is reported to the module as a no-fill, and every other
                    // code as a plain failure.
                    if(errorCode == 20001) mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    else mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                    // The ad is stored and nSuccesCode set to this network's tag before
                    // mReward.loadAd is told, so the loaded ad is in place when the module learns
                    // of it.
                    mPangleReward = pagRewardedAd;
                    mReward.nSuccesCode = PangleAdapter.TAG;
                    mReward.loadAd(adEntry);
                }
            });
        } else {
            new BMAdError(301).printMsg(PangleAdapter.TAG,"unInitialized");
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void showAd() {
        // Nothing happens without a loaded ad or while a show timer is still running, so repeated
        // calls inside the 3-second window do not show twice.
        if (mPangleReward != null && !isRunningShowTimer) {
            mPangleReward.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                @Override
                public void onUserEarnedReward(PAGRewardItem item) {
                    LogUtil.write_Log(PangleAdapter.TAG, "onUserEarnedReward.");
                    isComplete = true;
                }

                @Override
                public void onUserEarnedRewardFail(int code, String msg) {
                    LogUtil.write_Log(PangleAdapter.TAG, "onUserEarnedRewardFail : "+code+"/"+msg);
                    // A failed reward also sets isComplete, so at dismissal any reward outcome
                    // counts as completed rather than skipped.
                    isComplete = true;
                }

                @Override
                public void onAdShowed() {
                    LogUtil.write_Log(PangleAdapter.TAG, "onAdShowed");
                    // Stopping the timer first keeps the 3-second timeout from reporting a show
                    // failure for an ad that did appear.
                    stopShowTimer();
                    mReward.showAd(adEntry);
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log(PangleAdapter.TAG, "onAdClicked");
                    mReward.loadClicked(adEntry);
                }

                @Override
                public void onAdDismissed() {
                    LogUtil.write_Log(PangleAdapter.TAG, "onAdDismissed");
                    // Reports on dismissal go in this order: skipped or completed, then closed,
                    // then the flag is reset for the next show.
                    if(!isComplete) mReward.loadSkipped(adEntry);
                    else mReward.loadCompleted(adEntry);
                    mReward.loadClosed(adEntry);
                    isComplete = false;
                }
            });
            // The timer starts before show(), so a show that never reaches onAdShowed ends in a
            // showFailed report after 3 seconds.
            startShowTimer(); // show timer
            mPangleReward.show(mReward.getCurrentActivity());
        }
    }

    @Override
    public boolean isLoaded() {
        // Load state comes from the module, not from whether mPangleReward is set.
        return mReward.isLoaded();
    }

    private Timer showTimer;
    /**
     * True from startShowTimer until the timer fires or stopShowTimer runs; showAd refuses to show
     * while it is true.
     */
    private boolean isRunningShowTimer = false;

    // Reports a show failure if the ad is not shown within 3 seconds.
    private void startShowTimer() {
        // Each call creates a new Timer and replaces the field, so stopShowTimer cancels only the
        // latest one.
        showTimer = new Timer();
        showTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread; cancelling lets that thread end
                // after this run.
                showTimer.cancel();
                isRunningShowTimer = false;
                try {
                    // If the module lacks this showFailed signature, the NoSuchMethodError is
                    // printed instead of escaping the timer thread.
                    mReward.showFailed(new BMAdError(140).getMsg(), adEntry);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
        },3000);
        // Setting the flag after schedule is enough because the task cannot run before 3000 ms
        // have passed.
        isRunningShowTimer = true;
    }

    private void stopShowTimer() {
        // The timer is still null before the first show; cancelling only stops the pending report
        // and sends nothing to the module.
        if(showTimer!=null) {
            showTimer.cancel();
            isRunningShowTimer = false;
        }
    }
}
