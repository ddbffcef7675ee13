/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine cannot be had here). It carries
 * method calls as objects instead of encoded bytes: the host side (stub.flutter.FlutterHost)
 * hands calls to the handler set for a channel and hears what the plugin invokes.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the handler of the calls the host makes on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call the plugin makes on a channel, for the host side to hear. */
    void send(String channel, MethodCall call);
}
