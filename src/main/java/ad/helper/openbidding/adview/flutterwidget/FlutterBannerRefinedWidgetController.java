/*
 * Drives a shared banner ad module from Dart over a method channel, for use with the refined
 * platform view. initChannel registers the handler. A makeAdView call builds the module through
 * the inherited setObject, connects its load, fail and click callbacks back to Dart, and stores it
 * in the static AdViewMap under the caller's key so the refined factory can find it. load, show,
 * hide and removeBanner then act on that module on the UI thread, while the platform view attaches
 * it to the screen.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.adview.AdViewModule;
import ad.helper.openbidding.adview.BaseAdView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterBannerRefinedWidgetController extends BaseAdView {

    private MethodChannel mChannel;
    /**
     * Overwritten by each makeAdView call, so it names only the latest registration.
     */
    private String key;

    /**
     * Static and shared with the refined factory. A later makeAdView with the same key replaces
     * the earlier module, and removeBanner leaves the entry in place.
     */
    public static final Map<String, AdViewModule> AdViewMap = new HashMap<>();


    public FlutterBannerRefinedWidgetController(Activity activity, BinaryMessenger binaryMessenger) {
        super(activity);


    }

    /**
     * setAdViewListener is called on mAdView without a check, so setObject must leave mAdView set.
     * The callbacks use mChannel, so initChannel must have run before any ad event arrives.
     */
    public void makeAdView(String zoneId) {
        mZoneid = zoneId;
        setObject();

        mListener = new AdViewListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterBannerAd", "onLoadAd");
                mChannel.invokeMethod("onLoadAd" , null);
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                LogUtil.write_Log("FlutterBannerAd", "onLoadFailAd");
                // The module is paused before Dart is told. The event goes out as onFailAd, with
                // the error message as its argument.
                mAdView.onPause();
                mChannel.invokeMethod("onFailAd" , bmAdError.getMsg());
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log("FlutterBannerAd", "onClickAd");
                mChannel.invokeMethod("onClickAd" , null);
            }
        };
        mAdView.setAdViewListener(mListener);

    }

    @Override
    public void load() {
        LogUtil.write_Log("FlutterBannerAd", "FlutterBannerWidget - OBH ");

        LogUtil.write_Log("FlutterBannerAd", " Flutter addView for Widget ");
        // This only loads the ad; FlutterBannerRefinedWidget.getView places the module on screen.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mAdView != null) {

                    mAdView.load();
                }
            }
        });
    }

    /**
     * Detaches only the module; any RelativeLayout wrapper made by the platform view stays in its
     * container.
     */
    public void removeView() {
        if (mAdView != null && mAdView.getParent() != null) {
            LogUtil.write_Log("FlutterBannerAd", "Flutter banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }

    }

    /**
     * Pauses the module before detaching it; the map entry remains, so a new platform view created
     * with the same key can attach it again.
     */
    public void removeBanner() {

        LogUtil.write_Log("FlutterBannerAd", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.onPause();
                    removeView();
                }
            }
        });
    }

    public void hideBannerView() {

        LogUtil.write_Log("FlutterBannerAd", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAdView != null) {
                    // GONE, unlike INVISIBLE, frees the space the banner took in layout.
                    mAdView.setVisibility(View.GONE);
                }

            }
        });
    }

    public void showBannerView() {

        LogUtil.write_Log("FlutterBannerAd", "Flutter AdView Show : ");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void initChannel(BinaryMessenger binaryMessenger, String channelNm) {
        Common.setDebugging(true);

        // Only the first call creates and registers the channel; later calls keep it, even when
        // they pass a different name.
        if (mChannel == null) {
            mChannel = new MethodChannel(binaryMessenger, channelNm);

            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    LogUtil.write_Log("FlutterBannerAdWidgetView","call.method = " + call.method);
                    switch (call.method) {
                        case "setInterval":
                            Integer sec = call.argument("sec");
                            setInterval(sec);
                            result.success(null);
                            break;
                        case "load":
                            load();
                            result.success(null);
                            break;
                        case "removeBanner":
                            removeBanner();
                            result.success(null);
                            break;
                        case "makeAdView":
                            // The module is stored after makeAdView, so the map receives the one
                            // just built. For example, key "top" with zone Z maps "top" to the
                            // module for Z.
                            key = call.argument("key");
                            String zoneId = call.argument("zoneId");

                            makeAdView(zoneId);

                            AdViewMap.put(key,mAdView);

                            LogUtil.write_Log("FlutterBannerAdWidgetView","Native Side key / zoneid : " + key + "/" + zoneId);
                            result.success(null);
                            break;
                        case "showBanner":
                            showBannerView();
                            result.success(null);
                            break;
                        case "hideBanner":
                            hideBannerView();
                            result.success(null);
                            break;
                        default:
                            // Method names not listed above get notImplemented, which Dart
                            // receives as a MissingPluginException.
                            result.notImplemented();
                            break;
                    }
                }

            });
        }
    }
}
