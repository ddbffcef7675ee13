/*
 * Loads and shows a Vungle rewarded ad and relays each Vungle callback to the owning RewardModule.
 * loadAd starts Vungle initialization, and only a successful init reaches rewardLoad, which
 * requests the placement named by the entry's pubid. Load success and every failure are reported
 * through mReward. showAd plays the same placement, and the play callback reports start, click,
 * completed or skipped, and closed. The completed-or-skipped choice rests on the isComplete flag,
 * which onAdRewarded sets and onAdEnd reads.
 */
package com.prilatec.sdk.adapter.vungle;

import static com.prilatec.sdk.adapter.vungle.VungleAdapter.TAG;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardBidmad;
import com.prilatec.sdk.reward.RewardModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class RewardVungleAdapter extends RewardBidmad {

    public RewardVungleAdapter(RewardModule reward, AdEntry adEntry, ARPMEntry mLabelEntry) {
        super(reward, adEntry, mLabelEntry);
    }

    @Override
    public void loadAd() {
        // The entry's adcode is passed as the Vungle app id. Init finishes later through this
        // callback, so the consent update below runs right after init is requested, not after it
        // completes.
        Vungle.init(adEntry.getAdcode(), mContext, new InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.write_Log(TAG, "init onSuccess");
                // Initialization has succeeded and SDK is ready to load an ad or play one if there is one already cached

                rewardLoad();
            }

            @Override
            public void onError(VungleException throwable) {
                LogUtil.write_Log(TAG, "init onError : " + throwable.getLocalizedMessage());
                // SDK Initialization has failed
                new BMAdError(300).printMsg(TAG, throwable.getLocalizedMessage());
                // An init failure ends this load attempt, so rewardLoad is never called for it.
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementReferenceId) {
                // Callback notifying that an ad has been cached and can now be played
                LogUtil.write_Log(TAG, "init onAutoCacheAdAvailable : " + placementReferenceId);
            }
        });

        Consent consent = new Consent(mContext);

        // Consent is forwarded only when the user has answered. A GDPR status of YES maps to opted
        // in, and any other answered status maps to opted out.
        if (consent.isConsentObtain()) {
            if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES)
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            else Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
        }
    }

    private void rewardLoad() {
        try {
            // Initialization is checked again before loading. If Vungle still reports
            // uninitialized, error 301 is reported as a load failure. If the load call throws,
            // error 300 is reported, also as a load failure.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(adEntry.getPubid(), loadAdCallback);
            } else {
                new BMAdError(301).printMsg(TAG, "unInitialized");
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        } catch (Exception e) {
            new BMAdError(300).printMsg(TAG, e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void showAd() {
        AdConfig adConfig = new AdConfig();
        adConfig.setAdOrientation(2);
        adConfig.setBackButtonImmediatelyEnabled(false);
        // These strings configure the confirmation dialog Vungle shows when the user tries to
        // close the rewarded ad before earning the reward.
        Vungle.setIncentivizedFields("user_id", "Are your sure close Ad?", "you will be lost reward", "replay", "close");
        // Plays the same pubid placement that rewardLoad loaded, and results arrive only through
        // vunglePlayAdCallback.
        Vungle.playAd(adEntry.getPubid(), adConfig, vunglePlayAdCallback);
    }

    @Override
    public boolean isLoaded() {
        // Load state comes from the module, not from Vungle.
        return mReward.isLoaded();
    }

    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            LogUtil.write_Log(TAG, "onAdLoad : " + placementReferenceId);
            // The adapter's TAG is stored on the module before the module is told the ad loaded.
            mReward.nSuccesCode = TAG;
            mReward.loadAd(adEntry);
        }

        @Override
        public void onError(String placementReferenceId, VungleException e) {
            LogUtil.write_Log(TAG, "LoadAdCallback onError : " + placementReferenceId + " / VungleException : " + e.getLocalizedMessage());
            new BMAdError(301).printMsg(TAG, e.getLocalizedMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    };
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log(TAG, "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String id) {
            LogUtil.write_Log(TAG, "onAdStart : " + id);
            mReward.showAd(adEntry);
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            LogUtil.write_Log(TAG, "onAdEnd : " + placementReferenceId + " / complete : " + wasSuccessfulView + " / isCTAClicked : " + wasCallToActionClicked);
        }

        @Override
        public void onAdEnd(String id) {
            LogUtil.write_Log(TAG, "onAdEnd : " + id);
            // isComplete is set only by onAdRewarded, so a view that ended without a reward is
            // reported as skipped. Completed or skipped is always sent before closed.
            if (isComplete)
                mReward.loadCompleted(adEntry);
            else
                mReward.loadSkipped(adEntry);
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdClick(String id) {
            LogUtil.write_Log(TAG, "onAdClick : " + id);
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdRewarded(String id) {
            LogUtil.write_Log(TAG, "onAdRewarded : " + id);
            isComplete = true;
        }

        @Override
        public void onAdLeftApplication(String id) {
            LogUtil.write_Log(TAG, "onAdLeftApplication : " + id);
        }

        @Override
        public void onError(String id, VungleException e) {
            LogUtil.write_Log(TAG, "PlayAdCallback onError : " + id + " / VungleException : " + e.getLocalizedMessage());

            // If the RewardModule in use has no showFailed method, the NoSuchMethodError is
            // printed instead of escaping the Vungle callback.
            try { mReward.showFailed(e.getLocalizedMessage(), adEntry); }
            catch (NoSuchMethodError error) { error.printStackTrace(); }
        }

        @Override
        public void onAdViewed(String id) {
            LogUtil.write_Log(TAG, "onAdViewed : " + id);
        }
    };

}
