/*
 * Loads a Pangle native ad and binds its assets into views the publisher supplied. loadAd
 * initializes the Pangle SDK with the ad code as the app id and the stored GDPR consent. Only on
 * successful init does loadPangleAd request an ad for the entry's pubid. When the ad arrives, its
 * title, description, button text and icon fill the matching views, and the custom image view is
 * swapped for the ad's media view. The layout is registered with Pangle together with lists of
 * clickable and asset views. Finally, the module's inner container is moved into the layout and
 * success is reported. Clicks are passed on to the module under the Pangle TAG.
 */
package com.prilatec.sdk.adapter.pangle;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeAdBidmad;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGVideoAdListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGVideoMediaView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * loadPangleAd works through the inherited view fields; each optional view that is null is simply
 * skipped, while mLayout is used without a check.
 */
public class NativePangleAdapter extends NativeAdBidmad {

    /**
     * NativePangleAdapter use Pangle Ad object
     */
    private PAGNativeAd mNativePangle;

    /**
     * Initialize Ad objects after Advisor information is received
     * @param nativeAdInterface the native ad interface
     * @param adEntry data of advertising.
     * @param layout define Ad View
     * @param imageViewIcon define Ad Icon Image View
     * @param titleTextView define Ad Title Text View
     * @param bodyTextView define Ad description Text View
     * @param imageViewCustom define Ad image extension
     * @param adCallToAction define Ad calltoaction
     * @param arpmEntry arpmEntry
     */
    public NativePangleAdapter(NativeAdModule nativeAdInterface, AdEntry adEntry, ViewGroup layout,
                               ImageView imageViewIcon, TextView titleTextView, TextView bodyTextView,
                               ImageView imageViewCustom, Button adCallToAction, ARPMEntry arpmEntry) {
        super(nativeAdInterface, adEntry, layout, imageViewIcon, titleTextView, bodyTextView, imageViewCustom, adCallToAction, arpmEntry);
    }

    /**
     * The method to requests the advertisement
     */
    @Override
    public void loadAd() {
        try {

            PAGConfig.Builder builder = new PAGConfig.Builder();
            // The entry's ad code serves as the Pangle app id, with multi-process support turned
            // off.
            builder.appId(mAdEntry.getAdcode()).supportMultiProcess(false);

            Consent bidmadCMP = new Consent(mContext);
            // The GDPR flag is set only when consent has been obtained, as 1 for YES and 0 for any
            // other status.
            if (bidmadCMP.isConsentObtain()) {
                if (bidmadCMP.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                    builder.setGDPRConsent(1);
                } else {
                    builder.setGDPRConsent(0);
                }
            }

            // The ad is requested only after a successful init. A failed init is reported as a
            // general failure on the UI thread.
            PAGSdk.init(mNativeAd.getContext(), builder.build() , new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, final String msg) {
                    LogUtil.write_Log(PangleAdapter.TAG, "init Fail : [" + code + "][" + msg + "]");
                    // Failure is reported on the current activity's UI thread, because this
                    // callback may arrive on another thread.
                    mNativeAd.getCurrentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            (new BMAdError(300)).printMsg(PangleAdapter.TAG, msg);
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the config or starting init are logged and reported
            // as a general failure on the caller's thread.
            LogUtil.write_Log(PangleAdapter.TAG, "Exception loadAdview : " + e.getMessage());
            (new BMAdError(300)).printMsg(PangleAdapter.TAG, e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadPangleAd() {

        PAGNativeRequest request = new PAGNativeRequest();
        PAGNativeAd.loadAd(mAdEntry.getPubid(), request, new PAGNativeAdLoadListener() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.write_Log(PangleAdapter.TAG,"onError code : "+  errorCode+" / message : " + errorMsg );
                (new BMAdError(301)).printMsg(PangleAdapter.TAG, errorMsg);
                // Error code 20001 is reported as a no-fill, and every other code as a general
                // failure.
                if(errorCode == 20001) {
                    mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }

            @Override
            public void onAdLoaded(PAGNativeAd nativeAd) {
                LogUtil.write_Log(PangleAdapter.TAG, "onAdLoaded" );
                // The loaded ad is kept in the field, because registerViewForInteraction is called
                // on it below.
                mNativePangle = nativeAd;

                // Views placed in clickableViews trigger clicks, and those in assetsViews are
                // registered as ad assets. The title goes into both lists, the icon into both, the
                // call-to-action and media view only into clickableViews, and the body into
                // neither.
                List<View> assetsViews = new ArrayList<>();
                List<View> clickableViews = new ArrayList<>();
                PAGNativeAdData nativeAdData = nativeAd.getNativeAdData();

                if(mTitleText != null) {
                    mTitleText.setText(nativeAdData.getTitle());
                    assetsViews.add(mTitleText);
                    clickableViews.add(mTitleText);
                }

                if(mBodyText != null) {
                    mBodyText.setText(nativeAdData.getDescription());
                }

                if(mAdCallToAction != null) {
                    // With null or empty button text, the call-to-action keeps its current text
                    // and is left out of the clickable list.
                    if(!TextUtils.isEmpty(nativeAdData.getButtonText())) {
                        mAdCallToAction.setText(nativeAdData.getButtonText());
                        clickableViews.add(mAdCallToAction);
                    }
                }

                PAGImageItem mImageItem = nativeAdData.getIcon();
                // The icon is used only when the view, the image item and its URL are all present;
                // Picasso then loads the image into the view asynchronously.
                if(mIconImage != null && mImageItem != null && mImageItem.getImageUrl() != null) {
                    Picasso.get().load(mImageItem.getImageUrl()).into(mIconImage);
                    assetsViews.add(mIconImage);
                    clickableViews.add(mIconImage);
                }

                if(mCustomView != null) {
                    // The custom image view must already have a parent; its index is recorded so
                    // that the media view can take the same slot.
                    ViewGroup parent = (ViewGroup) mCustomView.getParent();
                    int index = parent.indexOfChild(mCustomView);
                    View mediaView = nativeAdData.getMediaView();
                    // The video listener is attached only when the media view is a
                    // PAGVideoMediaView, and it only logs playback events.
                    if(mediaView != null && mediaView instanceof PAGVideoMediaView) {
                        ((PAGVideoMediaView) mediaView).setVideoAdListener(new PAGVideoAdListener() {
                            @Override
                            public void onVideoAdPlay() {
                                LogUtil.write_Log(PangleAdapter.TAG, "onVideoAdPlay");
                            }

                            @Override
                            public void onVideoAdPaused() {
                                LogUtil.write_Log(PangleAdapter.TAG, "onVideoAdPaused");
                            }

                            @Override
                            public void onVideoAdComplete() {
                                LogUtil.write_Log(PangleAdapter.TAG, "onVideoAdComplete");
                            }

                            @Override
                            public void onVideoError() {
                                LogUtil.write_Log(PangleAdapter.TAG, "onVideoError");
                            }
                        });
                    }
                    // The swap happens only for a media view that is not yet attached anywhere; if
                    // the custom view sits at index 2 of its parent, it is removed and the media
                    // view is inserted at index 2, which keeps the sibling order.
                    if(mediaView != null && mediaView.getParent() == null) {
                        parent.removeView(mCustomView);
                        parent.addView(mediaView, index);
                        clickableViews.add(mediaView);
                    }
                }

                // The whole layout is registered as the ad container, with the two lists built
                // above; the fourth argument is passed as null.
                mNativePangle.registerViewForInteraction(mLayout, clickableViews, assetsViews, null, new PAGNativeAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdShow");
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdClicked");
                        // Only clicks reach the module, tagged with the Pangle TAG; shows and
                        // dismissals are just logged.
                        mNativeAd.onClicked(PangleAdapter.TAG);
                    }

                    @Override
                    public void onAdDismissed() {
                        LogUtil.write_Log(PangleAdapter.TAG, "onAdDismissed");
                    }
                });

                // The inner container is detached from any current parent first, because Android
                // throws when a view that already has a parent is added again.
                ViewGroup parent = (ViewGroup) mNativeAd.getNativeAdInnerContainer().getParent();
                if(parent != null) {
                    parent.removeView(mNativeAd.getNativeAdInnerContainer());
                }
                mLayout.addView(mNativeAd.getNativeAdInnerContainer());
                // Success is reported only after the container is inside the layout and the views
                // are registered.
                mNativeAd.loadSuccess();
            }
        });
    }
}
