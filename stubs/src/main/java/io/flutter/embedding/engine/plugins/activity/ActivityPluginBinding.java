/* Stand-in for Flutter's ActivityPluginBinding: hands a plugin the Activity the engine runs in. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
