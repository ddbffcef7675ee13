/*
 * Shows a Unity Ads banner inside the ad view module. loadAd initializes the Unity Ads SDK, with
 * the ad code as game id, when that is needed; once the SDK is ready it builds a BannerView for
 * the placement from getPubid, sized 300x250 or 320x50, and starts the banner load. A listener
 * field shared by every banner this adapter builds adds a loaded banner, centered, to the module
 * view and reports success, sorts failures into no-fill and fail, and passes clicks on. The banner
 * is kept in UnityAdsView so onDestroy can release it.
 */
package com.prilatec.sdk.adapter.unityads;

import android.graphics.Color;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class AdViewUnityAdsAdapter extends AdViewBidmad {
    /**
     * Set by loadAd once the SDK is ready and read by onDestroy; it stays null until then.
     */
    private BannerView UnityAdsView = null;

    public AdViewUnityAdsAdapter(AdViewModule adView, AdEntry adInfo, ARPMEntry mARpmInfo) {
        super(adView, adInfo, mARpmInfo);
    }

    @Override
    public void loadAd() {
        try {
            // Both initialize and BannerView use mActivity, so a null activity throws into the
            // catch below and ends the load as TYPE_FAIL.
            LogUtil.write_Log(UnityAdsAdapter.TAG, "mActivity == null : " + (mActivity == null));
            LogUtil.write_Log(UnityAdsAdapter.TAG, "UnityAds.isInitialized() : " + UnityAds.isInitialized());
            // Loads at once when the SDK is ready; otherwise onInitializationComplete runs this again
            // to load the banner, and a failed initialization ends the load as TYPE_FAIL.
            if(!UnityAds.isInitialized()) {
                // The ad code is passed as the Unity game id and the application context is used
                // here, while the banner below is built with the activity.
                UnityAds.initialize(mActivity.getApplicationContext(), adEntry.getAdcode(), new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onInitializationComplete");
                        // This calls the adapter's loadAd, which now finds the SDK initialized and
                        // builds the banner.
                        loadAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        LogUtil.write_Log(UnityAdsAdapter.TAG, "onInitializationFailed");
                        new BMAdError(300).printMsg();
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });
            }
            else {
                UnityBannerSize size;
                // Only the exact string "300x250" gives a medium rectangle; any other value, for
                // example "320x100", falls back to 320x50, and a null size throws into the catch.
                if(adEntry.getbSize().equals("300x250")){
                    size = new UnityBannerSize(300,250);
                }
                else {
                    size = new UnityBannerSize(320,50);
                }

                // The banner placement id comes from getPubid, not from the ad code used as game
                // id.
                UnityAdsView = new BannerView(mActivity, adEntry.getPubid(), size);
                // The listener is set before load so the load result is not missed.
                UnityAdsView.setListener(unityAdsListener);
                UnityAdsView.load();
            }
        } catch (Exception e) {
            new BMAdError(300).printMsg();
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }


    /**
     * Each callback reports against this adapter's adEntry, whatever banner fired it.
     */
    private BannerView.IListener unityAdsListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            super.onBannerLoaded(bannerAdView);
            LogUtil.write_Log(UnityAdsAdapter.TAG, "banner AD loaded. getWidth = " + bannerAdView.getSize());

            // The module wraps the banner for centering before it is added, and the background is
            // cleared so only the banner shows.
            mAdview.addView(mAdview.setPlaceCenter(bannerAdView,adEntry));
            mAdview.setBackgroundColor(Color.TRANSPARENT);
            mAdview.loadSuccess(adEntry);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            super.onBannerFailedToLoad(bannerAdView, errorInfo);
            LogUtil.write_Log(UnityAdsAdapter.TAG, "onBannerFailedToLoad : " + errorInfo.errorMessage + errorInfo.errorCode);
            new BMAdError(301).printMsg(UnityAdsAdapter.TAG,errorInfo.errorMessage + "/" + errorInfo.errorCode);

            // Only BannerErrorCode.NO_FILL counts as no-fill; every other error code is reported
            // as TYPE_FAIL.
            if (BannerErrorCode.NO_FILL.equals(errorInfo.errorCode)){
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),adEntry);
            }
            else{
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
            super.onBannerClick(bannerAdView);
            LogUtil.write_Log(UnityAdsAdapter.TAG, "onBannerClicked.");
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            super.onBannerLeftApplication(bannerAdView);
            // Leaving the application is only logged; the module is not told.
            LogUtil.write_Log(UnityAdsAdapter.TAG, "onBannerLeftApplication.");
        }
    };

    @Override
    public void onDestroy() {
        LogUtil.write_Log(UnityAdsAdapter.TAG, "onDestroy");
        // onDestroy before any banner was built does nothing.
        if (UnityAdsView != null) {
            UnityAdsView.destroy();
        }
    }
}
