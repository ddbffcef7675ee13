/*
 * Drives a banner ad for a Flutter app through a method channel. initChannel registers the handler
 * once; Dart then calls makeAdView with a zone id, which sets up the banner and a listener that
 * sends onLoadAd, onFailAd and onClickAd back over the same channel, and after that calls load,
 * hide, show or remove. Each view change runs on the UI thread, and load detaches any earlier
 * banner before it wraps the new one in a full-screen RelativeLayout added over the activity
 * content.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.initialize.BaseAuthTask;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterAdView extends BaseAdView {
    public FlutterAdView(Activity activity) {
        super(activity);
    }

    /**
     * Created by initChannel; the listener's callbacks use it, which works because makeAdView is
     * only reached through this channel's handler.
     */
    private MethodChannel mChannel;

    /**
     * Records the zone id, calls setObject and creates a fresh container and listener; the
     * listener is attached to mAdView, so setObject must leave mAdView non-null.
     */
    private void makeAdView(String zoneId) {
        LogUtil.write_Log("FlutterBanner", "FlutterBanner - OBH ");
        mZoneid = zoneId;
        setObject();
        relativeLayout = new RelativeLayout(mActivity);

        mListener = new AdViewListener() {

            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterBanner", "onLoadAd");
                mChannel.invokeMethod("onLoadAd", null);
            }

            @Override
            public void onLoadFailAd(BMAdError adError) {
                LogUtil.write_Log("FlutterBanner", "onLoadFailAd");
                // The banner is paused before Dart is told, and only the message text is sent,
                // without the error code.
                mAdView.onPause();
                mChannel.invokeMethod("onFailAd", adError.getMsg());
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log("FlutterBanner", "onClickAd");
                mChannel.invokeMethod("onClickAd", null);
            }
        };
        mAdView.setAdViewListener(mListener);
    }

    private RelativeLayout relativeLayout;
    /**
     * Before SDK initialization it reports error 100 through the listener and returns. That report
     * needs makeAdView to have run first, otherwise nothing reaches Dart.
     */
    public void load(final int y) {
        LogUtil.write_Log("FlutterBanner", " Flutter addView ");
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError initError = new BMAdError(100).printMsg();
            if (mListener != null) {
                mListener.onLoadFailAd(initError);
            }
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Already on the UI thread, removeBanner's runOnUiThread runs at once: the old
                // banner is detached before the new one is attached.
                removeBanner();
                if (mAdView != null) {
                    mAdView.load();
                    relativeLayout = new RelativeLayout(mActivity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

                    RelativeLayout.LayoutParams BannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    BannerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // y is a bottom margin in dp; for example, 20 at density 3.0 becomes 60 px.
                    BannerParams.setMargins(0, 0, 0, (int) (y * mActivity.getResources().getDisplayMetrics().density));
                    mAdView.setLayoutParams(BannerParams);
                    relativeLayout.addView(mAdView);
                    mActivity.addContentView(relativeLayout, layoutParams);
                }
            }
        });
    }

    /**
     * Detaches the banner and clears its child views, then detaches the container, and leaves any
     * view that has no parent alone. It must run on the UI thread.
     */
    protected void removeView() {
        if (mAdView != null && mAdView.getParent() != null) {
            LogUtil.write_Log("", "Flutter banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            mAdView.removeAllViews();
        }
        if (relativeLayout != null && relativeLayout.getParent() != null) {
            LogUtil.write_Log("", "Flutter banner AD remove Layout : " );
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

    /**
     * Pauses before detaching; the same banner can be shown again later with load.
     */
    public void removeBanner() {
        LogUtil.write_Log("", "Flutter AdView Hide : ");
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

    /**
     * Uses GONE so that the views stay attached and showBannerView can reveal them without a
     * reload.
     */
    public void hideBannerView() {
        LogUtil.write_Log("", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if(relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showBannerView() {
        LogUtil.write_Log("", "Flutter AdView Show : ");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                if(relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the first call creates the channel; later calls keep the existing handler, even when
     * they pass another key. Each known method replies success after its action is dispatched, and
     * an unknown name gets notImplemented.
     */
    public void initChannel(BinaryMessenger messenger, String key) {
        Common.setDebugging(true);
        if (mChannel == null) {
            mChannel = new MethodChannel(messenger, key);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    switch (call.method){
                        case "setInterval":
                            // The "sec" argument goes to setInterval unchanged.
                            setInterval(call.argument("sec"));
                            result.success(null);
                            break;
                    case "load":
                        // "y" must come from Dart as an int; a double or a missing
                        // value throws here.
                        load(call.argument("y"));
                        result.success(null);
                        break;
                    case "hideBanner":
                        hideBannerView();
                        result.success(null);
                        break;
                    case "showBanner":
                        showBannerView();
                        result.success(null);
                        break;
                    case "removeBanner":
                        removeBanner();
                        result.success(null);
                        break;
                    // Must come before load for events to reach Dart, since it installs the
                    // listener.
                    case "makeAdView":
                        makeAdView(call.argument("zoneId"));
                        result.success(null);
                        break;
                        default:
                            result.notImplemented();
                    }
                }
            });
        }
    }
}
