/*
 * Wraps a native recorder held in ndk: the constructor loads the library and creates it,
 * startRecord starts recording to a path and reports success, stopRecord ends the recording, and
 * getRecDurUs reads the recorded duration in microseconds. getIRecorder returns a second native
 * handle as a long. release and finalize call different native functions, and only finalize sets
 * ndk to 0.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

public class CustomRecorder {
    private long ndk = 0;
    public CustomRecorder() {
        AVEditorEnvironment.loadLibOnce();
        ndk = nCreate();
    }

    public long getIRecorder() {
        return nGetIRecorder(ndk);
    }

    public boolean startRecord(String path) {
        return nStartRecord(ndk, path);
    }

    public void stopRecord() {
        nStopRecord(ndk);
    }

    public long getRecDurUs() {
        return nGetRecDur(ndk);
    }

    public void release() {
        nRelease(ndk);
    }

    @Override
    protected void finalize() throws Throwable {
        nFinalize(ndk);
        ndk = 0;
        super.finalize();
    }

    //native
    private native long nCreate();
    private native void nFinalize(long ndk);
    private native long nGetIRecorder(long ndk);
    private native boolean nStartRecord(long ndk, String path);
    private native void nStopRecord(long ndk);
    private native long nGetRecDur(long ndk);
    private native void nRelease(long ndk);
}
