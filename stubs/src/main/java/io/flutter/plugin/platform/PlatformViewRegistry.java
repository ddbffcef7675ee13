/* Stand-in for Flutter's PlatformViewRegistry: the view types a plugin registers. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when the view type was registered before (the first factory stays). */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
