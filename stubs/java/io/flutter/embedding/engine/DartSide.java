/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.getDart() is the
 * Dart side a script or test plays.
 */
package io.flutter.embedding.engine;

import android.view.View;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.function.Consumer;
import java.util.function.Function;

/** What the Dart side of an engine does: calls native methods, answers native calls, listens, makes views. */
public interface DartSide {

    /** Calls a method on a channel; its reply (not-implemented when no handler is set) goes to reply. */
    void invokeMethod(String channel, String method, Object arguments, Consumer<MethodChannel.Reply> reply);

    /** Answers the native side's calls on a channel; null stops answering. */
    void setMethodCallHandler(String channel, Function<MethodCall, MethodChannel.Reply> handler);

    /** Starts listening on an event channel. */
    void listen(String channel, Object arguments, EventChannel.EventSink sink);

    /** Stops listening on an event channel. */
    void cancel(String channel, Object arguments);

    /** Makes a platform view of a registered view type with creation params, shown in the activity. */
    View createPlatformView(String viewType, int id, Object creationParams);
}
