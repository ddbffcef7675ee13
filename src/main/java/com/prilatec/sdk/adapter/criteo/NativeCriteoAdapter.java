/*
 * Loads a Criteo native ad and shows it in the views the publisher supplied. loadAd needs a
 * current Activity, initializes the SDK with one native unit, and builds a CriteoNativeLoader from
 * a listener and a renderer. On receipt, the SDK builds the rendered view around a new
 * FrameLayout. That FrameLayout also takes the module's inner container and is added to the ad
 * container. The renderer fills title, body and call-to-action text. It replaces the custom view
 * and icon image with CriteoMediaViews at the same index in their parents. Failures and setup
 * exceptions go to loadFailed.
 */
package com.prilatec.sdk.adapter.criteo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeAdBidmad;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.advancednative.CriteoMediaView;
import com.criteo.publisher.advancednative.CriteoNativeAd;
import com.criteo.publisher.advancednative.CriteoNativeAdListener;
import com.criteo.publisher.advancednative.CriteoNativeLoader;
import com.criteo.publisher.advancednative.CriteoNativeRenderer;
import com.criteo.publisher.advancednative.RendererHelper;
import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.NativeAdUnit;

import java.util.ArrayList;
import java.util.List;

public class NativeCriteoAdapter extends NativeAdBidmad {
    public NativeCriteoAdapter(
            NativeAdModule nativeAdModule,
            AdEntry adEntry,
            ViewGroup layout,
            ImageView iconImage,
            TextView titleText,
            TextView bodyText,
            ImageView customView,
            Button adCallToAction,
            ARPMEntry arpmEntry) {
        super(nativeAdModule, adEntry, layout, iconImage, titleText, bodyText, customView, adCallToAction, arpmEntry);
    }

    public void loadAd() {
        try {
            // The Activity comes from the module rather than a field; a null value throws into the
            // catch so it is reported as a failure.
            Activity activity = mNativeAd.getCurrentActivity();
            if (activity == null) {
                throw new Exception("Criteo SDK requires an Activity context to load");
            }
            // The entry's pubid becomes the native ad unit id.
            NativeAdUnit nativeAdUnit = new NativeAdUnit(mAdEntry.getPubid());
            List<AdUnit> adUnits = new ArrayList<>();
            adUnits.add(nativeAdUnit);
            // The SDK is initialized on every loadAd call, with the entry's ad code as the Criteo
            // publisher id.
            new Criteo.Builder(activity.getApplication(), mAdEntry.getAdcode()).adUnits(adUnits).debugLogsEnabled(true).init();
            CriteoNativeAdListener criteoNativeAdListener = new CriteoNativeAdListener() {
                @Override
                public void onAdReceived(CriteoNativeAd criteoNativeAd) {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdReceived");
                    // This fresh FrameLayout is the parent handed to the renderer, whose
                    // createNativeView returns the parent itself instead of inflating a layout.
                    FrameLayout view = new FrameLayout(mContext);

                    View nativeNaView = criteoNativeAd.createNativeRenderedView(mContext, view);

                    // The module's inner container, which holds the publisher's views, goes into
                    // the FrameLayout. The rendered view then goes into the outer ad container.
                    view.addView(mNativeAd.getNativeAdInnerContainer());
                    mNativeAd.getNativeAdContainer().addView(nativeNaView);

                    // Success is reported only after the rendered view is attached.
                    mNativeAd.loadSuccess();
                }

                @Override
                public void onAdFailedToReceive(CriteoErrorCode criteoErrorCode) {
                    // Unlike the banner and interstitial adapters, this logs the raw error code
                    // before mapping it to a message.
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdFailedToReceive : "+criteoErrorCode);
                    String msg = "";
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
                    new BMAdError(301).printMsg(CriteoAdapter.TAG, msg);
                    // Only no-fill maps to TYPE_NOFILL; every other code, including unlisted ones
                    // that leave msg empty, maps to TYPE_FAIL.
                    if (CriteoErrorCode.ERROR_CODE_NO_FILL == criteoErrorCode){
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }

                @Override
                public void onAdImpression() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdImpression");
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdClicked");
                    // Clicks are forwarded with TAG, while impressions, leaving the application
                    // and closing are only logged.
                    mNativeAd.onClicked(CriteoAdapter.TAG);
                }

                @Override
                public void onAdLeftApplication() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    LogUtil.write_Log(CriteoAdapter.TAG, "onAdClosed");
                }
            };

            CriteoNativeRenderer criteoNativeRenderer = new CriteoNativeRenderer() {
                @Override
                public View createNativeView(Context context, ViewGroup parent) {
                    LogUtil.write_Log(CriteoAdapter.TAG, "createNativeView");
                    // Returning parent means no new layout is built; the publisher's existing
                    // views are filled in renderNativeView.
                    return parent;
                }

                @Override
                public void renderNativeView(RendererHelper helper, View nativeView, CriteoNativeAd criteoNativeAd) {
                    LogUtil.write_Log(CriteoAdapter.TAG, "renderNativeView");

                    // mCustomView must already sit in a parent. Example: if it is child 2, it is
                    // removed and the media view is inserted at index 2, which keeps the layout
                    // order.
                    if(mCustomView!=null) {
                        LogUtil.write_Log(CriteoAdapter.TAG, "set MediaView");
                        // A custom view has to be swapped for a CriteoMediaView
                        CriteoMediaView mediaView = new CriteoMediaView(mContext);
                        ViewGroup parent = (ViewGroup) mCustomView.getParent();
                        int nIndex = parent.indexOfChild(mCustomView);
                        parent.removeView(mCustomView);
                        parent.addView(mediaView, nIndex);
                        helper.setMediaInView(criteoNativeAd.getProductMedia(), mediaView); // set MediaView
                    }

                    // Each text is set only when the module reports a matching view; the title
                    // comes from the ad's title.
                    if (mNativeAd.getTitleText() != null) {
                        LogUtil.write_Log(CriteoAdapter.TAG, "set TitleTextView : "+criteoNativeAd.getTitle());
                        mTitleText.setText(criteoNativeAd.getTitle());
                    }

                    if (mNativeAd.getBodyText() != null) {
                        // The body text uses the advertiser description, not a separate body
                        // field.
                        LogUtil.write_Log(CriteoAdapter.TAG, "set BodyTextView : "+criteoNativeAd.getAdvertiserDescription());
                        mBodyText.setText(criteoNativeAd.getAdvertiserDescription());
                    }

                    if (mNativeAd.getAdCallToAction() != null) {
                        LogUtil.write_Log(CriteoAdapter.TAG, "set CallToAction");
                        // The button label is set from the ad's call-to-action text.
                        mAdCallToAction.setText(criteoNativeAd.getCallToAction());
                    }

                    if (mNativeAd.getIconImage() != null) {
                        LogUtil.write_Log(CriteoAdapter.TAG, "set IconView : "+criteoNativeAd.getAdvertiserLogoMedia().getImageUrl().toString());
                        // The icon swap is wrapped in a try, so a failed replacement is only
                        // printed and the text already set stays in place.
                        try{
                            // The icon view has to be swapped for a CriteoMediaView
                            CriteoMediaView mediaView = new CriteoMediaView(mContext);
                            ViewGroup parent = (ViewGroup) mIconImage.getParent();
                            int nIndex = parent.indexOfChild(mIconImage);
                            parent.removeView(mIconImage);
                            parent.addView(mediaView, nIndex);
                            // The advertiser logo media is loaded into the new media view that
                            // replaced the icon image.
                            helper.setMediaInView(criteoNativeAd.getAdvertiserLogoMedia(), mediaView); // set MediaView
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            };

            // The loader ties the unit, listener and renderer together, and loadAd starts the
            // request.
            CriteoNativeLoader criteoNativeLoader = new CriteoNativeLoader(nativeAdUnit,
                    criteoNativeAdListener,
                    criteoNativeRenderer);

            criteoNativeLoader.loadAd();

        }
        catch (Exception e) {
            // Setup exceptions are logged, reported with error code 300, and passed on as
            // TYPE_FAIL.
            LogUtil.write_Log(CriteoAdapter.TAG, "Exception loadNativeAd : " + e.getMessage());
            new BMAdError(300).printMsg(CriteoAdapter.TAG, e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    public void onDestroy() {
        // Only the base cleanup runs, since the loader and views are local to loadAd and no Criteo
        // object is kept in a field.
        super.onDestroy();
    }
}
