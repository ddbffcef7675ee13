/*
 * Loads and shows an OpenWrap interstitial for an InterstitialModule. loadAd parses the same
 * four-part ad code, applies the SDK-wide store URL, debug log level and COPPA settings, builds a
 * POBInterstitial, attaches the listeners and starts the load. The module learns of success
 * through onAdReceived, failures as no-fill or plain failure, the show through onAdOpened and the
 * close through onAdClosed. showAd plays the stored ad, and isLoaded defers to the module.
 */
package com.prilatec.sdk.adapter.pubmatic;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;

import java.net.MalformedURLException;
import java.net.URL;

public class InterstitialPubMaticAdapter extends InterstitialBidmad {
	private String STORE_URL = null;
	private String PUBLISHER_ID = null;
	private String PROFILE_ID = null;
	private String ZONE_ID = null;
	/**
	 * Replaced on each loadAd, and again by the instance handed to onAdReceived.
	 */
	private POBInterstitial mInterstitialPubmatic = null;

	public InterstitialPubMaticAdapter(InterstitialModule inter, AdEntry adinfo, ARPMEntry labelEntry) {
		super(inter, adinfo, labelEntry);
	}

	@Override
	public void loadAd() {
		try {
			// Same "storeUrl|publisherId|profileId|zoneId" format; any other count leaves the fields
			// null and parseInt below throws.
			String[] Ads = adEntry.getAdcode().split("\\|");
			if(Ads.length == 4) {
				STORE_URL = Ads[0];
				PUBLISHER_ID = Ads[1];
				PROFILE_ID = Ads[2];
				ZONE_ID = Ads[3];
			}

			if(Common.isDEBUG()) {
				OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.Debug);
			}

			/** INFO: Mandatory parameters needed to identify source apps when served using Server-to-Server ads */
			POBApplicationInfo applicationInfo = new POBApplicationInfo();
			try {
				// A malformed store URL is only printed, and loading continues without it.
				applicationInfo.setStoreURL(new URL(STORE_URL));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// SDK-wide settings, so each load overwrites what earlier loads set; COPPA follows
			// AdOption's child-directed flag.
			OpenWrapSDK.setApplicationInfo(applicationInfo);
			if(AdOption.getInstance().isChildDirected()) {
				OpenWrapSDK.setCoppa(true);
			} else {
				OpenWrapSDK.setCoppa(false);
			}

			// The ids go straight to the constructor, so if it throws, the previous instance stays
			// in the field and no listener is attached.
			mInterstitialPubmatic = new POBInterstitial(mInterstitial.getContext(), PUBLISHER_ID, Integer.parseInt(PROFILE_ID), ZONE_ID);
			mInterstitialPubmatic.setListener(new POBInterstitial.POBInterstitialListener() {
				@Override
				public void onAdReceived(POBInterstitial pobInterstitial) {
					super.onAdReceived(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdReceived");

					// The delivered instance is stored and the success code set before the module
					// is told the load succeeded.
					mInterstitialPubmatic = pobInterstitial;
					mInterstitial.nSuccesCode = PubMaticAdapter.TAG;
					mInterstitial.loadAd();
				}

				@Override
				public void onAdFailedToLoad(POBInterstitial pobInterstitial, POBError pobError) {
					super.onAdFailedToLoad(pobInterstitial, pobError);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdFailedToLoad : "+pobError.toString());
					new BMAdError(301).printMsg(PubMaticAdapter.TAG,pobError.toString());
					// Error code 1002 is reported as a no-fill and any other code as a plain
					// failure; this module's loadFailed takes only the log type, without adEntry.
					if(pobError.getErrorCode() == 1002) {
						mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
					} else {
						mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
					}
				}

				@Override
				public void onAdFailedToShow(POBInterstitial pobInterstitial, POBError pobError) {
					super.onAdFailedToShow(pobInterstitial, pobError);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdFailedToShow");
					try {
						// If the module lacks this showFailed signature, the NoSuchMethodError is
						// printed instead of propagating into the SDK callback.
						mInterstitial.showFailed(pobError.getErrorMessage());
					}catch (NoSuchMethodError e){
						e.printStackTrace();
					}
				}

				@Override
				public void onAppLeaving(POBInterstitial pobInterstitial) {
					super.onAppLeaving(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAppLeaving");
				}

				@Override
				public void onAdOpened(POBInterstitial pobInterstitial) {
					super.onAdOpened(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdOpened");
					// The module hears of the show when the ad opens, not when show() is called.
					mInterstitial.showAd();
				}

				@Override
				public void onAdClosed(POBInterstitial pobInterstitial) {
					super.onAdClosed(pobInterstitial);
					// The module is told of the close before the event is logged.
					mInterstitial.loadClose();
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClosed");
				}

				@Override
				public void onAdClicked(POBInterstitial pobInterstitial) {
					// Clicks, app leaving and expiry are only logged; the module hears nothing of
					// them.
					super.onAdClicked(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClicked");
				}

				@Override
				public void onAdExpired(POBInterstitial pobInterstitial) {
					super.onAdExpired(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdExpired");
				}
			});

			// This video listener only logs playback completion and sends nothing to the module.
			mInterstitialPubmatic.setVideoListener(new POBInterstitial.POBVideoListener() {
				@Override
				public void onVideoPlaybackCompleted(POBInterstitial pobInterstitial) {
					super.onVideoPlaybackCompleted(pobInterstitial);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onVideoPlaybackCompleted");
				}
			});
			mInterstitialPubmatic.loadAd();
		} catch (Exception e) {
			new BMAdError(300).printMsg(PubMaticAdapter.TAG,e.getMessage());
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	@Override
	public void showAd() {
		// Does nothing until loadAd has created an instance; show() is called without checking
		// isLoaded first.
		if(mInterstitialPubmatic != null) {
			mInterstitialPubmatic.show();
		}
	}

	@Override
	public boolean isLoaded() {
		// Reports the module's load state rather than asking mInterstitialPubmatic.
		return mInterstitial.isLoaded();
	}
}
