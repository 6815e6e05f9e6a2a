/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The activity an ActivityAware plugin is attached to, and its lifecycle. */
public interface ActivityPluginBinding {
    Activity getActivity();

    /** A HiddenLifecycleReference to the activity's lifecycle. */
    Object getLifecycle();
}
