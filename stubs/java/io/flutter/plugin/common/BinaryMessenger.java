/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.plugin.common;

/** Carries channel messages between the platform side and the Dart side. */
public interface BinaryMessenger {

    /** Handles messages the Dart side sends on a channel; replies go to reply. */
    interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    interface Reply {
        void reply(Object answer);
    }

    /** Sets (or, with null, removes) the platform side's handler for a channel. */
    void setMessageHandler(String channel, MessageHandler handler);

    /** Sends a message from the platform side to the Dart side of a channel. */
    void send(String channel, Object message, Reply reply);
}
