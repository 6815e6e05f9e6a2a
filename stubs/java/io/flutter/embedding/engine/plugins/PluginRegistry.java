/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.getDart() is the
 * Dart side a script or test plays.
 */
package io.flutter.embedding.engine.plugins;

/** The plugins added to an engine. */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
