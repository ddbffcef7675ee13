/*
 * Loads a Kakao Adfit banner for one AdEntry and reports the outcome to the owning AdViewModule.
 * loadAd creates a BannerAdView on the module's Activity, uses the entry's adcode as the client
 * id, and starts loading. The listener adds the view to the module on success, reports clicks, and
 * on failure destroys the view and reports no fill or failure. The lifecycle methods pass resume,
 * pause and destroy on to the banner view.
 */
package com.prilatec.sdk.adapter.adfit;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

/**
 * Adfit Banner Adapter class
 */
public class AdViewAdfitAdapter extends AdViewBidmad {

	/** Adfit Banner Ad View **/
	private BannerAdView adfitAdView = null;

	public AdViewAdfitAdapter(AdViewModule adview, AdEntry adEntry, ARPMEntry arpmEntry) {
		super(adview, adEntry, arpmEntry);
	}

	@Override
	public void loadAd() {

		try {
			// Without an Activity the banner cannot be built, so the catch below reports error 300
			// and a TYPE_FAIL result.
			if(mActivity == null) {
				throw new Exception("Adfit SDK requires an Activity context to load");
			}

			// A new view is created on every loadAd call, and this field then points to the latest
			// one.
			adfitAdView = new BannerAdView(mActivity);
			adfitAdView.setClientId(adEntry.getAdcode());
			adfitAdView.setAdListener(new AdListener() {
				// 광고를 받아온 경우
				@Override
				public void onAdLoaded() {
					LogUtil.write_Log(AdfitAdapter.TAG, "banner AD loaded.");
					// The view is added to the layout only after a successful load, centred by
					// setPlaceCenter for this entry.
					mAdview.addView(mAdview.setPlaceCenter(adfitAdView, adEntry));
					mAdview.loadSuccess(adEntry);
				}

				// 광고 요청을 실패한 경우
				@Override
				public void onAdFailed(int errorCode) {
					adfitAdView.destroy();

					String errMsg = getErrorMessage(errorCode);
					LogUtil.write_Log(AdfitAdapter.TAG, "banner onAdFailed : " +errMsg);

					new BMAdError(301).printMsg(AdfitAdapter.TAG, errMsg);
					//if no fill ads
					if(errorCode==302){
						mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
					}else {
						mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
					}
				}

				// 사용자가 광고를 클릭한 경우
				@Override
				public void onAdClicked() {
					LogUtil.write_Log(AdfitAdapter.TAG, "banner AD clicked.");

					mAdview.loadClicked(adEntry);
				}
			});

			adfitAdView.loadAd();
		}catch (Exception e) {
			new BMAdError(300).printMsg(AdfitAdapter.TAG, e.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
	}

	@Override
	public void onResume() {
		// Null checks are needed because the view exists only once loadAd has got past the
		// Activity check.
		if(adfitAdView != null) adfitAdView.resume();
	}

	@Override
	public void onPause() {
		if(adfitAdView != null) adfitAdView.pause();
	}

	@Override
	public void onDestroy() {
		if(adfitAdView != null) adfitAdView.destroy();
	}

	/**
	 * Maps Adfit error codes to log text; any code not listed gives "".
	 */
	private String getErrorMessage(int errCode) {

		switch (errCode) {
			case 202:
				return "Ad request failed";
			case 301:
				return "Invalid ad response received";
			case 302:
				return "No Ad";
			case 501:
				return "Failed to load ad";
			case 601:
				return "Error inside SDK";
			default:
				return "";
		}
	}
}
