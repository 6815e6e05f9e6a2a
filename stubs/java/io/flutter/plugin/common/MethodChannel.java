/*
 * Flutter embedding stand-in (the Flutter engine is a host no registry serves): the members the
 * plugins call. Messages pass as Java objects, with no byte codec; FlutterEngine.dart is the Dart
 * side a script or test plays.
 */
package io.flutter.plugin.common;

/** Method calls on a named channel, both ways. */
public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to a method call: [result] for success, [error] for an error, nothing for not implemented. */
    public static final class Reply {
        public final boolean implemented;
        public final Object result;
        public final String errorCode;
        public final String errorMessage;
        public final Object errorDetails;

        private Reply(boolean implemented, Object result, String errorCode, String errorMessage, Object errorDetails) {
            this.implemented = implemented;
            this.result = result;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        public static Reply success(Object result) {
            return new Reply(true, result, null, null, null);
        }

        public static Reply error(String code, String message, Object details) {
            return new Reply(true, null, code, message, details);
        }

        public static Reply notImplemented() {
            return new Reply(false, null, null, null, null);
        }

        public boolean isError() {
            return errorCode != null;
        }

        /** Hands the reply to a Result. */
        public void deliver(Result to) {
            if (!implemented) {
                to.notImplemented();
            } else if (isError()) {
                to.error(errorCode, errorMessage, errorDetails);
            } else {
                to.success(result);
            }
        }
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Handles the Dart side's calls on this channel; null stops handling them. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            handler.onMethodCall(call, new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(Reply.success(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(Reply.error(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    reply.reply(Reply.notImplemented());
                }
            });
        });
    }

    /** Calls a method on the Dart side; its answer goes to callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), answer -> {
            if (callback != null) {
                ((Reply) answer).deliver(callback);
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }
}
