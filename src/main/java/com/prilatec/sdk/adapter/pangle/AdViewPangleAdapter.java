/*
 * Loads a Pangle banner into a banner ad view module. loadAd builds a Pangle config from the
 * entry's ad code and the stored GDPR consent, then initializes the Pangle SDK. Only a successful
 * init goes on to loadPangleAd. That method requests a banner for the entry's pubid, keeps the
 * loaded banner in mPangleAdView, centers its view inside the ad view and reports success; load
 * errors are reported as no-fill or failure. onDestroy releases whatever banner was kept, and
 * clicks on the banner are passed on to the module.
 */
package com.prilatec.sdk.adapter.pangle;

import android.graphics.Color;
import android.os.Handler;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class AdViewPangleAdapter extends AdViewBidmad {

    /**
     * Handler control
     */
    private Handler mHandler;
    /**
     * Pangle Ad object
     */
    private PAGBannerAd mPangleAdView = null;

    /**
     * Initialize Ad objects after Advisor information is received
     * @param adViewInterface the ad view module that shows this banner
     * @param adEntry adEntry mAdEntry
     * @param arpmEntry adEntry mArpmEntry
     */
    public AdViewPangleAdapter(AdViewModule adViewInterface, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adViewInterface, adEntry, arpmEntry);
    }

    /**
     * The method to requests the advertisement
     */
    @Override
    public void loadAd() {
        try {
            // The no-argument Handler binds to the Looper of the thread calling loadAd, so the
            // init-failure report below is posted back to that thread; on a thread without a
            // Looper the constructor throws, and the catch reports a general failure.
            mHandler = new Handler();

            PAGConfig.Builder builder = new PAGConfig.Builder();
            // The entry's ad code serves as the Pangle app id, with multi-process support turned
            // off.
            builder.appId(adEntry.getAdcode()).supportMultiProcess(false);

            Consent bidmadCMP = new Consent(mContext);
            // The GDPR flag is set only when consent has been obtained, as 1 for YES and 0 for any
            // other status; otherwise the builder is left without one.
            if (bidmadCMP.isConsentObtain()) {
                if (bidmadCMP.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                    builder.setGDPRConsent(1);
                } else {
                    builder.setGDPRConsent(0);
                }
            }

            // Initialization uses the ad view's context; the ad is requested only from success(),
            // so a failed init never reaches loadPangleAd.
            PAGSdk.init(mAdview.getContext(), builder.build() , new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, final String msg) {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Fail : [" + code + "][" + msg + "]");
                    // Failure is reported through mHandler instead of directly, because this
                    // callback may arrive on a different thread than the one that called loadAd.
                    mHandler.post(new Runnable() {
                        public void run() {
                            (new BMAdError(300)).printMsg(PangleAdapter.TAG, msg);
                            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        }
                    });
                }
            });
        } catch (Exception e) {
            (new BMAdError(300)).printMsg(PangleAdapter.TAG, e.getMessage());
            // Exceptions thrown while building the config or starting init are reported as a
            // general failure synchronously, on the caller's thread.
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * Requests a Pangle banner of the configured size and places it in the ad view once loaded.
     */
    private void loadPangleAd() {
        PAGBannerSize bannerSize;
        // The size defaults to 320x50, and only the exact string "300x250" switches it; for
        // example "728x90" still requests 320x50.
        bannerSize = PAGBannerSize.BANNER_W_320_H_50;
        if ( adEntry.getbSize().equals("300x250") ) {
            bannerSize = PAGBannerSize.BANNER_W_300_H_250;
        }

        PAGBannerRequest request = new PAGBannerRequest(bannerSize);
        PAGBannerAd.loadAd(adEntry.getPubid(), request, new PAGBannerAdLoadListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.write_Log(PangleAdapter.TAG, "onError : " +  adEntry.getPubid() );
                LogUtil.write_Log(PangleAdapter.TAG, "errorMsg : " + errorMsg );

                (new BMAdError(301)).printMsg(PangleAdapter.TAG, errorMsg);
                // Error code 20001 is reported to the module as a no-fill, and every other code as
                // a general failure.
                if(errorCode == 20001) {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }

            @Override
            public void onAdLoaded(PAGBannerAd bannerAd) {
                LogUtil.write_Log(PangleAdapter.TAG, "onAdLoaded." );
                // The banner is kept so that onDestroy can release it later.
                mPangleAdView = bannerAd;
                /// 배너 노출 이벤트 리스너 추가
                mPangleAdView.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdShow." );
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdClicked." );
                        // Only clicks reach the module; shows and dismissals are just logged.
                        mAdview.loadClicked(adEntry);
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdDismissed." );
                    }
                });
                /// 배너 뷰 가져와서 원하는 위치에 추가
                mAdview.setBackgroundColor(Color.WHITE);
                // setPlaceCenter wraps the banner view for this entry, and the result is added to
                // the ad view before loadSuccess is called, so the banner is already attached when
                // success is reported.
                mAdview.addView(mAdview.setPlaceCenter(bannerAd.getBannerView(), adEntry));
                mAdview.loadSuccess(adEntry);
            }
        });
    }

    /**
     * Releases the Pangle banner when the ad view is destroyed
     */
    @Override
    public void onDestroy() {
        // The null check makes onDestroy a no-op when no banner was ever loaded, for example after
        // a failed init or load.
        if(mPangleAdView != null) {
            mPangleAdView.destroy();
        }
    }
}
