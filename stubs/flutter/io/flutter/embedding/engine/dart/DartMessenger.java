/*
 * Stand-in for the messenger inside io.flutter.embedding.engine.dart.DartExecutor (the Flutter
 * embedding is not served; the real messenger passes encoded messages to Dart in the native engine).
 * This one works in-process, on the calling thread, with the MethodCall objects themselves:
 * - the platform side (MethodChannel) registers one handler per channel name;
 *   sendFromDart(channel, call, result) delivers a call to it as Dart would, and the handler's answer
 *   comes back through result (notImplemented when no handler is registered for that name);
 * - calls the platform side sends to Dart (MethodChannel.invokeMethod) go to the handler set with
 *   setDartMethodCallHandler for that channel, or are dropped (the caller's result, if any, gets
 *   notImplemented, as when Dart has no handler).
 * A handler that throws answers error("error", message, stack trace), as Dart would see it.
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-process messenger of one engine: channel name to platform handler, and to "Dart" handler. */
public class DartMessenger implements BinaryMessenger {

    private static final String TAG = "DartMessenger";

    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        deliver(channel, dartHandlers.get(channel), call, callback);
    }

    /** Sends a call to the platform handler of the channel, as Dart does; the answer goes to result. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(channel, platformHandlers.get(channel), call, result);
    }

    /** Sets (or with null, clears) the handler that answers the platform's calls on a channel. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Whether the platform side has a handler on the channel. */
    public boolean hasMethodCallHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    private static void deliver(String channel, MethodChannel.MethodCallHandler handler, MethodCall call,
                                MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : NO_REPLY;
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed to handle " + call.method + " on " + channel, e);
            reply.error("error", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    /** Answers that nobody waits for. */
    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
}
