/*
 * Stand-in for io.flutter.embedding.engine.plugins.FlutterPlugin of the Flutter embedding (not
 * served; needs the native engine). The interface the app's plugins implement, and the binding
 * PluginRegistry hands them: the engine's messenger and the application context.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/** A native plugin that is attached to, and detached from, one engine. */
public interface FlutterPlugin {

    /** Called when the plugin is added to an engine; plugins open their channels here. */
    void onAttachedToEngine(FlutterPluginBinding binding);

    /** Called when the plugin is removed from its engine. */
    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What an attached plugin may use of its engine. */
    class FlutterPluginBinding {

        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        /** The engine's messenger, on which plugins open their MethodChannels. */
        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
