/*
 * Stand-in for io.flutter.Log of the Flutter embedding (the embedding is not served and needs the
 * native Flutter engine). Writes to android.util.Log like the app's other logging.
 * Only the members the app calls.
 */
package io.flutter;

/** Logging helper of the Flutter embedding. */
public final class Log {

    private Log() {
    }

    /** Logs an error message under the given tag. */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
