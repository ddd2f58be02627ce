/*
 * Wraps a native timeline handle so Java callers can set its length, seek it and read its current
 * and next positions in milliseconds or seconds. Each native call runs under the same lock that
 * guards handle replacement, so a call never reaches native code while setNativeTimeLine is
 * swapping the handle.
 */
package hl.productor.aveditor.oldtimeline;

public class AVSyncTimeLine {
    private long nativeTimeLine;
    private long mDurationMs;
    private Object lock = new Object();

    AVSyncFlinger flinger;

    public AVSyncTimeLine(AVSyncFlinger flinger, long nativeTimeLine) {
        this.flinger = flinger;
        this.nativeTimeLine = nativeTimeLine;
    }

    public void setNativeTimeLine(long nativeTimeLine) {
        synchronized (lock) {
            this.nativeTimeLine = nativeTimeLine;
        }
    }

    public void SetTLDurationMs(long durationMs) {
        // The duration is cached in Java, so GetDurationMs reads this field and does not query the
        // native timeline.
        mDurationMs = durationMs;
        synchronized (lock){
            nativeSetTLDuration(nativeTimeLine, durationMs);
        }
    }

    public void SetTLDurationSec(float durationSec) {
        // The cast truncates toward zero, e.g. 2.5f becomes 2500 ms and 0.0019f becomes 1 ms.
        SetTLDurationMs((long) (durationSec*1000f));
    }

    public void SeekMs(long ms) {
        synchronized (lock){
            nativeSeek(nativeTimeLine, ms);
        }
    }

    public void SeekSec(float sec) {
        SeekMs((long) (sec*1000f));
    }

    public long GetCurrentMs() {
        synchronized (lock) {
            return nativeGetCurrentMs(nativeTimeLine);
        }
    }

    public float GetCurrentSec() {
        return GetCurrentMs()/1000f;
    }

    public long GetDurationMs() {
        return mDurationMs;
    }

    /**
     * Derived from the cached value, e.g. 2500 ms gives 2.5f.
     */
    public float GetDurationSec() {
        return GetDurationMs()/1000f;
    }

    public long GetNextMs() {
        synchronized (lock) {
            return nativeGetNextMs(nativeTimeLine);
        }
    }


    private native void nativeSetTLDuration(long nativeTimeLine, long mDurationMs);
    private native void nativeStart(long nativeTimeLine);
    private native void nativePause(long nativeTimeLine);
    private native void nativeSeek(long nativeTimeLine, long msec);
    private native long nativeGetCurrentMs(long nativeTimeLine);
    private native long nativeGetNextMs(long nativeTimeLine);
}
