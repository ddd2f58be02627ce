/*
 * Wraps a native audio output handle and tracks whether it has been opened, so that opening
 * happens once and pause and flush are ignored before it. Each call passes the stored handle to a
 * static native method. start opens lazily when needed, and the preferred sample rate reaches the
 * native side only through open.
 */
package hl.productor.aveditor.oldtimeline;

public class AudioOutput {

    private long nativeAudioOutput;

    public AudioOutput(AVSyncFlinger flinger, long nativeAudioOutput)
    {
        this.flinger = flinger;
        this.nativeAudioOutput = nativeAudioOutput;
    }

    public void setNativeAudioOutput(long nativeAudioOutput)
    {
        this.nativeAudioOutput = nativeAudioOutput;
    }

    //期望采样率
    private int preferSampleRate;

    public void setPreferSampleRate(int preferSampleRate)
    {
        this.preferSampleRate = preferSampleRate;
    }

    /**
     * Returns 0 at once if already open. Otherwise it returns the native result and sets the
     * opened flag only when that result is 0, so a failed open can be retried.
     */
    public int open()
    {
        if(opened){
            return 0;
        }
        int ret = nativeOpen(nativeAudioOutput,preferSampleRate);
        if(ret == 0){
            opened = true;
        }
        return ret;
    }

    public void close()
    {
        opened = false;
        nativeClose(nativeAudioOutput);
    }

    private boolean opened = false;//是否Open
    public void start()
    {
        if(!opened){
            open();
        }
        nativeStart(nativeAudioOutput);
    }

    public void pause()
    {
        if(!opened)
            return;
        nativePause(nativeAudioOutput);
    }

    public void flush()
    {
        if(!opened)
            return;
        nativeFlush(nativeAudioOutput);
    }

    public int GetSampleRate()
    {
        return nativeGetSampleRate(nativeAudioOutput);
    }



    /**
     * Native methods
     */
    private static native int nativeOpen(long ndk, int sampleRate);
    private static native void nativeClose(long ndk);
    private static native void nativeStart(long ndk);
    private static native void nativePause(long ndk);
    private static native void nativeFlush(long ndk);
    private static native int nativeGetSampleRate(long ndk);

    AVSyncFlinger flinger;
}
