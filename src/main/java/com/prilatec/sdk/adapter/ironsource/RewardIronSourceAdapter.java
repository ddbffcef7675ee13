/*
 * Adapts IronSource rewarded videos to a RewardModule with its own shared pending and ready slots,
 * like the interstitial adapter. The constructor claims the pending slot only when both slots are
 * empty, only that instance loads, and the SDK callbacks promote, free and report through the
 * entry in the slot. Each entry also carries the AdEntry passed to every module call and a
 * completion flag. onAdRewarded sets that flag, and onAdClosed reports a skip before the close
 * when the flag was never set. The SDK user id is set only when server-side callbacks are enabled,
 * and then to the option's cuid.
 */
package com.prilatec.sdk.adapter.ironsource;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RewardIronSourceAdapter extends RewardBidmad {


    /**
     * Keyed by module hash codes as decimal strings. It is separate from the interstitial map, so
     * both ad types can be pending at once.
     */
    private static HashMap<String, IronSourceData> mappingReward = new HashMap<>();
    /**
     * Pending slot: the key of the entry whose load is in flight; null when free.
     */
    private static String prepareHashCode;
    /**
     * Ready slot: the key of the entry whose video is ready or showing; loadAd refuses while it is
     * set.
     */
    private static String usingHashCode;
    /**
     * True from the open to the close or show failure of the ad under usingHashCode; while it is on
     * screen, checkConfiguration keeps its slot so that the reward and close still reach its module.
     */
    private static boolean isShowing = false;

    /**
     * True only on the instance that claimed the pending slot at construction.
     */
    private boolean isLoadable = false;
    /**
     * Orientation letters of the latest constructions, shared by all instances and trimmed to
     * three.
     */
    static ArrayList<String> rotationList = new ArrayList<>();

    public RewardIronSourceAdapter(RewardModule vlink, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(vlink, adEntry, arpmEntry);

        // Runs before the claim so a reset can hand the slots to this instance.
        checkConfiguration();

        if (prepareHashCode == null && usingHashCode == null) {
            prepareHashCode = String.valueOf(vlink.hashCode());
            // The completion flag starts false for each new entry and is set only by onAdRewarded.
            mappingReward.put(prepareHashCode, new IronSourceData(vlink, adEntry, vlink.getCurrentActivity(), adEntry.getPubid(), false));
            isLoadable = true;
        }

    }

    @Override
    public void loadAd() {

        try {
            // Starts a load only when no video holds the ready slot and this instance owns the
            // pending one.
            if (usingHashCode == null && isLoadable) {

                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

                Consent consent = new Consent(mContext);

                // The SDK consent call is made only once the user has answered.
                if(consent.isConsentObtain()){
                    if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES){
                        IronSource.setConsent(true);
                    }
                    else{
                        IronSource.setConsent(false);
                    }
                }

                if(AdOption.getInstance().isChildDirected()){
                    IronSource.setMetaData("is_child_directed", "true");
                }
                else{
                    IronSource.setMetaData("is_child_directed", "false");
                }

                // Without server-side callbacks, no user id is set here.
                if(AdOption.getInstance().getUseServerSideCallback() == true){
                    String cuid = AdOption.getInstance().getCuid();
                    IronSource.setUserId(cuid);
                }

                // The manual listener is registered before init so the explicit loadRewardedVideo
                // below reports to it. It reads only static state, so any instance's listener
                // behaves alike.
                IronSource.setLevelPlayRewardedVideoManualListener(manualRewardListener);
                IronSource.init(mActivity, adEntry.getAdcode(), IronSource.AD_UNIT.REWARDED_VIDEO);
                IronSource.loadRewardedVideo();
            } else {
                new BMAdError(300).printMsg(IronSourceAdapter.TAG, "already Loaded");
                // Reached when a video already holds the ready slot or this instance owns no slot;
                // the module gets a failed load with this instance's AdEntry.
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg(IronSourceAdapter.TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);

            // Only the slot owner frees the pending entry, so another instance's load in flight is
            // left alone.
            if (isLoadable) {
                mappingReward.remove(prepareHashCode);
                prepareHashCode = null;
            }
        }
    }

    @Override
    public void showAd() {
        LogUtil.write_Log(IronSourceAdapter.TAG, "IronSource Show() hashCode : " + usingHashCode);
        if (usingHashCode != null) {
            // Shows with the pubid saved in the ready entry, which need not be this instance's;
            // nothing happens while the slot is empty.
            IronSource.showRewardedVideo(mappingReward.get(usingHashCode).getZONE_ID());
        }
    }

    @Override
    public boolean isLoaded() {
        // Readiness is held by the module, which onAdReady notifies through its loadAd.
        return mReward.isLoaded();
    }

    @Override
    public void onResume() {

        if (mappingReward != null) {
            // Forwards resume to the SDK for the activity of every mapped entry.
            for (String key : mappingReward.keySet()) {
                IronSource.onResume(mappingReward.get(key).getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        if (mappingReward != null) {
            for (String key : mappingReward.keySet()) {
                IronSource.onPause(mappingReward.get(key).getActivity());
            }
        }
    }

    /**
     * Record kept per slot: the module and AdEntry to report to, the activity for lifecycle calls,
     * the pubid used to show, and whether a reward was granted.
     */
    private class IronSourceData {
        private RewardModule mReward;
        private AdEntry adEntry;
        private Activity mActivity;
        private String ZONE_ID;
        private boolean isComplete;

        public IronSourceData(RewardModule mReward, AdEntry adEntry, Activity mActivity, String ZONE_ID, boolean isComplete) {
            this.mReward = mReward;
            this.adEntry = adEntry;
            this.mActivity = mActivity;
            this.ZONE_ID = ZONE_ID;
            this.isComplete = isComplete;
        }

        public RewardModule getReward() {
            return mReward;
        }

        public AdEntry getAdEntry() {
            return adEntry;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public String getZONE_ID() {
            return ZONE_ID;
        }

        public boolean getComplete() {
            return isComplete;
        }

        public void setComplete(boolean c) {
            this.isComplete = c;
        }
    }

    /**
     * Same three-entry orientation window as the interstitial adapter. A mixed window, for example
     * P,L,P with a count of 1, clears both slots and their entries, unless an ad is on screen.
     */
    private void checkConfiguration() {

        Configuration configuration = Resources.getSystem().getConfiguration();
        String configurationString = "";

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            configurationString = "L";
        } else {
            configurationString = "P";
        }

        rotationList.add(configurationString);

        // Drops the oldest letter once a fourth is added.
        if (rotationList.size() > 3) {
            rotationList.remove(0);
        }

        int confi = 0;

        // Counts landscape letters. For example, L,P gives 1 of 2, which is mixed and resets; a
        // first instance's window of one letter never resets.
        for (String stringConfi : rotationList) {
            if (stringConfi.equals("L")) {
                confi++;
            }
        }

        // orientation changed within recent instances: reset shared state, with the entries
        if (confi < rotationList.size() && confi > 0 && !isShowing) {
            mappingReward.remove(prepareHashCode);
            mappingReward.remove(usingHashCode);
            prepareHashCode = null;
            usingHashCode = null;
        }
    }

    private LevelPlayRewardedVideoManualListener manualRewardListener = new LevelPlayRewardedVideoManualListener() {


        @Override
        public void onAdOpened(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdOpened hashCode : " + usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) {
                return;
            }
            // Raised only when an entry is found, so an orientation reset cannot clear the slot
            // while the video is on screen.
            isShowing = true;
            ironSourceData.getReward().showAd(ironSourceData.getAdEntry());
        }

        @Override
        public void onAdShowFailed(final IronSourceError ironSourceError, AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdShowFailed ironSourceError : " + ironSourceError.getErrorMessage() + " / hashCode : " + usingHashCode);
            // Cleared before the lookup so resets are possible again even when no entry is found.
            isShowing = false;
            try {
                IronSourceData ironSourceData = mappingReward.get(usingHashCode);
                if (ironSourceData == null) {
                    return;
                }
                ironSourceData.getReward().showFailed(ironSourceError.getErrorMessage(), ironSourceData.getAdEntry());

                // Frees the ready slot after the module hears of the failure, so a later load can
                // pass its check.
                mappingReward.remove(usingHashCode);
                usingHashCode = null;
            } catch (NoSuchMethodError error) {
                error.printStackTrace();
            }

        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdClicked placement : " + placement + " / hashCode : " + usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) {
                return;
            }
            // Clicks go to the ready entry's module together with its AdEntry.
            ironSourceData.getReward().loadClicked(ironSourceData.getAdEntry());

        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdRewarded hashCode : " + usingHashCode);
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) {
                return;
            }

            RewardModule reward = ironSourceData.getReward();
            // Recording the reward here is what keeps onAdClosed from reporting a skip.
            ironSourceData.setComplete(true);
            reward.loadCompleted(ironSourceData.getAdEntry());
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdClosed hashCode : " + usingHashCode);
            // Cleared before the lookup, as in onAdShowFailed.
            isShowing = false;
            IronSourceData ironSourceData = mappingReward.get(usingHashCode);
            if (ironSourceData == null) {
                return;
            }
            RewardModule reward = ironSourceData.getReward();
            boolean isComplete = ironSourceData.getComplete();

            // For example, a video closed without onAdRewarded yields loadSkipped and then
            // loadClosed, while a rewarded one yields only loadClosed.
            if(isComplete == false) {
                reward.loadSkipped(ironSourceData.getAdEntry());
            }

            reward.loadClosed(ironSourceData.getAdEntry());

            // Freeing the entry and the ready slot lets the next loadAd proceed.
            mappingReward.remove(usingHashCode);
            usingHashCode = null;
        }

        @Override
        public void onAdReady(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdReady : " + IronSource.isRewardedVideoAvailable());

            // Promotes the pending entry to the showing slot only when a video is actually
            // available and a pending entry is still there (a reset by checkConfiguration drops it).
            if (IronSource.isRewardedVideoAvailable() && mappingReward.get(prepareHashCode) != null) {

                usingHashCode = prepareHashCode;
                prepareHashCode = null;
                IronSourceData ironSourceData = mappingReward.get(usingHashCode);
                RewardModule reward = ironSourceData.getReward();
                reward.nSuccesCode = IronSourceAdapter.TAG;
                LogUtil.write_Log(IronSourceAdapter.TAG, "onRewardedVideoAdReady loadAd : " + ironSourceData.getAdEntry() + " / BaseReward hashCode : " + reward.hashCode());
                reward.loadAd(ironSourceData.getAdEntry());
            }
        }


        @Override
        public void onAdLoadFailed(final IronSourceError ironSourceError) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayRewardedVideoManualListener onAdLoadFailed ironSourceError : " + ironSourceError.getErrorCode() + "/ m : " + ironSourceError.getErrorMessage());

            // This depends on prepareHashCode still pointing at the pending entry. If the slot was
            // reset or already freed, the lookup returns null and there is no module to tell.
            IronSourceData ironSourceData = mappingReward.get(prepareHashCode);
            if (ironSourceData == null) {
                return;
            }
            RewardModule reward = ironSourceData.getReward();
            new BMAdError(301).printMsg(IronSourceAdapter.TAG, ironSourceError.getErrorMessage());

            // 1058: rewarded video no fill
            if (ironSourceError.getErrorCode() == IronSourceError.ERROR_RV_LOAD_NO_FILL) {
                reward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), ironSourceData.getAdEntry());
            } else {
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), ironSourceData.getAdEntry());
            }

            // Frees the pending slot so the next constructed instance can claim it.
            mappingReward.remove(prepareHashCode);
            prepareHashCode = null;
        }
    };

}
