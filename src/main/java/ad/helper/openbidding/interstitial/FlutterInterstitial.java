/*
 * Bridges a Flutter app to the interstitial module over a MethodChannel. initChannel registers a
 * handler for the calls "makeInterstitial", "load", "isLoaded" and "show". makeInterstitial takes
 * or builds the module for the given zone and installs a listener that reports events back through
 * invokeMethod. load is inherited from the base class, with its init check and floating view.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.interstitial.InterstitialListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterInterstitial extends BaseInterstitial {
    /**
     * Created once by initChannel. The listener callbacks call it, so initChannel must run before
     * any ad event arrives.
     */
    private MethodChannel mChannel;

    public FlutterInterstitial(Activity activity) { super(activity); }

    /**
     * Called again on the same instance, it switches to another zone and replaces mInterstitial.
     */
    private void makeInterstitial(String zoneid) {
        LogUtil.write_Log("FlutterInterstitial", "FlutterInterstitial - OBH ");
        mZoneid = zoneid;
        setObject();

        mListener = new InterstitialListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterInterstitial", "onLoadAd");

                mChannel.invokeMethod("onLoadAd", null);
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log("FlutterInterstitial", "onShowAd");
                // Unlike the base wrapper, this listener does not reload after a show.
                mChannel.invokeMethod("onShowAd", null);
            }

            @Override
            public void onLoadFailAd(final BMAdError error) {
                LogUtil.write_Log("FlutterInterstitial", "onLoadFailAd");
                // The Dart side receives "onFailAd", not "onLoadFailAd", with only the message and
                // no error code.
                mChannel.invokeMethod("onFailAd", error.getMsg());
            }

            @Override
            public void onShowFailAd(BMAdError error) {
                // Show failures are logged but not sent over the channel.
                LogUtil.write_Log("FlutterInterstitial", "onShowFailAd");
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log("FlutterInterstitial", "onCloseAd");
                mChannel.invokeMethod("onCloseAd", null);
            }
        };

        mInterstitial.setInterstitialListener(mListener);
    }

    public void show(){
        // The module is shown or loaded on the UI thread, while the channel reply is sent right
        // away.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(isLoaded()) {
                    mInterstitial.show();
                } else {
                    load();
                }
            }
        });
    }

    public boolean isLoaded() {
        // Reads mInterstitial directly, so "makeInterstitial" must come before "isLoaded" or
        // "show".
        return mInterstitial.isLoaded();
    }

    public void initChannel(BinaryMessenger messenger, String channelNm) {
        // A second call does nothing, even with a different messenger or channel name.
        if(mChannel == null) {
            this.mChannel = new MethodChannel(messenger, channelNm);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch (call.method) {
                        case "makeInterstitial":
                            makeInterstitial(call.argument("zoneId"));
                            // Replies succeed as soon as the work is started; load and show
                            // outcomes arrive later through invokeMethod.
                            result.success(null);
                            break;
                        case "load":
                            load();
                            result.success(null);
                            break;
                        case "isLoaded":
                            // The only call that returns a value, a boolean.
                            result.success(isLoaded());
                            break;
                        case "show":
                            show();
                            result.success(null);
                            break;
                        default:
                            // Any other method name gets notImplemented.
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }
}
