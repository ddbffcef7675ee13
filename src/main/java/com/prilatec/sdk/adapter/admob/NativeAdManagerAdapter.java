/*
 * Loads a Google Ad Manager native ad and binds its assets into views supplied by the
 * NativeAdModule. loadAd initializes MobileAds, and the completion callback runs loadAdManager.
 * That method destroys any previous ad, wraps the module's inner container in a new NativeAdView,
 * builds an AdLoader, applies global request settings and starts the request. When an ad arrives,
 * the loaded listener registers the title, body, call-to-action, icon and optional media view,
 * fills them from the ad and reports success. Load failures and clicks go to the module through
 * the AdListener. onDestroy nulls the loader and destroys the bound ad, and an ad that arrives
 * afterwards is destroyed without being bound.
 */
package com.prilatec.sdk.adapter.admob;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.NativeAdBidmad;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;
import java.util.List;

/**
 * @file NativeAdManagerAdapter.java
 * @brief 구글 네이티브광고 어댑터
 */
public class NativeAdManagerAdapter extends NativeAdBidmad {

    /**
     * The ad currently bound to the view. It is destroyed before a new load replaces it and in
     * onDestroy, which releases the resources the ad holds.
     */
    private NativeAd loadedNativeAd;
    /**
     * Also read inside the loaded callback to reject results that arrive while still loading, or
     * after onDestroy dropped it.
     */
    private AdLoader adLoader;

    /**
     * Passes the module and the views to the base class; the bind step later reads them back
     * through mNativeAd getters and the base fields mAdCallToAction, mIconImage and mCustomView.
     */
    public NativeAdManagerAdapter(NativeAdModule mNativeAd, AdEntry adEntry, ViewGroup mNativeAdContainer,
                         ImageView mIconImage, TextView mTitle, TextView mText,
                         ImageView mMainImg, Button mAdCallToAction, ARPMEntry adv_Info) {
        super(mNativeAd,adEntry, mNativeAdContainer, mIconImage, mTitle, mText,
                mMainImg, mAdCallToAction, adv_Info);
    }

    /**
     * 네이티브광고 객체를 생성한 후 네이티브광고 객체에 리스너를 설정해준다.
     * 실제 단말에 네이티브 광고를 호출
     *
     */
    @Override
    public void loadAd() {
        // Only exceptions thrown while starting initialization are handled here, and they are
        // reported as TYPE_FAIL.
        try {
            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"Adcode : " +  mAdEntry.getAdcode());
            MobileAds.initialize(mNativeAd.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // The loader is built and the request sent only after MobileAds reports
                    // initialization complete.
                    loadAdManager();
                }
            });
        } catch (Exception e) {
            new BMAdError(102).printMsg(AdMobAdapter.AD_MANAGER_TAG,e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadAdManager(){
        // Releases the ad from a previous load before a new request, so two ads are not kept alive
        // at once.
        if(null!= loadedNativeAd) loadedNativeAd.destroy();
        loadedNativeAd = null;

        // A fresh NativeAdView is created and added to the container on every call; it fills the
        // container's width and wraps its height.
        NativeAdView adView = new NativeAdView(mContext);
        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        adView.setId(NativeAdView.generateViewId());
        mNativeAd.getNativeAdContainer().addView(adView);

        // A view can have only one parent, and addView throws IllegalStateException for an
        // attached child, so the inner container is detached first.
        ViewGroup parent = (ViewGroup) mNativeAd.getNativeAdInnerContainer().getParent();
        if(null != parent) parent.removeView(mNativeAd.getNativeAdInnerContainer());
        adView.addView(mNativeAd.getNativeAdInnerContainer());

        // The listener below captures adView from this call, so an ad is bound to the view created
        // for its own request.
        adLoader = new AdLoader.Builder(mNativeAd.getContext(), mAdEntry.getAdcode())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // An ad arriving after onDestroy is released, not bound.
                        if (adLoader == null) {
                            if (nativeAd != null) nativeAd.destroy();
                            return;
                        }
                        // A null ad, or a callback while the loader still reports isLoading, is
                        // rejected. It is reported with AD_MANAGER_TAG as the failure type rather
                        // than a LOGTYPE name.
                        if (null == nativeAd || adLoader.isLoading()) {
                            new BMAdError(301).printMsg(null,"isLoading");
                            mNativeAd.loadFailed(AdMobAdapter.AD_MANAGER_TAG);
                            return;
                        }
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native AD loaded.");
                        // Stored before binding so a later load or onDestroy can destroy it.
                        loadedNativeAd = nativeAd;
                        VideoController vc = loadedNativeAd.getMediaContent().getVideoController();

                        // Video lifecycle callbacks are attached only for video content;
                        // onVideoEnd only defers to the default behaviour.
                        if (vc.hasVideoContent()) {
                            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native Video AD loaded.");
                            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                        }else{
                            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native Video AD Not loaded.");
                        }

                        // When a custom view is set, it is swapped for a MediaView with the same
                        // layout params at the same index, which keeps its position. mCustomView
                        // must already have a parent, because its parent is read without a null
                        // check.
                        if (mCustomView != null) {
                            MediaView mediaView = new MediaView(mNativeAd.getContext());
                            mediaView.setLayoutParams(mCustomView.getLayoutParams());

                            final ViewGroup parent = (ViewGroup) mCustomView.getParent();
                            final int index = parent.indexOfChild(mCustomView);

                            parent.removeView(mCustomView);
                            parent.addView(mediaView, index);

                            adView.setMediaView(mediaView);
                        }

                        // Each asset is registered and filled only when the module provides a view
                        // for it; missing views are skipped.
                        if (mNativeAd.getTitleText() != null) {
                            adView.setHeadlineView(mNativeAd.getTitleText());
                            final String headline = nativeAd.getHeadline();
                            ((TextView) adView.getHeadlineView()).setText(headline);
                        }

                        if (mNativeAd.getBodyText() != null) {
                            adView.setBodyView(mNativeAd.getBodyText());
                            final String body = nativeAd.getBody();
                            ((TextView) adView.getBodyView()).setText(body);
                        }

                        if (mNativeAd.getAdCallToAction() != null) {
                            adView.setCallToActionView(mNativeAd.getAdCallToAction());
                            // A missing call-to-action makes the button INVISIBLE, so it keeps its
                            // space. Otherwise the button is made visible and given the ad's text.
                            if (nativeAd.getCallToAction() == null) {
                                adView.getCallToActionView().setVisibility(View.INVISIBLE);
                            } else {
                                mAdCallToAction.setVisibility(View.VISIBLE);
                                final String callToAction = nativeAd.getCallToAction();
                                ((Button) adView.getCallToActionView()).setText(callToAction);
                            }
                        }

                        if (mNativeAd.getIconImage() != null) {
                            adView.setIconView(mNativeAd.getIconImage());
                            NativeAd.Image icon = nativeAd.getIcon();

                            // A missing icon hides the view with GONE, so it takes no space;
                            // otherwise the icon's drawable is shown.
                            if (icon == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                mIconImage.setImageDrawable(icon.getDrawable());
                                adView.getIconView().setVisibility(View.VISIBLE);
                            }
                        }

                        // Called after all asset views are registered, so the ad is attached to a
                        // view that already knows its assets.
                        adView.setNativeAd(nativeAd);
                        //remove test text
                        final TextView textBody = (TextView) adView.getBodyView();
                        final String strTest = "description";
                        // Clears a body whose trimmed text is exactly "description". For example,
                        // "  description " is cleared, while "description text" is kept.
                        if(textBody != null && strTest.equals(textBody.getText().toString().trim())){
                            LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"remove test text");
                            textBody.setText("");
                        }
                        // Success is reported only after every asset has been bound.
                        mNativeAd.loadSuccess();
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native AD onAdOpened()");
                    }
                    @Override
                    public void onAdClicked() {
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native AD onAdClicked() - AdListener ");
                        // Clicks are forwarded to the module with the Ad Manager tag.
                        mNativeAd.onClicked(AdMobAdapter.AD_MANAGER_TAG);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        final int err = loadAdError.getCode();
                        LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG,"native AD onAdFailedToLoad : " + err);
                        new BMAdError(301).printMsg(AdMobAdapter.AD_MANAGER_TAG,loadAdError.getMessage());
                        // ERROR_CODE_NO_FILL becomes TYPE_NOFILL; every other code becomes
                        // TYPE_FAIL.
                        if(AdRequest.ERROR_CODE_NO_FILL==err) {
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        }else {
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        // The global configuration is applied after the loader is built but before loadAd, so this
        // request already uses it.
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        if(!Common.getGgTestDeviceid().isEmpty()){
            List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
        }
        if(AdOption.getInstance().isChildDirected()) configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        MobileAds.setRequestConfiguration(configuration);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Starts the asynchronous request; its result arrives in the listeners above.
        adLoader.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // The base class cleanup runs first, then this adapter releases its own objects.
        super.onDestroy();
        if (null != adLoader) {
            // Clearing the loader makes any callback that arrives later take the
            // destroy-and-return path instead of binding.
            adLoader = null;
        }
        // Destroys the bound ad and clears the reference so it is not destroyed again.
        if(null!= loadedNativeAd) loadedNativeAd.destroy();
        loadedNativeAd = null;
    }
}
