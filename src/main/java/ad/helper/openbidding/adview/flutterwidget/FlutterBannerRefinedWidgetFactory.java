/*
 * Creates refined banner platform views by looking up, in the controller's static AdViewMap, the
 * ad module stored under the key given in the creation arguments.
 */
package ad.helper.openbidding.adview.flutterwidget;

import ad.helper.openbidding.adview.AdViewModule;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.LogUtil;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class FlutterBannerRefinedWidgetFactory extends PlatformViewFactory {

    private Activity mActivity;


    public FlutterBannerRefinedWidgetFactory(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        mActivity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        LogUtil.write_Log("FlutterBannerAd", "PlatformView create!!");

        // args must be a map decoded by the standard codec; if args is null, the get below throws.
        final Map<String, Object> AdViewConfig = (Map<String, Object>) args;

        final String key = (String) AdViewConfig.get("key");
        AdViewModule AdView = FlutterBannerRefinedWidgetController.AdViewMap.get(key);

        // If no module is stored under the key, for example because makeAdView has not run for it,
        // create returns null and no view.
        if (AdView != null) {
            return new FlutterBannerRefinedWidget(mActivity, AdView);
        }else {
            return null;
        }

    }
}
