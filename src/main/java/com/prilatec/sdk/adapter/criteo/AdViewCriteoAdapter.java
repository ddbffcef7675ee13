/*
 * Loads a Criteo banner into the host ad view. loadAd picks a banner size from the entry and
 * initializes the Criteo SDK with one banner ad unit. It then creates a banner view whose listener
 * reports results back to mAdview. A received ad adds the centered banner to mAdview and calls
 * loadSuccess. An SDK failure, or any exception during setup, calls loadFailed with a no-fill or
 * fail log type. onDestroy runs the base cleanup and then releases the banner.
 */
package com.prilatec.sdk.adapter.criteo;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerAdListener;
import com.criteo.publisher.CriteoBannerView;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.AdSize;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;

import java.util.ArrayList;
import java.util.List;

public class AdViewCriteoAdapter extends AdViewBidmad {
    /**
     * Created in loadAd. It stays null if loadAd was never called or threw before construction,
     * which is why onDestroy checks it.
     */
    private CriteoBannerView criteoBanner = null;

    public AdViewCriteoAdapter(AdViewModule adViewModule, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adViewModule, adEntry, arpmEntry);
    }

    public void loadAd() {
        try {
            // This check comes first because the SDK init below calls mActivity.getApplication().
            // Throwing sends control to the catch, so the problem is reported through loadFailed
            // instead of escaping the method.
            if(mActivity==null){
                throw(new Exception("Criteo SDK requires an Activity context to load"));
            }
            LogUtil.write_Log(CriteoAdapter.TAG, "Adcode : "+ adEntry.getAdcode());
            AdSize adSize = null;
            // Sizes map as follows: "320x100" gives 320x100, "300x250" gives 300x250, and any
            // other value, for example "728x90", falls back to 320x50.
            if(adEntry.getbSize().equals("320x100")){
                adSize = new AdSize(320, 100);
            } else if(adEntry.getbSize().equals("300x250")){
				adSize = new AdSize(300, 250);
            } else {
                adSize = new AdSize(320, 50);
            }

            // The entry's pubid becomes the ad unit id. The same unit object goes into the SDK
            // init list and into the banner view.
            BannerAdUnit bannerAdUnit = new BannerAdUnit(adEntry.getPubid(), adSize);
            List<AdUnit> adUnits = new ArrayList<>();
            adUnits.add(bannerAdUnit);
            // The SDK is initialized on every loadAd call, with the entry's ad code passed as the
            // Criteo publisher id and debug logs on.
            new Criteo.Builder(
                    mActivity.getApplication(),
                    adEntry.getAdcode())
                    .adUnits(adUnits)
                    .debugLogsEnabled(true)
                    .init();

            criteoBanner = new CriteoBannerView(mContext, bannerAdUnit);
            criteoBanner.setCriteoBannerAdListener(new CriteoBannerAdListener() {
                @Override
                public void onAdReceived(@NonNull CriteoBannerView bannerView) {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdReceived");
                    // The banner is attached only once an ad is received, so mAdview stays empty
                    // until there is a fill.
                    mAdview.addView(mAdview.setPlaceCenter(bannerView, adEntry));
                    mAdview.setBackgroundColor(Color.TRANSPARENT);
                    mAdview.loadSuccess(adEntry);
                }

                @Override
                public void onAdFailedToReceive(@NonNull CriteoErrorCode criteoErrorCode) {
                    String msg = "";
                    // An error code not listed here leaves msg empty, but it is still logged and
                    // reported as a failure below.
                    switch (criteoErrorCode) {
                        case ERROR_CODE_NO_FILL:
                            msg = "No fill ";
                            break;
                        case ERROR_CODE_INTERNAL_ERROR:
                            msg = "Internal error ";
                            break;
                        case ERROR_CODE_NETWORK_ERROR:
                            msg = "Network Error ";
                            break;
                        case ERROR_CODE_INVALID_REQUEST:
                            msg = "Invalid request ";
                            break;
                    }
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdFailedToReceive : "+msg);
                    new BMAdError(301).printMsg(CriteoAdapter.TAG, msg);
                    // Only no-fill maps to TYPE_NOFILL; every other code maps to TYPE_FAIL.
                    if (CriteoErrorCode.ERROR_CODE_NO_FILL == criteoErrorCode){
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdLeftApplication");
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdClicked");
                    // Clicks are forwarded to mAdview, while leaving the application is only
                    // logged.
                    mAdview.loadClicked(adEntry);
                }
            });

            // The request is made after the listener is set, so the result callbacks reach it.
            criteoBanner.loadAd();

        } catch (Exception e) {
            // Setup exceptions use error code 300, while failures reported by the SDK use 301.
            new BMAdError(300).printMsg(CriteoAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        // The base cleanup runs first, and the banner is destroyed only if loadAd created it.
        if(criteoBanner!=null) criteoBanner.destroy();
    }
}
