/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that wants the engine's activity. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
