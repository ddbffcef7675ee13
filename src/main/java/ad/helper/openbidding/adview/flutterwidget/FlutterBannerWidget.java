/*
 * Serves both as a Flutter platform view and as the native side of its own method channel, so each
 * instance owns one ad module and one channel. Construction inflates the container and registers
 * the channel. Dart then calls makeAdView to build the module and its listener, and loadWidget to
 * load the ad and place it, centered in a RelativeLayout, inside the container. show, hide,
 * removeBanner and dispose act on the module and its wrapper on the UI thread, and load, fail and
 * click events go back to Dart over the same channel.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.R;
import ad.helper.openbidding.adview.BaseAdView;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class FlutterBannerWidget extends BaseAdView implements PlatformView, MethodChannel.MethodCallHandler {

    /**
     * The container that Flutter shows; it exists from construction onward, before any ad is
     * placed in it.
     */
    private View mBannerView;
    /**
     * The wrapper that currently holds mAdView; each load replaces it.
     */
    private RelativeLayout relativeLayout;
    private MethodChannel mChannel;


    public FlutterBannerWidget(Activity activity,  BinaryMessenger binaryMessenger,String channelNm) {
        super(activity);
        mBannerView = LayoutInflater.from(activity).inflate(R.layout.flutter_banner_widget, null);
        // Registering the channel here lets Dart call makeAdView as soon as the view exists.
        initChannel(binaryMessenger,channelNm);
    }
    @Override
    public View getView() {
        return mBannerView;
    }

    @Override
    public void dispose() {
        // removeBanner only posts the teardown, so the pause and detach run after dispose returns.
        removeBanner();
    }

    private void  makeAdView(String zoneId){
        mZoneid = zoneId;
        setObject();

        // This wrapper has no parent until load detaches and replaces it; before then, hide and
        // show still change its visibility.
        relativeLayout = new RelativeLayout(mActivity);

        mListener = new AdViewListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("FlutterBanner", "onLoadAd");
                mChannel.invokeMethod("onLoadAd" , null);
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                LogUtil.write_Log("FlutterBanner", "onLoadFailAd");
                mAdView.onPause();
                // The failure event is named onLoadFailAd and carries the error message; the
                // module is paused first.
                mChannel.invokeMethod("onLoadFailAd" , bmAdError.getMsg());
            }

            @Override
            public void onClickAd() {
                LogUtil.write_Log("FlutterBanner", "onClickAd");
                mChannel.invokeMethod("onClickAd" , null);
            }
        };
        // mChannel is already set when this listener fires, because the constructor ran
        // initChannel.
        mAdView.setAdViewListener(mListener);
    }

    @Override
    public void load() {
        LogUtil.write_Log("FlutterBanner", "FlutterBannerWidget - OBH ");

        LogUtil.write_Log("FlutterBanner", " Flutter addView for Widget ");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Detaching first lets load run more than once. A View can have only one parent,
                // so adding mAdView to the new wrapper would throw if the old wrapper still held
                // it.
                removeView();
                if (mAdView != null) {
                    // The ad starts loading before the module is attached; the attach steps below
                    // run in the same UI-thread task.
                    mAdView.load();
                    relativeLayout = new RelativeLayout(mActivity);

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Centers the wrap-content ad inside the wrapper.
                    relParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

                    mAdView.setLayoutParams(relParams);
                    relativeLayout.addView(mAdView);
                    ConstraintLayout widgetLayout = mBannerView.findViewById(R.id.flutterBannerWidgetLayout);
                    // The container is not cleared here, so removeView above must already have
                    // removed the earlier wrapper.
                    widgetLayout.addView(relativeLayout);

                }
            }
        });
    }

    /**
     * Each step first checks for a parent, so calling this twice, or before load, does nothing.
     */
    public void removeView() {
        if (mAdView != null && mAdView.getParent() != null) {
            LogUtil.write_Log("", "Flutter banner AD remove : ");
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        if (relativeLayout != null && relativeLayout.getParent() != null) {
            LogUtil.write_Log("", "Flutter banner AD remove Layout : ");
            ((ViewGroup) relativeLayout.getParent()).removeView(relativeLayout);
        }
    }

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
     * Hides both the module and its wrapper, so neither takes up space in the layout.
     */
    public void hideBannerView() {

        LogUtil.write_Log("", "Flutter AdView Hide : ");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                if (relativeLayout != null) {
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

                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The null check keeps the first channel if this is called again.
     */
    public void initChannel(BinaryMessenger binaryMessenger,String channelNm) {
        Log.d("bidmad","initChannel : " + channelNm);
        Common.setDebugging(true);

        if (mChannel == null) {
            mChannel = new MethodChannel(binaryMessenger, channelNm);
            mChannel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        LogUtil.write_Log("FlutterBanner","call.method = " + call.method);
        switch (call.method) {
            case "setInterval":
                // sec is read as an Integer and passed to the inherited setInterval; a call
                // without it gives null.
                Integer sec = call.argument("sec");
                setInterval(sec);
                result.success(null);
                break;
            // This class answers to loadWidget, while the refined controller answers to load.
            case "loadWidget":
                load();
                result.success(null);
                break;
            case "removeBanner":
                removeBanner();
                result.success(null);
                break;
            case "makeAdView":
                String zoneId = call.argument("zoneId");
                makeAdView(zoneId);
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
                result.notImplemented();
                break;
        }
    }
}
