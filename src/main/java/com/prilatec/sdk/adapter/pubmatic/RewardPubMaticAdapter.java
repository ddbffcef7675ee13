/*
 * Loads and shows a PubMatic OpenWrap rewarded ad for the reward module it is built with. loadAd
 * parses the ad code, sets global OpenWrap options (log level, app info, COPPA), creates the
 * rewarded ad, attaches a listener and starts the load. The listener turns SDK events into calls
 * on mReward: a received ad records the success code and reports the load, and failures are split
 * into no-fill and fail, while open, click, reward and close are passed on. showAd and onDestroy
 * act on the ad held in mRewardPubMatic, and isComplete, set by the reward callback, decides on
 * close whether the view counts as skipped.
 */
package com.prilatec.sdk.adapter.pubmatic;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Pubmatic Rewarded Adapter
 */

public class RewardPubMaticAdapter extends RewardBidmad {
    /**
     * These are set only when the ad code splits into exactly four fields; otherwise they keep
     * what an earlier load stored, which is null at first.
     */
    private String STORE_URL = null;
    private String PUBLISHER_ID = null;
    private String PROFILE_ID = null;
    private String ZONE_ID = null;
    /**
     * Created by loadAd and replaced by the instance handed to onAdReceived; showAd and onDestroy
     * do nothing while it is null.
     */
    private POBRewardedAd mRewardPubMatic;
    /**
     * Set only in onReceiveReward and read in onAdClosed; nothing in this class clears it.
     */
    private boolean isComplete = false;

    public RewardPubMaticAdapter(RewardModule reward, AdEntry adInfo, ARPMEntry mARpmInfo) {
        super(reward, adInfo, mARpmInfo);
    }

    @Override
    public void loadAd() {
        try {
            // Ad code format: storeUrl|publisherId|profileId|adUnitId
            String[] code_data = adEntry.getAdcode().split("\\|");
            // Any other field count skips the assignments, so a null PROFILE_ID makes Integer.parseInt
            // throw below and the outer catch reports TYPE_FAIL.
            if (code_data.length == 4) {
                STORE_URL = code_data[0];
                PUBLISHER_ID = code_data[1];
                PROFILE_ID = code_data[2];
                ZONE_ID = code_data[3];
            }

            // SDK debug logging follows the app's debug flag; otherwise the SDK keeps its own log
            // level.
            if (Common.isDEBUG())
                OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.Debug);

            //Add Application info to OpenWrap SDK
            POBApplicationInfo appInfo = new POBApplicationInfo();
            try {
                // A malformed store URL is only printed, so the app info is still set without a
                // store URL and the load goes on.
                appInfo.setStoreURL(new URL(STORE_URL));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Application info and COPPA are set on the SDK as a whole, not on this ad, so they
            // apply to every OpenWrap request made after this call.
            OpenWrapSDK.setApplicationInfo(appInfo);

            // The COPPA flag is written on every load, so a change to the child-directed option
            // takes effect on the next load.
            if (AdOption.getInstance().isChildDirected()) {
                OpenWrapSDK.setCoppa(true);
            } else {
                OpenWrapSDK.setCoppa(false);
            }

            // PROFILE_ID must be a decimal integer string, for example "1234" becomes 1234; any other
            // text throws NumberFormatException into the outer catch.
            mRewardPubMatic = POBRewardedAd.getRewardedAd(mReward.getContext(), PUBLISHER_ID, Integer.parseInt(PROFILE_ID), ZONE_ID);

            if (mRewardPubMatic != null) {
                // The listener is attached before the load starts, so the load result reaches
                // mReward.
                mRewardPubMatic.setListener(new POBRewardedAd.POBRewardedAdListener() {

                    @Override
                    public void onAdReceived(POBRewardedAd ad) {
                        super.onAdReceived(ad);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdReceived");
                        // Keeps the instance the SDK delivered, so showAd shows that one.
                        mRewardPubMatic = ad;
                        // Records this network as the source of the fill before the module is told
                        // the load succeeded.
                        mReward.nSuccesCode = PubMaticAdapter.TAG;
                        mReward.loadAd(adEntry);
                    }

                    @Override
                    public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
                        super.onAdFailedToLoad(ad, error);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdFailedToLoad : " + error.toString());
                        // Error 301 is logged for every load failure; only the code check below
                        // chooses between no-fill and fail.
                        new BMAdError(301).printMsg(PubMaticAdapter.TAG, error.toString());
                        // 1002: no ads available
                        if (error.getErrorCode() == 1002) {
                            mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                        } else {
                            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        }
                    }

                    @Override
                    public void onAdFailedToShow(POBRewardedAd pobRewardedAd, POBError pobError) {
                        super.onAdFailedToShow(pobRewardedAd, pobError);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdFailedToShow");
                        // NoSuchMethodError is caught, so a RewardModule without
                        // showFailed(String, AdEntry) at run time only prints a trace instead of
                        // ending the callback with an error.
                        try {
                            mReward.showFailed(pobError.getErrorMessage(), adEntry);
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAppLeaving(POBRewardedAd ad) {
                        super.onAppLeaving(ad);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAppLeaving");
                    }

                    @Override
                    public void onAdOpened(POBRewardedAd pobRewardedAd) {
                        super.onAdOpened(pobRewardedAd);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdOpened");
                        // Opening is what reports the show to the module; showAd only asks the SDK
                        // to show.
                        mReward.showAd(adEntry);
                    }

                    @Override
                    public void onAdClosed(POBRewardedAd ad) {
                        super.onAdClosed(ad);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClosed");
                        // A close with no earlier reward first reports a skip; the close itself is
                        // reported either way, after the skip.
                        if (!isComplete) {
                            mReward.loadSkipped(adEntry);
                        }
                        mReward.loadClosed(adEntry);
                    }

                    @Override
                    public void onAdClicked(POBRewardedAd ad) {
                        super.onAdClicked(ad);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClicked");
                        mReward.loadClicked(adEntry);
                    }

                    @Override
                    public void onAdExpired(POBRewardedAd ad) {
                        super.onAdExpired(ad);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onAdExpired");
                    }

                    @Override
                    public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
                        super.onReceiveReward(ad, reward);
                        LogUtil.write_Log(PubMaticAdapter.TAG, "onReceiveReward");
                        // The qualified this reaches the adapter's field from inside the anonymous
                        // listener.
                        RewardPubMaticAdapter.this.isComplete = true;
                        mReward.loadCompleted(adEntry);

                    }
                });
            }
            // The load is asynchronous; its result arrives only through the listener above.
            mRewardPubMatic.loadAd();

        } catch (Exception e) {
            // Any exception from parsing, setup or creating the ad is logged as error 300 and
            // reported as a load failure.
            new BMAdError(300).printMsg(PubMaticAdapter.TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void showAd() {
        // With no ad created, this neither shows anything nor reports anything to the module.
        if (mRewardPubMatic != null) {
            LogUtil.write_Log(PubMaticAdapter.TAG, "pubmatic reward show");
            mRewardPubMatic.show();
        }
    }

    @Override
    public boolean isLoaded() {
        // The loaded state comes from the module, not from the PubMatic ad.
        return mReward.isLoaded();
    }

    @Override
    public void onDestroy() {
        // The null check makes onDestroy harmless when loadAd never created an ad.
        if (mRewardPubMatic != null)
            mRewardPubMatic.destroy();
    }
}
