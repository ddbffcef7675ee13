/*
 * Loads a banner through the Inneractive SDK into an AdViewModule and reports the outcome back to
 * it. loadAd checks for an Activity and applies the child-directed flag. It reinitializes
 * InneractiveAdManager when the SDK's app id differs from the entry's adcode, then replaces
 * mBannerSpot with a fresh spot holding an InneractiveAdViewUnitController and requests an ad
 * under the entry's pubid. The shared listener field receives the result: on success it attaches
 * an events listener and binds the ad into the view; on failure it maps the error code to a
 * no-fill or fail log type. onDestroy releases the spot.
 */
package com.prilatec.sdk.adapter.fyber;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewBidmad;
import com.prilatec.sdk.adview.AdViewModule;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

public class AdViewFyberAdapter extends AdViewBidmad {

    /**
     * Current banner spot, replaced on every loadAd and nulled by onDestroy; the request listener
     * compares incoming spots against it to reject results from any other spot.
     */
    private InneractiveAdSpot mBannerSpot;

    public AdViewFyberAdapter(AdViewModule adView, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(adView, adEntry, arpmEntry);
    }

    @Override
    public void loadAd() {
        try {
            // A missing Activity is turned into an exception so it ends in the catch block as a
            // fail report and no request is made.
            if( mAdview.getCurrentActivity() == null ) {
                throw new Exception("Fyber SDK requires an Activity context to load");
            }

            // The child flag is only ever set here, never cleared, so it stays set once any call
            // sees the option on.
            if( AdOption.getInstance().isChildDirected() ) {
                InneractiveAdManager.currentAudienceIsAChild();
            }

            LogUtil.write_Log( FyberAdapter.TAG, "currentAudienceIsChild status : " + InneractiveAdManager.isCurrentUserAChild() );

            // Initialization is skipped only when the SDK already runs under this entry's adcode;
            // a different adcode forces destroy then initialize so the SDK takes the new app id.
            if( !InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals( adEntry.getAdcode() ) ) {
                if( InneractiveAdManager.wasInitialized() ) {
                    InneractiveAdManager.destroy();
                }

                // The callback only logs the status; loadAd does not wait for it and requests the
                // ad right after this call returns.
                InneractiveAdManager.initialize(mAdview.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized( FyberInitStatus fyberInitStatus) {
                        LogUtil.write_Log( FyberAdapter.TAG, "Initialise status: "+ fyberInitStatus.toString());
                    }
                });
            }

            // The previous spot is destroyed before a new one is created, so the adapter holds one
            // live spot at a time.
            if( mBannerSpot != null ) {
                mBannerSpot.destroy();
            }

            mBannerSpot = InneractiveAdSpotManager.get().createSpot();
            InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
            mBannerSpot.addUnitController(controller);

            // The request is keyed by the entry's pubid, while the SDK app id above comes from its
            // adcode.
            InneractiveAdRequest request = new InneractiveAdRequest(adEntry.getPubid());
            mBannerSpot.setRequestListener(listener);
            mBannerSpot.requestAd(request);
        } catch( Exception e ) {
            // Any exception, including the missing-Activity case, is logged as error 300 and
            // reported as a TYPE_FAIL load failure.
            new BMAdError(300).printMsg(FyberAdapter.TAG, e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    /**
     * One listener instance is shared by every spot this adapter creates, which is why it must
     * check which spot a callback belongs to.
     */
    InneractiveAdSpot.RequestListener listener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
            LogUtil.write_Log(FyberAdapter.TAG, "onInneractiveSuccessfulAdRequest");
            // A result for a spot other than mBannerSpot, such as an older request finishing after
            // loadAd replaced the spot or after onDestroy nulled it, is logged as error 301 and
            // reported as a failure instead of being shown.
            if( inneractiveAdSpot != mBannerSpot ) {
                new BMAdError(301).printMsg(FyberAdapter.TAG, "Wrong Banner Spot : Recevied - " + inneractiveAdSpot + ", Actual -" + mBannerSpot);
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);

                return;
            }

            // The cast matches the single InneractiveAdViewUnitController that loadAd added to
            // this spot.
            InneractiveAdViewUnitController adViewUnitController = (InneractiveAdViewUnitController) mBannerSpot.getSelectedUnitController();
            adViewUnitController.setEventsListener(new InneractiveAdViewEventsListenerWithImpressionData() {
                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdImpressionWithImpressionData");
                    mAdview.loadSuccess(adEntry);
                }

                // This overload only logs; success reporting is left to the overload that carries
                // impression data.
                @Override
                public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdImpression");
                }

                @Override
                public void onAdClicked( InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdClicked");
                    // A click is forwarded to the module as loadClicked with the same entry.
                    mAdview.loadClicked(adEntry);
                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdWillCloseInternalBrowser");
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdWillOpenExternalApp");
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdEnteredErrorState");
                }

                @Override
                public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdExpanded");
                }

                @Override
                public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdResized");
                }

                @Override
                public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                    LogUtil.write_Log(FyberAdapter.TAG, "onAdCollapsed");
                }
            });

            // The events listener is attached first, then the ad is bound into mAdview.
            adViewUnitController.bindView(mAdview);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
            LogUtil.write_Log(FyberAdapter.TAG, "onInneractiveFailedAdRequest error : " + inneractiveErrorCode);

            // String.valueOf writes "null" for a missing error code rather than throwing.
            new BMAdError(301).printMsg(FyberAdapter.TAG, String.valueOf(inneractiveErrorCode));

            // Only NO_FILL maps to TYPE_NOFILL; any other code, including null, is reported as
            // TYPE_FAIL.
            if(inneractiveErrorCode == InneractiveErrorCode.NO_FILL ){
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }else{
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Nulling the field after destroy lets a later loadAd skip the destroy step, and any late
        // request callback then fails the spot comparison.
        if( mBannerSpot != null ) {
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
    }
}
