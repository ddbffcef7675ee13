/*
 * Loads one native ad through the Google Mobile Ads SDK and binds it into the caller-supplied
 * views held by the NativeAdModule. loadAd starts SDK initialization, and its completion callback
 * runs loadAdMob, which wraps the module's inner container in a fresh NativeAdView, applies the
 * request configuration and fires an AdLoader request. The loaded-ad listener maps the ad's
 * headline, body, call-to-action, icon and media into whichever of those views exist, then reports
 * success to the module. The AdListener reports clicks and load failures. adLoader and
 * loadedNativeAd are shared between these callbacks and onDestroy, which clears both so that a
 * late result is discarded.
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
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Arrays;
import java.util.List;

public class NativeAdMobAdapter extends NativeAdBidmad {

    /**
     * Log tag for this adapter: the entry's ad type when it is non-empty, otherwise
     * AdMobAdapter.ADMOB_TAG.
     */
    private String AD_TAG;    //소재지면 ID
    /**
     * Non-null from the moment loadAdMob builds a request until onDestroy; the loaded listener
     * reads null as meaning the adapter was destroyed.
     */
    private AdLoader adLoader = null;

    /**
     * The ad currently bound to the view; it is destroyed before each new load and on onDestroy so
     * the SDK can release it.
     */
    private NativeAd loadedNativeAd = null;

    public NativeAdMobAdapter(NativeAdModule nativeAd, AdEntry adEntry, ViewGroup nativeAdContainer, ImageView iconImage, TextView titleText, TextView bodyText, ImageView mainImage, Button adCallToAction, ARPMEntry mArpmEntry) {
        super(nativeAd, adEntry, nativeAdContainer, iconImage, titleText, bodyText, mainImage, adCallToAction, mArpmEntry);
        try {
            // An empty ad type falls back to the default tag, and any exception here, such as a
            // null ad type, falls back to the same default in the catch.
            AD_TAG = adEntry.getAdtype().isEmpty() ? AdMobAdapter.ADMOB_TAG : adEntry.getAdtype();
        } catch(Exception e){
            e.printStackTrace();
            AD_TAG = AdMobAdapter.ADMOB_TAG;
        }
    }

    @Override
    public void loadAd() {
        try {
            // Nothing is requested directly here; loadAdMob runs only from the SDK's
            // initialization-complete callback.
            MobileAds.initialize(mNativeAd.getContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadAdMob();
                }
            });

        } catch (Exception e) {
            // Reached only when initialize itself throws; the module is then told the load failed
            // with the generic fail type.
            LogUtil.write_Log(AD_TAG, "Exception loadNativeAd : " + e.getMessage());
            new BMAdError(300).printMsg(AD_TAG, e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    private void loadAdMob() {
        // Each load starts by destroying any previously bound ad, so a reload does not keep the
        // old one alive.
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        loadedNativeAd = null;

        // A new NativeAdView is created for every load and appended to the outer container; every
        // asset view below is registered on it.
        final NativeAdView adView = new NativeAdView(mContext);

        // Fills the container's width and wraps the height of its content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);
        adView.setId(NativeAdView.generateViewId());
        mNativeAd.getNativeAdContainer().addView(adView);

        // detach the inner container from its previous parent before adding it to the ad view
        ViewGroup group = (ViewGroup) mNativeAd.getNativeAdInnerContainer().getParent();
        // A View can have only one parent. On a reload the inner container is still inside the
        // previous NativeAdView, and without this removal the addView below would throw
        // IllegalStateException.
        if (group != null) {
            group.removeView(mNativeAd.getNativeAdInnerContainer());
        }

        adView.addView(mNativeAd.getNativeAdInnerContainer());

        // Muting is global to the SDK, and this code only ever switches it on.
        if (AdOption.getInstance().isUseMute()) {
            MobileAds.setAppMuted(true);
        }

        LogUtil.write_Log(AD_TAG, "Adcode :" + mAdEntry.getAdcode());

        // The entry's ad code is the ad unit. The listeners below run when the request finishes.
        adLoader = new AdLoader.Builder(mNativeAd.getContext(), mAdEntry.getAdcode())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        // An ad arriving after onDestroy is released, not bound.
                        if (adLoader == null) {
                            if (nativeAd != null) nativeAd.destroy();
                            return;
                        }
                        // A null ad, or a loader that still reports a load in progress, goes to
                        // the failure branch instead of being bound.
                        if( nativeAd != null && !adLoader.isLoading() ) {
                            LogUtil.write_Log(AD_TAG, "native AD loaded.");
                            loadedNativeAd = nativeAd;

                            // Only video ads get a lifecycle callback, which tells the module when
                            // playback ends; other ads just log.
                            VideoController vc = loadedNativeAd.getMediaContent().getVideoController();
                            if (vc.hasVideoContent()) {
                                LogUtil.write_Log(AD_TAG, "native Video AD loaded.");
                                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                                // VideoController will call methods on this object when events occur in the video
                                // lifecycle.
                                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                    @Override
                                    public void onVideoEnd() {
                                        super.onVideoEnd();
                                        LogUtil.write_Log(AD_TAG, "onVideoEnd");
                                        mNativeAd.onEnded();
                                    }
                                });
                            } else {
                                LogUtil.write_Log(AD_TAG, "native Video AD Not loaded.");
                            }

                            // When set, mCustomView is a placeholder. It is swapped for a
                            // MediaView with the same layout params at the same child index, so
                            // the media renders where the placeholder was laid out. For example, a
                            // placeholder at index 2 gives a MediaView inserted at index 2.
                            if(mCustomView != null) {
                                MediaView mediaView = new MediaView(mNativeAd.getContext());
                                mediaView.setLayoutParams(mCustomView.getLayoutParams());

                                ViewGroup vw = (ViewGroup) mCustomView.getParent();
                                int index = vw.indexOfChild(mCustomView);
                                vw.removeView(mCustomView);

                                mediaView.setId(MediaView.generateViewId());

                                vw.addView(mediaView, index);
                                adView.setMediaView(mediaView);
                            }


                            // Each asset is bound only if the caller supplied a view for it. The
                            // view is first registered on the NativeAdView so the SDK treats it as
                            // that asset, and then it is filled from the ad.
                            if(mNativeAd.getTitleText() != null) {
                                adView.setHeadlineView(mNativeAd.getTitleText());
                                String title = nativeAd.getHeadline();
                                ((TextView)adView.getHeadlineView()).setText(title);
                            }

                            if(mNativeAd.getBodyText() != null) {
                                adView.setBodyView(mNativeAd.getBodyText());
                                String description = nativeAd.getBody();
                                ((TextView)adView.getBodyView()).setText(description);
                            }

                            if(mNativeAd.getAdCallToAction() != null) {
                                adView.setCallToActionView(mNativeAd.getAdCallToAction());

                                String cta = nativeAd.getCallToAction();
                                // With no call-to-action string the button is hidden but keeps its
                                // space (INVISIBLE), whereas a missing icon below is collapsed
                                // with GONE.
                                if(cta == null) {
                                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                                } else {
                                    mAdCallToAction.setVisibility(View.VISIBLE);
                                    ((Button)adView.getCallToActionView()).setText(cta);
                                }
                            }

                            if( mNativeAd.getIconImage() != null ) {
                                adView.setIconView(mNativeAd.getIconImage()); // icon

                                NativeAd.Image icon = nativeAd.getIcon();
                                if(icon == null) {
                                    adView.getIconView().setVisibility(View.GONE);
                                } else {
                                    mIconImage.setImageDrawable(icon.getDrawable());
                                    adView.getIconView().setVisibility(View.VISIBLE);
                                }
                            }
                            // setNativeAd is called after all asset views are registered, so the
                            // SDK links the ad to the complete set of views.
                            adView.setNativeAd(nativeAd);

                            TextView admob_description = (TextView)adView.getBodyView();
                            // Body text that is exactly "description" after trimming is blanked.
                            // For example, "  description " becomes empty, while "description
                            // text" is left unchanged.
                            if(admob_description != null && "description".equals(admob_description.getText().toString().trim())) {
                                LogUtil.write_Log(AdMobAdapter.AD_MANAGER_TAG, "remove test text");
                                admob_description.setText("");
                            }

                            // Success is reported only after every available asset has been bound.
                            mNativeAd.loadSuccess();
                        }
                        else{
                            // Logged with error code 301, and the module receives the adapter tag
                            // as the failure type.
                            new BMAdError(301).printMsg(AD_TAG, "isLoading");
                            mNativeAd.loadFailed(AD_TAG);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        LogUtil.write_Log(AD_TAG, "native AD onAdOpened()");
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.write_Log(AD_TAG, "native AD onAdClicked() - AdListener ");
                        // Clicks reach the module through this AdListener, tagged with the
                        // adapter's log tag.
                        mNativeAd.onClicked(AD_TAG);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        int nError = loadAdError.getCode();
                        LogUtil.write_Log(AD_TAG, "native AD onAdFailedToLoad : " + nError);
                        new BMAdError(301).printMsg(AD_TAG, loadAdError.getMessage());
                        // A no-fill code maps to the no-fill log type; every other code maps to
                        // the generic fail type.
                        if( AdRequest.ERROR_CODE_NO_FILL == nError ) {
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        }
                        else {
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    }
                })
                .withNativeAdOptions(
                        new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
                                .build())
                .build();

        //어드민 테스트디바이스 등록
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().build();
        // The test device id is applied only when the string is non-empty. It is wrapped as a
        // one-element list, so exactly one id is registered.
        if(!Common.getGgTestDeviceid().isEmpty()) {
            List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
            configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
        }
        // Child-directed treatment is added to the same configuration when the global option is
        // on, so both settings can apply together.
        if(AdOption.getInstance().isChildDirected()) {
            configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
        }
        // The configuration is global to the SDK and is set before the request below is sent.
        MobileAds.setRequestConfiguration(configuration);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The results arrive asynchronously through the listeners built above.
        adLoader.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling adLoader is the signal checked at the top of the loaded listener.
        if (adLoader != null) {
            adLoader = null;
        }

        if (loadedNativeAd != null) {
            // Releases the bound ad. The field is nulled afterwards, so a second onDestroy does
            // nothing.
            loadedNativeAd.destroy();
        }
        loadedNativeAd = null;
    }
}
