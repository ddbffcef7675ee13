/*
 * Fetches a product ad list, keeps it, and shows it as a full-screen interstitial activity,
 * reporting each step to the InterstitialModule. loadAd splits the adcode, builds one listener and
 * subscribes to requestAd. Only a reply whose Message is "success" with a non-empty data array
 * counts as loaded. showAd needs a prior successful load, because it reads the stored array and
 * the listener that loadAd creates. It registers that listener under the entry's ssid, starts the
 * activity with the array as a string, and later calls to the listener are forwarded to the
 * module.
 */
package com.prilatec.sdk.adapter.coupang;

import android.content.Intent;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdFrequency;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapter.coupang.model.CoupangConfig;
import com.prilatec.sdk.adapter.coupang.view.InterstitialCoupangActivity;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;

import org.json.JSONArray;

public class InterstitialCoupangAdapter extends InterstitialBidmad {

    /**
     * Set by onClickAd and read by onCloseAd, so the block timer starts only when a click came
     * before the close.
     */
    private boolean isClicked = false;
    private JSONArray coupangAdData;
    /**
     * Pipe-separated parts of the entry's adcode; element 3 is read as a count of minutes when the
     * ad closes.
     */
    private String[] adcode;
    private InterstitialCoupangListener mAdopCoupangInterstitialListener;

    public InterstitialCoupangAdapter(final InterstitialModule interstitial, AdEntry adInfo, ARPMEntry labelInfo) {
        super(interstitial, adInfo,labelInfo);
    }

    @Override
    public void loadAd() {
        try {
            // The pipe is escaped because split takes a regex, where a bare | is alternation;
            // "a|b|c|5" yields four parts, with "5" at index 3.
            adcode = adEntry.getAdcode().split("\\|");

            LogUtil.write_Log(CoupangAdapter.TAG, "loadReward");

            // The listener must exist before the request, since every outcome of the subscription
            // calls into it.
            setListener();
            loadCoupang();
        } catch (Exception e) {
            // Errors thrown while setting up the request are reported as TYPE_FAIL, kept apart
            // from the TYPE_NOFILL that the listener reports for an empty or failed reply.
            new BMAdError(300).printMsg(CoupangAdapter.TAG,e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadCoupang() {
        CoupangConfig.requestAd(adEntry)
                .subscribe(coupangApiResponseData -> {
                    if(coupangApiResponseData == null) {
                        mAdopCoupangInterstitialListener.onFailedAd();
                        LogUtil.write_Log("","coupangApiResponseData null");
                    }else {
                        final String message = coupangApiResponseData.getString("Message");
                        // Stored in a field so showAd can pass it to the activity later.
                        coupangAdData = coupangApiResponseData.getJSONArray("data");
                        if(message.equals("success") && coupangAdData != null && coupangAdData.length() != 0) {
                            mAdopCoupangInterstitialListener.onLoadAd();
                        }else {
                            LogUtil.write_Log(CoupangAdapter.TAG,"coupangAdData.length() 0 : " );
                            mAdopCoupangInterstitialListener.onFailedAd();
                        }
                    }
                },throwable->{
                    LogUtil.write_Log("","AcmeCoupang Data Pasing Error : " + throwable.toString());
                    mAdopCoupangInterstitialListener.onFailedAd();
                });
    }

    private void setListener() {
        mAdopCoupangInterstitialListener = new InterstitialCoupangListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onLoadAd");
                // Marks this adapter as the source of the fill before the module is told the load
                // succeeded.
                mInterstitial.nSuccesCode = CoupangAdapter.TAG;
                mInterstitial.loadAd();
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onFailedAd");
                new BMAdError(301).printMsg(CoupangAdapter.TAG,"Coupang Ad Data Empty");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onClickAd");
                isClicked = true;
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log(CoupangAdapter.TAG, "onCloseAd");
                if(isClicked) {
                    AdFrequency adFrequency = AdFrequency.getInstance(mContext);
                    // Minutes are turned into milliseconds: adcode[3] of "5" gives 5 * 60 * 1000 =
                    // 300000.
                    adFrequency.setAdBlockTime(Integer.parseInt(adcode[3]) * 60 * 1000);
                    adFrequency.start();
                }

                if(mInterstitial != null) mInterstitial.loadClose();
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log(CoupangAdapter.TAG,"onShowAd");
                mInterstitial.showAd();
            }
        };
    }

    @Override
    public void showAd() {
        // With no activity nothing is started, and no show callback is sent.
        if (mActivity != null) {
            // The same ssid goes into the intent as listener_key, which pairs the started activity
            // with this registration.
            InterstitialCoupangActivity.setInterstitialAdopCoupangListener(adEntry.getSsid(), mAdopCoupangInterstitialListener);
            Intent intent = new Intent(mContext,InterstitialCoupangActivity.class);
            intent.putExtra("coupangAdData",coupangAdData.toString());
            intent.putExtra("listener_key",adEntry.getSsid());
            mActivity.startActivity(intent);
            // Fired right after startActivity is called, not when the activity reports itself
            // visible.
            mAdopCoupangInterstitialListener.onShowAd();
        }
    }

    @Override
    public boolean isLoaded(){
        return mInterstitial.isLoaded();
    }
}
