/*
 * Stand-in for io.flutter.plugin.common.MethodChannel of the Flutter embedding (not served; needs
 * the native engine). A named channel on a messenger: it registers the platform handler for its
 * name and sends the platform's calls to Dart (see DartMessenger for the in-process delivery).
 */
package io.flutter.plugin.common;

/** Method calls between the platform side and Dart on one channel name. */
public class MethodChannel {

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or with null, clears) the handler of calls that Dart sends on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** Sends a call to Dart without waiting for an answer. */
    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Sends a call to Dart; callback, if not null, receives the answer. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.invokeMethod(name, new MethodCall(method, arguments), callback);
    }

    /** Handles the calls that arrive on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one call: exactly one of the three. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
