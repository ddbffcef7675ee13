/*
 * Bridges the Flutter engine's plugin lifecycle to FlutterCommon. Attaching to the engine creates
 * the FlutterCommon and opens its channel. After that, every activity attach, config-change
 * detach, reattach or final detach passes the current Activity, or null, to it. The activity
 * callbacks read mFlutterCommon without a null check, so they rely on the engine attach having run
 * first.
 */
package ad.helper.openbidding;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The plugin entry the Flutter host calls: it opens the common channel through FlutterCommon and
 * hands it the Activity the engine runs in.
 */
public class BidmadFlutterPlugin implements FlutterPlugin, ActivityAware {
    private FlutterCommon mFlutterCommon;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mFlutterCommon = new FlutterCommon(binding);
        mFlutterCommon.initChannel();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mFlutterCommon = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mFlutterCommon.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The Activity is cleared during a configuration change, so FlutterCommon holds no
        // Activity that is being recreated until the reattach hands in the new one.
        mFlutterCommon.setActivity(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        mFlutterCommon.setActivity(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivity() {
        mFlutterCommon.setActivity(null);
    }
}
