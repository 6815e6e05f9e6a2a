/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.plugin.platform;

import android.view.View;

/** A native view shown among the Dart side's widgets. */
public interface PlatformView {
    View getView();

    void dispose();
}
