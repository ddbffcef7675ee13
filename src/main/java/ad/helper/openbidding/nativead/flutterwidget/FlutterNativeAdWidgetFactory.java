/*
 * Creates one FlutterNativeAdWidget for each Flutter platform view, all sharing the stored
 * activity, messenger and layout name; the Context and creation args that Flutter passes in are
 * not used.
 */
package ad.helper.openbidding.nativead.flutterwidget;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * FlutterNativeAdWidget factory
 */
public class FlutterNativeAdWidgetFactory extends PlatformViewFactory {
    private Activity mActivity;
    private BinaryMessenger mBinaryMessenger;
    private String layoutName;

    public FlutterNativeAdWidgetFactory(Activity activity, BinaryMessenger messenger, String disposalLayoutName) {
        super(StandardMessageCodec.INSTANCE);
        mActivity = activity;
        mBinaryMessenger = messenger;
        layoutName = disposalLayoutName;
    }

    /**
     * Only widgets created after this call use the new layout name.
     */
    public void setLayoutName(String disposalLayoutName) {
        layoutName = disposalLayoutName;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Appending the view id gives each widget its own channel; view id 3, for example, yields
        // a channel name ending in Widget_3.
        return new FlutterNativeAdWidget(mActivity, mBinaryMessenger, "com.bidmad.sdk.nativead/Widget_" + viewId, layoutName);
    }
}
