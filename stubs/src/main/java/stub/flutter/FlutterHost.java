/*
 * Stand-in for the Flutter engine's side of a plugin (Flutter cannot be had here): it is the
 * messenger and platform-view registry a plugin is handed. The host calls a method on a channel
 * and gets the reply, hears each call the plugin invokes, and creates registered platform views.
 */
package stub.flutter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterHost implements BinaryMessenger, PlatformViewRegistry {
    /** What a channel answered to one call. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            // The engine hands code, message and details to Dart as a PlatformException; this
            // reply keeps only the code and drops the message and details.
            answered = true;
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    /** One call the plugin made on a channel. */
    public static class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, MethodCall call) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final List<Invocation> invocations = new ArrayList<>();

    public FlutterPlugin.FlutterPluginBinding binding(Context applicationContext) {
        return new FlutterPlugin.FlutterPluginBinding(applicationContext, this, this);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        // Unlike the Flutter engine, which passes the message on to the Dart side, this stub only
        // records the call; no Dart code runs and nothing ever answers it.
        invocations.add(new Invocation(channel, call));
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Calls a method on a channel as Dart code would; fails when no handler listens there. */
    public Reply call(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        Reply reply = new Reply();
        // Unlike the engine, which runs method-call handlers on the Android main thread, this runs
        // the handler on the caller's thread, so the reply is filled in on return only if the
        // handler answers at once.
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Makes the platform view of a registered type, as the engine does when a widget is built. */
    public PlatformView createView(String viewTypeId, Context context, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewTypeId);
        }
        return factory.create(context, viewId, args);
    }

    /** The calls the plugin made on a channel, in order. */
    public List<Invocation> invocations(String channel) {
        List<Invocation> list = new ArrayList<>();
        for (Invocation invocation : invocations) {
            if (invocation.channel.equals(channel)) {
                list.add(invocation);
            }
        }
        return list;
    }
}
