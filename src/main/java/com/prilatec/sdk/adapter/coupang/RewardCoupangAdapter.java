/*
 * Fetches a product ad list and shows it as a rewarded ad in its own activity, forwarding each
 * lifecycle event to the RewardModule with the AdEntry. loadAd splits the adcode, builds the
 * listener and subscribes to requestAd. A "success" reply with a non-empty data array tells the
 * module the ad loaded. showAd must follow a successful load, because it uses the stored array and
 * the listener. It also reads the minute count from adcode element 3, passes it to the activity,
 * and reuses it on close to start the block timer after a click.
 */
package com.prilatec.sdk.adapter.coupang;

import android.content.Intent;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.model.CoupangConfig;
import com.prilatec.sdk.adapter.coupang.view.RewardCoupangActivity;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;

import org.json.JSONArray;

public class RewardCoupangAdapter extends RewardBidmad {

    /**
     * Set on click and checked on close, so only a clicked ad starts the block timer.
     */
    private boolean isClicked = false;
    private JSONArray coupangAdData;
    private String[] adcode;
    private RewardCoupangListener mAdopCoupangRewardListener;
    /**
     * Minutes taken from adcode element 3 in showAd; it stays 0 until showAd has run.
     */
    private int serverTimeData;

    public RewardCoupangAdapter(final RewardModule reward, AdEntry adInfo, ARPMEntry labelInfo) {
        super(reward, adInfo,labelInfo);
    }

    @Override
    public void loadAd() {
        try {
            // The regex pipe is escaped; "a|b|c|10" splits into four parts, with "10" at index 3.
            adcode = adEntry.getAdcode().split("\\|");

            LogUtil.write_Log(CoupangAdapter.TAG, "loadReward");

            // The listener has to exist before the subscription, since all outcomes call it.
            setListener();
            loadCoupang();
        } catch (Exception e) {
            new BMAdError(300).printMsg(CoupangAdapter.TAG,e.getMessage());
            // Setup exceptions are reported as TYPE_FAIL, and empty or failed replies as
            // TYPE_NOFILL through the listener.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
        }

    }

    private void loadCoupang() {
        // Loaded only if Message is "success" and the data array is non-empty; everything else is
        // reported as no fill.
        CoupangConfig.requestAd(adEntry)
                .subscribe(coupangApiResponseData -> {
                    if(coupangApiResponseData == null) {
                        mAdopCoupangRewardListener.onFailedAd();
                        LogUtil.write_Log(CoupangAdapter.TAG,"coupangApiResponseData null : ");
                    }else {
                        final String message = coupangApiResponseData.getString("Message");
                        coupangAdData = coupangApiResponseData.getJSONArray("data");
                        LogUtil.write_Log(CoupangAdapter.TAG,"coupangApiResponseData : " + coupangApiResponseData.toString());
                        if(message.equals("success") && coupangAdData != null && coupangAdData.length() != 0) {
                            mAdopCoupangRewardListener.onLoadAd();
                        }else {
                            mAdopCoupangRewardListener.onFailedAd();
                            LogUtil.write_Log(CoupangAdapter.TAG,"coupangAdData.length() 0 : " );
                        }
                    }
                }, throwable -> {
                    LogUtil.write_Log(CoupangAdapter.TAG, "AcmeCoupang Data Pasing Error : " + throwable.toString());
                    mAdopCoupangRewardListener.onFailedAd();
                });
    }
    

    private void setListener() {
        mAdopCoupangRewardListener = new RewardCoupangListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onLoadAd");
                // Records this adapter as the source of the fill before the module learns of the
                // load.
                mReward.nSuccesCode = CoupangAdapter.TAG;
                mReward.loadAd(adEntry);
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onFailedAd");
                new BMAdError(301).printMsg(CoupangAdapter.TAG,"Coupang Ad Data Empty");
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onCloseAd");
                if (isClicked) {
                    AdFrequency adFrequency = AdFrequency.getInstance(mContext);
                    // Uses the value from showAd: 10 minutes gives 10 * 60 * 1000 = 600000 ms.
                    adFrequency.setAdBlockTime(serverTimeData * 60 * 1000);
                    adFrequency.start();
                }
                mReward.loadClosed(adEntry);
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onClickAd");
                isClicked = true;
                // A click both arms the close-time block timer and is forwarded to the module.
                mReward.loadClicked(adEntry);
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onShowAd");
                mReward.showAd(adEntry);
            }

            @Override
            public void onCompleteAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onCompleteAd");
                // Reward completion and skip are forwarded unchanged; granting the reward is left
                // to the module.
                mReward.loadCompleted(adEntry);
            }

            @Override
            public void onSkipAd() {
                LogUtil.write_Log(CoupangAdapter.TAG,"onSkippedAd");
                mReward.loadSkipped(adEntry);
            }
        };
    }

    @Override
    public void showAd() {
        if (mActivity != null) {
            // The activity finds the listener by the ssid, which is also sent as the listener_key
            // extra.
            RewardCoupangActivity.setRewardAdopCoupangListener(adEntry.getSsid(), mAdopCoupangRewardListener);
            if (adcode[3] != null) {
                serverTimeData = Integer.parseInt(adcode[3]);
            }
            Intent intent = new Intent(mContext,RewardCoupangActivity.class);
            intent.putExtra("coupangAdData",coupangAdData.toString());
            // The activity receives the same minute count that this adapter later uses for the
            // block timer.
            intent.putExtra("serverTimeData",serverTimeData);
            intent.putExtra("listener_key",adEntry.getSsid());
            mActivity.startActivity(intent);
            // Sent right after startActivity is called, not when the activity reports itself
            // shown.
            mAdopCoupangRewardListener.onShowAd();
        }
    }

    @Override
    public boolean isLoaded() {
        // Load state is kept by the module, not by this adapter.
        return mReward.isLoaded();
    }
}
