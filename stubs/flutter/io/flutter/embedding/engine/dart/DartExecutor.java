/*
 * Stand-in for io.flutter.embedding.engine.dart.DartExecutor of the Flutter embedding (not served;
 * the real one runs Dart code in the native engine). It records the entrypoint it is asked to run
 * (no Dart runs here) and carries the engine's in-process messenger (DartMessenger).
 */
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

/** Starts the engine's Dart entrypoint and carries its messenger. */
public class DartExecutor {

    private static final String TAG = "DartExecutor";

    private final DartMessenger messenger = new DartMessenger();
    private DartEntrypoint entrypoint;

    /** Starts the given entrypoint; an engine runs one entrypoint only, later calls are ignored. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            Log.w(TAG, "a Dart entrypoint is already running, ignored");
            return;
        }
        entrypoint = dartEntrypoint;
    }

    /** The messenger of this engine, a DartMessenger. */
    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /** A Dart function to start, and the bundle it is in. */
    public static class DartEntrypoint {

        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app's main() in the default asset bundle. */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }
}
