/*
 * Shows a Vungle banner in the ad view module mAdview. loadAd resets recvResponse and initializes
 * Vungle with the entry's ad code; on success, bannerLoad picks the banner size and loads the
 * pubid placement into vungleLoadAdCallback. When that load arrives and an ad can play at the
 * chosen size, the banner is created with vunglePlayAdCallback, rendered and added centered to the
 * view. recvResponse is shared by the load and play callbacks so the view gets one result per
 * load, and onDestroy releases the created banner.
 */
package com.prilatec.sdk.adapter.vungle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class AdViewVungleAdapter extends AdViewBidmad {
    /**
     * Guards the play callbacks so that only the first result after each loadAd (a successful
     * onAdLoad, a view or an error) is reported to the ad view.
     */
    private boolean recvResponse = false;

    /**
     * Null until the first load that passes canPlayAd; onDestroy checks for this.
     */
    private VungleBanner vungleAdView;
    /**
     * Set by bannerLoad before the banner load starts, and read by onAdLoad for both the size
     * check and banner creation.
     */
    private BannerAdConfig bannerAdConfig;

    private LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdLoad : " + placementReferenceId);
            // The banner is built only when an ad can be played at the configured size; otherwise
            // the load is reported as failed.
            if (Banners.canPlayAd(adEntry.getPubid(), bannerAdConfig.getAdSize())) {
                // The banner is built from the same config, so its size matches the one canPlayAd
                // was asked about.
                vungleAdView = Banners.getBanner(adEntry.getPubid(), bannerAdConfig, vunglePlayAdCallback);
                vungleAdView.disableLifeCycleManagement(true);

                // The banner is rendered before setPlaceCenter wraps it and it is added, and
                // loadSuccess is sent only once it is in the view.
                vungleAdView.renderAd();
                mAdview.addView(mAdview.setPlaceCenter(vungleAdView, adEntry));
                mAdview.loadSuccess(adEntry);
                // Success is reported once: onAdViewed for this banner does not report it again.
                recvResponse = true;

            } else {
                new BMAdError(301).printMsg(VungleAdapter.TAG, "Banners.canPlayAd false : " + placementReferenceId);
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onError(String placementReferenceId, VungleException e) {
            LogUtil.write_Log(VungleAdapter.TAG, "LoadAdCallback onError : " + placementReferenceId + " / VungleException : " + e.getLocalizedMessage());
            new BMAdError(301).printMsg(VungleAdapter.TAG, e.getLocalizedMessage());
            // The NO_SERVE code is reported as TYPE_NOFILL; any other load error is reported as
            // TYPE_FAIL.
            if (e.getExceptionCode() == VungleException.NO_SERVE) {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * Attached to the banner in onAdLoad; clicks go to loadClicked, errors and views are filtered
     * through recvResponse, and the remaining callbacks only log.
     */
    private PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void creativeId(String creativeId) {
            LogUtil.write_Log(VungleAdapter.TAG, "creativeId : " + creativeId);
        }

        @Override
        public void onAdStart(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdStart : " + placementReferenceId);
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdEnd : " + placementReferenceId + " / complete : " + wasSuccessfulView + " / isCTAClicked : " + wasCallToActionClicked);
        }

        @Override
        public void onAdEnd(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdEnd : " + placementReferenceId);
        }

        @Override
        public void onAdClick(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdClick : " + placementReferenceId);
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onAdRewarded(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdRewarded : " + placementReferenceId);
        }

        @Override
        public void onAdLeftApplication(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdLeftApplication : " + placementReferenceId);
        }

        @Override
        public void onError(String placementReferenceId, VungleException e) {
            LogUtil.write_Log(VungleAdapter.TAG, "PlayAdCallback onError : " + placementReferenceId + " / VungleException : " + e.getLocalizedMessage());
            // An error that comes after a result was already sent, for example after onAdLoad's
            // success, is only logged; either way the flag is set so later errors and views are
            // dropped.
            if (recvResponse == false) {
                new BMAdError(301).printMsg(VungleAdapter.TAG, e.getLocalizedMessage());
                if (e.getExceptionCode() == VungleException.NO_SERVE) {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
            recvResponse = true;
        }

        @Override
        public void onAdViewed(String placementReferenceId) {
            LogUtil.write_Log(VungleAdapter.TAG, "onAdViewed : " + placementReferenceId);
            // Example: if a play error arrives first it is reported as a failure, and a later view
            // is then ignored.
            if (recvResponse == false) {
                mAdview.loadSuccess(adEntry);
            }
            recvResponse = true;
        }
    };

    public AdViewVungleAdapter(AdViewModule adview, AdEntry mAdEntry, ARPMEntry arpmEntry) {
        super(adview, mAdEntry, arpmEntry);
    }


    @Override
    public void loadAd() {
        try {
            // Without an activity, the thrown exception goes to the catch below and becomes a
            // TYPE_FAIL failure with error 300 before any SDK call is made.
            if (mActivity == null) {
                throw new Exception("The Vungle banner must have the application Context of the Activity.");
            }
            // Reset before init so the results of this load are reported even if an earlier load
            // left the flag set.
            recvResponse = false;
            // The activity's application context is passed; the banner load starts only from
            // onSuccess, and an init error ends the attempt as TYPE_FAIL.
            Vungle.init(adEntry.getAdcode(), mActivity.getApplicationContext(), new InitCallback() {

                @Override
                public void onSuccess() {
                    LogUtil.write_Log(VungleAdapter.TAG, "init onSuccess");
                    bannerLoad();
                }

                @Override
                public void onError(VungleException e) {
                    LogUtil.write_Log(VungleAdapter.TAG, "init onError : " + e.getLocalizedMessage());
                    new BMAdError(300).printMsg(VungleAdapter.TAG, e.getLocalizedMessage());
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    LogUtil.write_Log(VungleAdapter.TAG, "init onAutoCacheAdAvailable : " + placementId);
                }
            });


            // Consent is applied right after init is started, without waiting for its callback;
            // with no obtained consent the SDK status is left as it is, otherwise YES opts in and
            // any other GDPR status opts out.
            Consent consent = new Consent(mContext);

            if (consent.isConsentObtain()) {
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                } else {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                }
            }

        } catch (Exception e) {
            new BMAdError(300).printMsg(VungleAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private void bannerLoad() {
        try {
            bannerAdConfig = new BannerAdConfig();
            // Example: a bSize of 300x250 gives VUNGLE_MREC and any other value, such as 320x50,
            // gives BANNER; a null bSize throws here and is reported with error 102.
            if (adEntry.getbSize().equals("300x250")) {
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
            } else {
                bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);
            }
            Banners.loadBanner(adEntry.getPubid(), bannerAdConfig, vungleLoadAdCallback);
        } catch (Exception e) {
            new BMAdError(102).printMsg(VungleAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.write_Log(VungleAdapter.TAG, "onDestroy");
        // Only a banner created by onAdLoad is destroyed; if none was created, nothing happens.
        if (this.vungleAdView != null) {
            this.vungleAdView.destroyAd();
        }
    }
}
