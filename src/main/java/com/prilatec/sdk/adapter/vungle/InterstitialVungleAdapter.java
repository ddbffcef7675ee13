/*
 * Loads and plays a Vungle full-screen ad for the interstitial module mInterstitial. loadAd
 * initializes Vungle with the entry's ad code; on success interstitialLoad loads the pubid
 * placement into loadAdCallback, whose success records the adapter tag and calls the module's
 * loadAd. showAd plays that placement with vunglePlayAdCallback, which reports start, close and
 * show errors to the module. Every load failure reported here is TYPE_FAIL, and isLoaded is
 * answered by the module.
 */
package com.prilatec.sdk.adapter.vungle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

/*******************************************************************************
 * InterstitialVungleAdapter
*******************************************************************************/
public class InterstitialVungleAdapter extends InterstitialBidmad {
	
	/*****************************************************************************
	 * Constructor
	*******************************************************************************/
	public InterstitialVungleAdapter(InterstitialModule interstitialModule, AdEntry adEntry, ARPMEntry aRPMEntry) {
		super(interstitialModule, adEntry, aRPMEntry);
	}

	/*****************************************************************************
	 * API
	*******************************************************************************/
	@Override
    public void loadAd() {
        // No try block wraps this method, so an exception from init or the consent calls reaches
        // the caller rather than the module; the context passed is mContext.
        Vungle.init(adEntry.getAdcode(), mContext, new InitCallback() {

            @Override
            public void onSuccess() {
                LogUtil.write_Log(VungleAdapter.TAG, "Vungle init onSuccess");
                interstitialLoad();
            }

            @Override
            public void onError(VungleException e) {
                new BMAdError(300).printMsg(VungleAdapter.TAG, e.getLocalizedMessage());
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                LogUtil.write_Log(VungleAdapter.TAG, "Vungle init onAutoCacheAdAvailable : " + placementId);
            }
        });

        // Consent is set right after init is started, not in its callback; without obtained
        // consent nothing changes, and any GDPR status other than YES opts out.
        Consent consent = new Consent(mContext);
        if (consent.isConsentObtain()) {
            if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
            } else {
                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
            }
        }
    }

    private void interstitialLoad() {
        try {
            // If the SDK reports that it is not initialized, the load is failed with error 301 and
            // loadAd is not called.
            if (Vungle.isInitialized()) {
                Vungle.loadAd(adEntry.getPubid(), loadAdCallback);
            } else {
                new BMAdError(301).printMsg(VungleAdapter.TAG, "unInitialized");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg(VungleAdapter.TAG, e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    @Override
    public void showAd() {
        AdConfig adConfig = new AdConfig();
        adConfig.setAdOrientation(2);
        // The placement played is the same pubid that was loaded, and its outcome arrives at
        // vunglePlayAdCallback.
        Vungle.playAd(adEntry.getPubid(), adConfig, vunglePlayAdCallback);
    }

    @Override
    public boolean isLoaded() {
        // Answered from the module's own flag rather than from a Vungle query.
        return mInterstitial.isLoaded();
    }

    /*****************************************************************************
     * Listener
     *******************************************************************************/
    private final LoadAdCallback loadAdCallback = new LoadAdCallback() {
        // nSuccesCode is set to the adapter tag before the module's loadAd, so the value is in
        // place when the module handles the success.
        @Override
        public void onAdLoad(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdLoad : " + placementReferenceId);
            mInterstitial.nSuccesCode = VungleAdapter.TAG;
            mInterstitial.loadAd();
        }

        @Override
        public void onError(String placementReferenceId, VungleException e) {
            // Every load error, whatever its code, is reported as TYPE_FAIL; TYPE_NOFILL is not
            // used here.
            LogUtil.write_Log(VungleAdapter.TAG, "onError : " + placementReferenceId + " / VungleException : " + e.getLocalizedMessage());
            new BMAdError(301).printMsg(VungleAdapter.TAG, e.getLocalizedMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    };

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log(VungleAdapter.TAG, "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String placementId) {
            // The show is reported to the module when playback starts, not when the ad is viewed.
            LogUtil.write_Log(VungleAdapter.TAG, "onAdStart : " + placementId);
            mInterstitial.showAd();
        }

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdEnd : " + placementId + " / complete : " + wasSuccessfulView + " / isCTAClicked : " + wasCallToActionClicked);
        }

        // Only this one-argument onAdEnd closes the ad through loadClose; the three-argument
        // overload above only logs.
        @Override
        public void onAdEnd(String placementId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdEnd : " + placementId);
            mInterstitial.loadClose();
        }

        // Clicks, rewards and leaving the app are only logged and never reported to the module.
        @Override
        public void onAdClick(String placementId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdClick : " + placementId);
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdRewarded : " + placementReferenceId);
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdLeftApplication : " + placementId);
        }

        @Override
        public void onError(String placementId, VungleException e) {
            LogUtil.write_Log(VungleAdapter.TAG, "onError : " + placementId + " / VungleException : " + e.getLocalizedMessage());
            try {
				// The exception text is passed on. NoSuchMethodError is caught so that a module
				// without showFailed does not crash the callback.
				mInterstitial.showFailed(e.getLocalizedMessage());
			} catch (NoSuchMethodError ex) {
				ex.printStackTrace();
			}
        }

        @Override
        public void onAdViewed(String placementId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdViewed : " + placementId);
        }
    };
}
