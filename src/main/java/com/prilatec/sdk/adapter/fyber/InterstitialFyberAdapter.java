/*
 * Loads and shows a full-screen interstitial through the Inneractive SDK for an
 * InterstitialModule. loadAd applies the child flag and reinitializes InneractiveAdManager when
 * its app id differs from the entry's adcode. It then replaces mInterstitialSpot with a fresh spot
 * holding an InneractiveFullscreenUnitController and requests an ad under the pubid. The request
 * listener reports success by setting nSuccesCode and calling the module's loadAd, or reports
 * failure with a no-fill or fail type. showAd attaches the shared events listener and shows the
 * unit on the module's current Activity, and its callbacks report impression, dismissal and
 * display errors.
 */
package com.prilatec.sdk.adapter.fyber;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class InterstitialFyberAdapter extends InterstitialBidmad {
    /**
     * Current interstitial spot, replaced on each loadAd and nulled by onDestroy; showAd depends
     * on it being set.
     */
    private InneractiveAdSpot mInterstitialSpot;
    /**
     * Reset to false before each request and set true when the request succeeds.
     */
    private boolean mInterstitialAdLoaded = false;

    public InterstitialFyberAdapter(InterstitialModule interstitialModule, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(interstitialModule, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {
        try {
            // As in the banner path, the child flag is only set here and never cleared.
            if( AdOption.getInstance().isChildDirected() ) {
                InneractiveAdManager.currentAudienceIsAChild();
            }

            LogUtil.write_Log( FyberAdapter.TAG, "currentAudienceIsChild status : " + InneractiveAdManager.isCurrentUserAChild() );

            // Initialization is skipped only when the SDK already runs under this entry's adcode;
            // otherwise any running instance is destroyed and the SDK is started with the new app
            // id.
            if( !InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals( adEntry.getAdcode() ) ) {
                if( InneractiveAdManager.wasInitialized() ) {
                    InneractiveAdManager.destroy();
                }

                // The callback only logs; the ad request below is sent without waiting for
                // initialization to finish.
                InneractiveAdManager.initialize(mInterstitial.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized( FyberInitStatus fyberInitStatus) {
                        LogUtil.write_Log( FyberAdapter.TAG, "Initialise status: "+ fyberInitStatus.toString());
                    }
                });
            }

            // The old spot is destroyed and nulled first, so a failure while creating the new one
            // leaves no stale spot behind.
            if( mInterstitialSpot != null ) {
                mInterstitialSpot.destroy();
                mInterstitialSpot = null;
            }

            mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
            InneractiveAdRequest request = new InneractiveAdRequest(adEntry.getPubid());
            mInterstitialSpot.addUnitController(controller);

            // The flag is cleared before the listener is installed and the request sent, so it
            // only turns true for this request's success.
            mInterstitialAdLoaded = false;
            mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log( FyberAdapter.TAG, "Interstitial loaded successfully!");
                    mInterstitialAdLoaded = true;
                    // Success is handed back by setting the module's nSuccesCode to TAG and then
                    // calling the module's loadAd.
                    mInterstitial.nSuccesCode = FyberAdapter.TAG;
                    mInterstitial.loadAd();
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    LogUtil.write_Log( FyberAdapter.TAG, "Failed loading interstitial! with error: " + inneractiveErrorCode);

                    new BMAdError(301).printMsg(FyberAdapter.TAG, String.valueOf(inneractiveErrorCode));

                    // Only NO_FILL maps to TYPE_NOFILL; any other code, including null, is
                    // reported as TYPE_FAIL.
                    if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }
            });
            mInterstitialSpot.requestAd(request);
        } catch( Exception e ) {
            // Any exception during setup or request is logged as error 300 and reported as a
            // TYPE_FAIL load failure.
            new BMAdError(300).printMsg(FyberAdapter.TAG, e.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    @Override
    public void showAd() {
        // With no spot, whether never loaded or after onDestroy, showAd does nothing and no
        // callback reaches the module.
        if( mInterstitialSpot != null ) {
            // The cast matches the single full-screen controller added in loadAd; the events
            // listener is set before show so display callbacks are delivered to it.
            InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) mInterstitialSpot.getSelectedUnitController();
            fullscreenUnitController.setEventsListener( listener );
            fullscreenUnitController.show(mInterstitial.getCurrentActivity());
        }
    }

    @Override
    public boolean isLoaded() {
        // The answer comes from the module's isLoaded; mInterstitialAdLoaded is not consulted.
        return mInterstitial.isLoaded();
    }

    @Override
    public void onDestroy() {
        if( mInterstitialSpot != null ) {
            mInterstitialSpot.destroy();
            mInterstitialSpot = null;
        }
    }

    /**
     * One events listener is shared by every show and forwards display events to the module.
     */
    InneractiveFullscreenAdEventsListener listener = new InneractiveFullscreenAdEventsListener() {
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdImpression");
            // An impression is reported to the module as showAd.
            mInterstitial.showAd();
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdDismissed");
            // Dismissal is reported to the module as loadClose.
            mInterstitial.loadClose();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdClicked");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdEnteredErrorState");
            try {
                // A null display error falls back to the message of BMAdError code 140.
                String msg = adDisplayError != null ? adDisplayError.getMessage() : new BMAdError(140).getMsg();
                mInterstitial.showFailed(msg);
            }catch (NoSuchMethodError e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
            LogUtil.write_Log( FyberAdapter.TAG, "onAdWillCloseInternalBrowser");
        }

    };
}
