/*
 * Builds a new FlutterBannerWidget for each platform view Flutter creates. Each gets a channel
 * named with a fixed prefix followed by the view id, so view 3 gets a name ending in Widget_3 and
 * Dart can address each banner on its own.
 */
package ad.helper.openbidding.adview.flutterwidget;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class FlutterBannerWidgetFactory extends PlatformViewFactory {

    private BinaryMessenger mBinaryMessenger;
    private Activity mActivity;


    public FlutterBannerWidgetFactory(Activity activity,BinaryMessenger binaryMessenger) {
        super(StandardMessageCodec.INSTANCE);
        mActivity = activity;
        mBinaryMessenger = binaryMessenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        final Map<String, Object> creationParams = (Map<String, Object>) args;



        return new FlutterBannerWidget(mActivity,mBinaryMessenger,"com.bidmad.sdk.banner/Widget_" + viewId);
    }
}
