/*
 * Wraps a native trimmer that cuts the span from startMs to endMs of src into dst. The constructor
 * loads the library and creates the native object with the times in microseconds, so 1500 ms
 * becomes 1500000. run performs the trim, and release frees the handle and sets it to 0.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

public class AccurateTrimer {
    private long ndk = 0;
    public AccurateTrimer(String src, String dst, long startMs, long endMs) {
        AVEditorEnvironment.loadLibOnce();
        ndk = nativeCreateNdkTrimer(src, dst, startMs * 1000, endMs * 1000);
    }

    public void release() {
        if (ndk != 0) {
            nativeReleaseNdkTrimer(ndk);
            ndk = 0;
        }
    }

    public void run() {
        // A false result from the native run is raised as IllegalStateException.
        if (!nativeRun(ndk)) {
            throw new IllegalStateException("Trimming failed");
        }
    }

    // native
    private native long nativeCreateNdkTrimer(String src, String dst, long startUs, long endUs);
    private native void nativeReleaseNdkTrimer(long ndk);
    private native boolean nativeRun(long ndk);
}
