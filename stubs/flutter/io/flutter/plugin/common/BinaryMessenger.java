/*
 * Stand-in for io.flutter.plugin.common.BinaryMessenger of the Flutter embedding (not served; the
 * real one moves encoded bytes to and from Dart in the native engine). Here messages stay in the
 * process as MethodCall objects; the engine's implementation is
 * io.flutter.embedding.engine.dart.DartMessenger. The app only passes messengers to MethodChannel.
 */
package io.flutter.plugin.common;

/** Carries method calls between the platform side and Dart, by channel name. */
public interface BinaryMessenger {

    /** Sets (or with null, clears) the platform handler for calls that arrive on the channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call to Dart on the channel; callback, if not null, receives Dart's answer. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
