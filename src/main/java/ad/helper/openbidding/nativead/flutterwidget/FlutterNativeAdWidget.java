/*
 * Shows a native ad inside a Flutter platform view and controls it through a MethodChannel that
 * belongs to this widget alone. The constructor resolves the ad layout and view ids and opens the
 * channel. Dart then sends makeNativeAd with a zone id, which builds the module and attaches this
 * class's listener, and loadWidget, which requests an ad. On a successful load the listener puts
 * the module view into the inflated container that getView returns and reports each event back
 * over the channel. removeView, which dispose also runs, takes the ad view out again.
 */
package ad.helper.openbidding.nativead.flutterwidget;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.R;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.nativead.BaseNativeAd;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.nativead.NativeListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

/**
 * Native 광고를 표시하기 위한 Flutter Platform Widget Class
 */
public class FlutterNativeAdWidget extends BaseNativeAd implements PlatformView, MethodChannel.MethodCallHandler {

    private MethodChannel mChannel;
    private int actionButtonId;
    private int bodyId;
    private FrameLayout containerLayout;
    private int iconId;
    private int mainMediaId;
    private int nativeContainerId;
    private int titleId;

    //Native Listener
    private NativeListener mListener = new NativeListener () {
        // The ad view enters the container only on a successful load, so the Flutter view stays
        // empty until then; containerLayout must already have been set by makeNativeAd.
        @Override
        public void onLoadAd() {
            containerLayout.addView(mNativeAd);
            OBHLog.write("FlutterNativeAdWidget", "onLoadAd");
            mChannel.invokeMethod("onLoadAd", null);
        }

        @Override
        public void onLoadFailAd(BMAdError error) {
            OBHLog.write("FlutterNativeAdWidget", "onLoadFailAd");
            // Dart receives the failure as the onFailAd method, with only the error message as its
            // argument.
            mChannel.invokeMethod("onFailAd", error.getMsg());
        }

        @Override
        public void onClickAd() {
            OBHLog.write("FlutterNativeAdWidget", "onClickAd");
            mChannel.invokeMethod("onClickAd", null);
        }
    };

    private int containerLayoutId = R.layout.flutter_nativead_container_widget;
    /**
     * Field initializers run after super(activity) returns, so mActivity is already set when the
     * container layout is inflated here.
     */
    private View nativeContainerLayout = View.inflate(mActivity, containerLayoutId, null);


    public FlutterNativeAdWidget(Activity activity, BinaryMessenger messenger, String channelNm, String disposalLayoutName) {
        super(activity);
        // The ids must be resolved here, before any makeNativeAd call, because makeNativeAd passes
        // nativeContainerId and the view ids to setViewForInteraction.
        setNativeAdView(disposalLayoutName);
        initChannel(messenger, channelNm);
    }

    private void initChannel(BinaryMessenger messenger, String channelNm) {
        if (mChannel == null) {
            mChannel = new MethodChannel(messenger, channelNm);
            mChannel.setMethodCallHandler(this);
        }
    }

    private void setNativeAdView(String disposalLayoutName) {

        // The layout is looked up by name in the activity's package; getIdentifier returns 0 when
        // no layout has that name.
        int nativeAdViewId = mActivity.getResources().getIdentifier(disposalLayoutName, "layout", mActivity.getPackageName());
        View.inflate(mActivity, nativeAdViewId, null);

        nativeContainerId = nativeAdViewId;

        // Each view id is found again through its full resource name inside the app package, so
        // the ids used are the ones from the app's own resources.
        mainMediaId = mActivity.getResources().getIdentifier(mActivity.getResources().getResourceName(R.id.AD_MAIN), "id", mActivity.getPackageName());

        iconId = mActivity.getResources().getIdentifier(mActivity.getResources().getResourceName(R.id.AD_ICON), "id", mActivity.getPackageName());

        bodyId = mActivity.getResources().getIdentifier(mActivity.getResources().getResourceName(R.id.AD_BODY), "id", mActivity.getPackageName());

        titleId = mActivity.getResources().getIdentifier(mActivity.getResources().getResourceName(R.id.AD_TITLE), "id", mActivity.getPackageName());

        actionButtonId = mActivity.getResources().getIdentifier(mActivity.getResources().getResourceName(R.id.AD_BUTTON), "id", mActivity.getPackageName());
    }

    private void makeNativeAd(String zoneId) {
        mZoneId = zoneId;
        setObject();

        // containerLayout stays null until makeNativeAd runs; onLoadAd relies on it, and removeView
        // (also from dispose) skips it while null.
        containerLayout = nativeContainerLayout.findViewById(R.id.native_ad_container);
        // This needs the module that setObject just created, along with the ids resolved in the
        // constructor.
        setViewForInteraction(nativeContainerId, mainMediaId, iconId, bodyId, titleId, actionButtonId);


        mNativeAd.setNativeListener(mListener);
    }

    @Override
    public View getView() {
        return nativeContainerLayout;
    }

    @Override
    public void dispose() {
        removeView();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            // loadWidget only loads once this case has created the module; before that it does
            // nothing beyond the init check.
            case "makeNativeAd":
                makeNativeAd(call.argument("zoneId"));
                result.success(null);
                break;

            case "loadWidget":
                loadWidget();
                result.success(null);
                break;

            case "removeWidget":
                removeView();
                result.success(null);
                break;
        }
    }

    public void loadWidget() {
        // The work is posted to the UI thread because it touches views. The init check here uses
        // this class's listener, so a failure reaches Dart as onFailAd.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseAuthTask.getInitStatus()) {
                    BMAdError error = new BMAdError(100).printMsg();
                    if (mListener != null) { mListener.onLoadFailAd(error); }
                    return;
                }
                // The previous ad view is detached first, so that onLoadAd can add the module to
                // the container again without it still having a parent.
                removeView();
                if(mNativeAd != null) {
                    mNativeAd.load();
                }
            }
        });
    }

    /**
     * 광고 view host container 레이아웃에서 광고 view 를 제거하는 코드
     */
    public void removeView() {
        removeNativeAdView();
        if (containerLayout != null) {
            containerLayout.removeAllViews();
        }
    }
}
