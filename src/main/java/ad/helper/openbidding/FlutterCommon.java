/*
 * Bridges one Flutter engine to the SDK over the method channel com.bidmad.sdk.common/Flutter.
 * initChannel installs a handler that maps each method name to an SDK call and answers through the
 * Result. Most calls use mActivity, so setActivity must be called before Dart sends them.
 * Per-ad-type requests build a channel name from a random UUID, bind a new ad object to it and
 * return that name for Dart to open. SDK callbacks are posted to the UI thread, then sent back
 * over mChannel with invokeMethod.
 */
package ad.helper.openbidding;

import ad.helper.openbidding.adview.FlutterAdView;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerRefinedWidgetController;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerRefinedWidgetFactory;
import ad.helper.openbidding.adview.flutterwidget.FlutterBannerWidgetFactory;
import ad.helper.openbidding.initialize.BidmadInitializeListener;
import ad.helper.openbidding.interstitial.FlutterInterstitial;
import ad.helper.openbidding.nativead.flutterwidget.FlutterNativeAdWidgetFactory;
import ad.helper.openbidding.reward.FlutterReward;

import android.app.Activity;

import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.prilatec.sdk.userinfo.consent.FlutterGoogleGDPRConsent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.UUID;

public class FlutterCommon {
    private String chanNmPrefix = "com.bidmad.sdk/";
    private String defaultChannelNm = "com.bidmad.sdk.common/Flutter";
    /**
     * Per instance (one per engine), so each platform view type is registered at most once in each
     * engine's registry.
     */
    private boolean initBannerWidgetFactory = false;
    private boolean initBannerWidgetFactoryController = false;
    private FlutterNativeAdWidgetFactory nativeAdWidgetFactory = null;

    private FlutterPlugin.FlutterPluginBinding mFlutterBinding;
    private MethodChannel mChannel;
    private Activity mActivity = null;

    public FlutterCommon(FlutterPlugin.FlutterPluginBinding flutterBinding) {
        mFlutterBinding = flutterBinding;
    }

    /**
     * Only the first call creates the channel and its handler. Later calls do nothing, so the
     * handler is never replaced.
     */
    public void initChannel() {
        if(mChannel == null) {
            // Captured so that every per-ad-type channel made below uses the same engine
            // messenger.
            final BinaryMessenger binaryMessenger = mFlutterBinding.getBinaryMessenger();

            mChannel = new MethodChannel(binaryMessenger, defaultChannelNm);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch(call.method) {
                        case "initializeSdk": {
                            // Replies success at once, before initialization finishes; any result
                            // goes only to BidmadCommon's static listener.
                            initializeSdk(call.argument("appKey"));
                            result.success(null);
                            break;
                        }
                        case "initializeSdkWithCallback": {
                            // The outcome arrives later as an "onInitialized" call on this
                            // channel.
                            initializeSdkWithListener(call.argument("appKey"));
                            result.success(null);
                            break;
                        }
                        case "getActivity": {
                            // The codec cannot carry an Activity, so success only says one is set.
                            Activity activity = getActivity();
                            if(activity != null) {
                                result.success(true);
                            } else {
                                result.error("s1", "s2", "");
                            }
                            break;
                        }
                        case "setDebugging": {
                            // The argument is unboxed straight into a primitive boolean.
                            boolean isDebug = call.argument("isDebug");
                            setDebugging(isDebug);
                            result.success(null);
                            break;
                        }
                        case "initGDPRforGoogle": {
                            initChannel("GoogleGDPR", binaryMessenger, call, result);
                            break;
                        }
                        case "isAdFree" : {
                            // Returns true when the status equals STATUS_AD_BLOCK (0), so a true
                            // reply to "isAdFree" means ads are blocked.
                            boolean isAnyAdBlock = isAdBlock();
                            result.success(isAnyAdBlock);
                            break;
                        }
                        case "setAdFreeEventListener" : {
                            // Later status changes reach Dart as "onAdStatus" calls, and this
                            // replaces any listener held by the shared AdFreeInformation.
                            setAdFreeEventListener();
                            result.success(null);
                            break;
                        }
                        case "initInterstitialChannel": {
                            initChannel("Interstitial", binaryMessenger, call, result);
                            break;
                        }
                        case "initBannerChannel": {
                            initChannel("Banner", binaryMessenger, call, result);
                            break;
                        }
                        case "initNativeAdWidget": {
                            initChannel("NativeAdWidget", binaryMessenger, call, result);
                            break;
                        }
                        case "initRewardChannel": {
                            initChannel("Reward", binaryMessenger, call, result);
                            break;
                        }
                        case "initBannerWidget": {
                            initChannel("BannerWidget", binaryMessenger, call, result);
                            break;
                        }
                        case "initBannerRefinedChannel": {
                            initChannel("BannerRefinedWidget", binaryMessenger, call, result);
                            break;
                        }
                        case "setCUID": {
                            setCUID(call.argument("cuid"));
                            result.success(null);
                            break;
                        }
                        case "setUseArea": {
                            // For this method the whole argument is the Boolean itself, not a map.
                            Boolean isEEA = call.arguments();
                            setUseArea(isEEA);
                            result.success(null);
                            break;
                        }
                        case "setGDPRSetting":{
                            Boolean isConsent = call.arguments();
                            setGDPRSetting(isConsent);
                            result.success(null);
                            break;
                        }
                        case "getGDPRSetting": {
                            // Replies -2 when no Activity is set.
                            int gdprConsent = getGDPRSetting();
                            result.success(gdprConsent);
                            break;
                        }
                        default: {
                            result.notImplemented();
                        }
                    }
                }
            });
        }
    }

    /**
     * Requires setActivity to have been called, since mActivity is dereferenced directly.
     */
    private boolean isAdBlock() {
        return AdFreeInformation.getInstance(mActivity.getApplicationContext()).getAdFreeStatus() == AdFreeInformation.STATUS_AD_BLOCK;
    }

    private void setAdFreeEventListener() {
        AdFreeInformation.getInstance(mActivity.getApplicationContext()).setOnAdFreeListener(new AdFreeInformation.AdFreeEventListener() {
            @Override
            public void onAdStatus(boolean isAdFree) {
                // The hop to the UI thread is needed because Flutter platform channel messages
                // must be sent from the main thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod("onAdStatus", isAdFree);
                    }
                });
            }
        });
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setDebugging(boolean isDebug) {
        BidmadCommon.setDebugging(isDebug);
    }

    public void setCUID(String cuId) {
        AdOption.getInstance().setCuid(cuId);
    }

    // Creates a per-ad-type channel and returns its name to Flutter
    private void initChannel(String prefix, BinaryMessenger binaryMessenger, MethodCall call, MethodChannel.Result result) {
        // For example "com.bidmad.sdk/" plus a UUID gives a name like com.bidmad.sdk/7d1e...; it
        // is generated for every prefix, even those that reply with another name or open no
        // channel on it.
        String dynamicChannelName = chanNmPrefix + UUID.randomUUID().toString();

        switch (prefix) {
            case "GoogleGDPR": {
                FlutterGoogleGDPRConsent googleGDPRConsent = new FlutterGoogleGDPRConsent(getActivity());
                googleGDPRConsent.initChannel(binaryMessenger);
                // Google GDPR uses a fixed channel name instead of the generated one.
                result.success("com.bidmad.sdk.GoogleGDPR/Flutter");
                break;
            }
            case "Banner": {
                new FlutterAdView(getActivity()).initChannel(binaryMessenger, dynamicChannelName);
                result.success(dynamicChannelName);
                break;
            }
            case "BannerWidget": {
                // The flag is per instance, so the view type is registered at most once in this
                // engine's registry, however many times Dart asks.
                if(!initBannerWidgetFactory) {
                    mFlutterBinding
                            .getPlatformViewRegistry()
                            .registerViewFactory("BidmadBannerWidget", new FlutterBannerWidgetFactory(getActivity(), binaryMessenger));
                    initBannerWidgetFactory = true;
                }
                result.success(dynamicChannelName);
                break;
            }
            case "BannerRefinedWidget": {
                // Each call gets its own controller on a new channel, while the view factory is
                // shared and registered only on the first call.
                new FlutterBannerRefinedWidgetController(getActivity(), binaryMessenger).initChannel(binaryMessenger, dynamicChannelName);
                result.success(dynamicChannelName);

                if(!initBannerWidgetFactoryController) {
                    mFlutterBinding
                            .getPlatformViewRegistry()
                            .registerViewFactory("BidmadBannerRefinedWidget", new FlutterBannerRefinedWidgetFactory(getActivity()));
                    initBannerWidgetFactoryController = true;
                }
                break;
            }
            case "Interstitial": {
                new FlutterInterstitial(getActivity()).initChannel(binaryMessenger, dynamicChannelName);
                result.success(dynamicChannelName);
                break;
            }
            case "Reward": {
                new FlutterReward(getActivity()).initChannel(binaryMessenger, dynamicChannelName);
                result.success(dynamicChannelName);
                break;
            }
            case "NativeAdWidget": {
                // Registered once; each later call gives the layoutName the widgets made after it use.
                if(nativeAdWidgetFactory == null) {
                    // The first call's layoutName builds and registers the factory.
                    nativeAdWidgetFactory = new FlutterNativeAdWidgetFactory(getActivity(), binaryMessenger, call.argument("layoutName"));
                    mFlutterBinding
                            .getPlatformViewRegistry()
                            .registerViewFactory("BidmadNativeAdWidget", nativeAdWidgetFactory);
                }
                nativeAdWidgetFactory.setLayoutName(call.argument("layoutName"));
                result.success(dynamicChannelName);
                break;
            }
            default:
                // Each prefix the handler passes has a case above, so only other prefixes end
                // here.
                result.error("s1","s2", null);
        }
    }

    public void setUseArea(boolean isEEA) {
        if(mActivity != null) {
            // The Consent object is not kept; the isEEA value is only handed to its constructor.
            new Consent(mActivity.getApplicationContext(), isEEA);
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
    }

    public void setGDPRSetting(boolean isConsent) {
        if(mActivity != null) {
            Consent consent = new Consent(mActivity.getApplicationContext());
            consent.setGdprConsent(isConsent);
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
    }

    public int getGDPRSetting() {
        // -2 is what callers get when no Activity is set.
        int ret = -2;
        if(mActivity != null) {
            Consent consent = new Consent(mActivity.getApplicationContext());
            ret = consent.getGdprConsentForOtherPlatform();
        } else {
            LogUtil.write_Log("FlutterCommon", "Activity is Null");
        }
        return ret;
    }

    public void initializeSdk(String appKey) {
        // No listener is passed, so the result goes to BidmadCommon's static listener, which may
        // still be the one stored by an earlier initializeSdkWithListener.
        BidmadCommon.initializeSdk(this.mActivity, appKey);
    }

    public void initializeSdkWithListener(String appKey) {
        LogUtil.write_Log("FlutterCommon", "initializeSdkWithListener");
        // BidmadCommon also stores this listener in its static field, so later listener-less
        // initializeSdk calls report through it too.
        BidmadCommon.initializeSdk(this.mActivity, appKey, new BidmadInitializeListener() {
            @Override
            public void onInitialized(boolean isSuccess) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod("onInitialized", isSuccess);
                    }
                });

            }
        });
    }
}
