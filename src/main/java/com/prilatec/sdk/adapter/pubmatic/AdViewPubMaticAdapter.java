/*
 * Loads an OpenWrap banner for an AdViewModule. loadAd splits the ad code into store URL,
 * publisher, profile and zone ids, then sets the store URL, debug log level and COPPA flag on the
 * SDK. It picks a banner size and creates, initializes and loads a POBBannerView. The listener
 * adds the banner, centred, to the module's view and reports success, maps failures to no-fill or
 * plain failure, and forwards clicks; any setup exception is reported as a plain load failure, and
 * onDestroy releases the banner.
 */
package com.prilatec.sdk.adapter.pubmatic;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

import java.net.MalformedURLException;
import java.net.URL;

// PubMatic AD-Network Adapter
public class AdViewPubMaticAdapter extends AdViewBidmad {
	/**
	 * Assigned only from a four-part ad code; a later loadAd with a code of another shape keeps
	 * the values from the previous load.
	 */
	private String STORE_URL = null;
	private String PUBLISHER_ID = null;
	private String PROFILE_ID = null;
	private String ZONE_ID = null;
	private POBBannerView mAdViewPubmatic = null;
	
	public AdViewPubMaticAdapter(AdViewModule adview, AdEntry adinfo, ARPMEntry labelEntry) {
		super(adview, adinfo, labelEntry);
	}
	
	@Override
	public void loadAd() {
		try {
			// Ad code format is "storeUrl|publisherId|profileId|zoneId"; with any other count the
			// fields stay null and later steps fail.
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

			//Mandatory parameters needed to identify source apps when served using Server-to-Server ads
			POBApplicationInfo applicationInfo = new POBApplicationInfo();
			try {
				// A malformed store URL is only printed, so setup goes on and the application info
				// is sent without a store URL.
				applicationInfo.setStoreURL(new URL(STORE_URL));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			// These OpenWrap settings are SDK-wide, so each load overwrites the application info
			// and COPPA flag left by earlier loads. COPPA follows AdOption's child-directed
			// setting.
			OpenWrapSDK.setApplicationInfo(applicationInfo);
			if(AdOption.getInstance().isChildDirected()) {
				OpenWrapSDK.setCoppa(true);
			} else {
				OpenWrapSDK.setCoppa(false);
			}

			POBAdSize adSize;
			// The size defaults to 320x50, and only the exact strings "300x250" and "320x100"
			// select other sizes; for example "728x90" still yields 320x50.
			adSize = POBAdSize.BANNER_SIZE_320x50;
			if (adEntry.getbSize().equals("300x250")) {
				adSize = POBAdSize.BANNER_SIZE_300x250;
			} else if (adEntry.getbSize().equals("320x100")) {
				adSize = POBAdSize.BANNER_SIZE_320x100;
			}

			mAdViewPubmatic = new POBBannerView(mAdview.getCurrentContext());
			// A non-numeric or null PROFILE_ID throws here and is reported by the outer catch as a
			// load failure.
			mAdViewPubmatic.init(PUBLISHER_ID, Integer.parseInt(PROFILE_ID), ZONE_ID, adSize);
			mAdViewPubmatic.setListener(new POBBannerView.POBBannerViewListener() {
				@Override
				public void onAdReceived(POBBannerView pobBannerView) {
					super.onAdReceived(pobBannerView);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdReceived");

					// The banner is wrapped by setPlaceCenter and added to the module's view
					// before success is reported.
					mAdview.addView(mAdview.setPlaceCenter(mAdViewPubmatic, adEntry));
					mAdview.loadSuccess(adEntry);
				}

				@Override
				public void onAdFailed(POBBannerView pobBannerView, POBError pobError) {
					super.onAdFailed(pobBannerView, pobError);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdFailed error : "+pobError.toString());
					new BMAdError(301).printMsg(PubMaticAdapter.TAG,pobError.toString());

					// Error code 1002 is reported as a no-fill, and any other code as a plain
					// failure.
					if(pobError.getErrorCode() == 1002) {
						mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
					} else {
						mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
					}
				}

				@Override
				public void onAppLeaving(POBBannerView pobBannerView) {
					super.onAppLeaving(pobBannerView);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAppLeaving");
				}

				@Override
				public void onAdOpened(POBBannerView pobBannerView) {
					super.onAdOpened(pobBannerView);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed(POBBannerView pobBannerView) {
					super.onAdClosed(pobBannerView);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClosed");
				}

				@Override
				public void onAdClicked(POBBannerView pobBannerView) {
					super.onAdClicked(pobBannerView);
					LogUtil.write_Log(PubMaticAdapter.TAG, "onAdClicked");
					// Only clicks reach the module; opened, closed and app-leaving events are only
					// logged.
					mAdview.loadClicked(adEntry);
				}
			});
			mAdViewPubmatic.loadAd();

		} catch (Exception e) {
			new BMAdError(300).printMsg(PubMaticAdapter.TAG,e.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
	}

	@Override
	public void onDestroy() {
		// The banner is null if loadAd never got as far as creating it.
		if(mAdViewPubmatic != null) {
			mAdViewPubmatic.destroy();
		}
	}
}
