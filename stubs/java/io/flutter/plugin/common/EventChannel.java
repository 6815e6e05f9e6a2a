/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.plugin.common;

/** A stream of events from the platform side to the Dart side of a named channel. */
public final class EventChannel {

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** What the Dart side sends on an event channel: start listening or stop. */
    public static final class Listen {
        public final boolean listen;
        public final Object arguments;
        public final EventSink sink;

        public Listen(boolean listen, Object arguments, EventSink sink) {
            this.listen = listen;
            this.arguments = arguments;
            this.sink = sink;
        }
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Listen listen = (Listen) message;
            if (listen.listen) {
                handler.onListen(listen.arguments, listen.sink);
            } else {
                handler.onCancel(listen.arguments);
            }
            reply.reply(null);
        });
    }
}
