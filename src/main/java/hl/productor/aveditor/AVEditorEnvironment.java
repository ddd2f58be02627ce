/*
 * Static entry point to the native editor libraries: each public method that reaches native code,
 * except reportError, first calls loadLibOnce, so the seven shared libraries are loaded before any
 * native method runs. Log level, logging, the authority check, abort and the global error reporter
 * go straight to native calls. The Java side keeps the log listener and the error reporter in
 * static fields, which the two forwarding methods read.
 */
package hl.productor.aveditor;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AVEditorEnvironment {
    /**
     * Log levels rise in severity from 0 (debug) to 5 (panic) and are passed unchanged to
     * nativeSetLogLevel.
     */
    public final static int kLogLevel_DEBUG=0;
    public final static int kLogLevel_INFO=1;
    public final static int kLogLevel_WARN=2;
    public final static int kLogLevel_ERROR=3;
    public final static int kLogLevel_FATAL=4;
    public final static int kLogLevel_PANIC=5;

    public static void setLogLevel(int level){
        loadLibOnce();
        nativeSetLogLevel(level);
    }

    public static void startLogging(String libName, String path, LogEventListener listener) {
        loadLibOnce();
        // The listener is stored before logging starts, so it is already in place for any log-file
        // notice that follows.
        logEventListener=listener;
        nativeStartLogging(libName, path);
    }

    public static void endLogging() {
        loadLibOnce();
        nativeEndLogging();
    }

    public interface LogEventListener {
        public void onLogFileCreated(String logPath);
    }
    private static LogEventListener logEventListener = null;

    public static boolean checkAuthority(Context ctx) {
        loadLibOnce();
        return nativeCheckAuthority(ctx);
    }

    public static void manualAbort(){
        loadLibOnce();
        nativeAbort();
    }

    private static AmEventReporter.DefaultCallback errorReporter = null;
    public static void setGlobalErrorReporter(AmEventReporter.DefaultCallback rpter) {
        loadLibOnce();
        errorReporter = rpter;
        if (rpter != null) {
            // The native side gets only a weak reference, so the static errorReporter field is
            // what keeps the reporter reachable. Passing null clears that field but makes no
            // native call.
            nativeSetGlobalErrorReporter(new WeakReference<AmEventReporter.DefaultCallback>(rpter));
        }
    }

    public static void reportError(String taskType, String eventCode) {
        // The field is read once into a local, so the null check and the call use the same
        // reporter even if it is replaced in between.
        AmEventReporter.DefaultCallback reporter = errorReporter;
        if (reporter != null) {
            reporter.onAmEvent(taskType, eventCode);
        }
    }

    /**
     * The path arrives as an Object and is cast to String; nothing is forwarded if either the path
     * or the listener is null.
     */
    private static void onLogFileCreated(Object param) {
        String logPath = (String)param;
        LogEventListener listener = logEventListener;
        if (logPath != null && listener != null) {
            listener.onLogFileCreated(logPath);
        }
    }

    private static volatile boolean mIsLibLoaded = false;

    public static void loadLibOnce() {
        // double-checked so the lock is only taken until the libraries are loaded
        if (mIsLibLoaded) {
            return;
        }
        synchronized (AVEditorEnvironment.class) {
            if (!mIsLibLoaded) {
                System.loadLibrary("c++_shared");
                System.loadLibrary("yuv");
                System.loadLibrary("sndtouch");
                System.loadLibrary("yzffmpeg");
                System.loadLibrary("aveditor");
                System.loadLibrary("yzijksdl");
                System.loadLibrary("yzijkplayer");

                // Set only after all seven loads return. If one throws, the flag stays false and
                // the next call retries the whole list.
                mIsLibLoaded = true;
            }
        }
    }
    private native static void nativeSetLogLevel(int level);
    private native static void nativeStartLogging(String libName, String path);
    private native static void nativeEndLogging();
    private native static boolean nativeCheckAuthority(Object ctx);
    private native static void nativeAbort();
    private native static void nativeSetGlobalErrorReporter(Object ref);
}
