/*
 * Owns a native speed curve through a raw handle and converts media times between raw and real
 * positions using it. The curve's points come from ratio pairs, millisecond timestamps or a
 * string, and can be read back by index or as a string. trimRangeMs returns a new instance that
 * owns a separate handle. release frees the handle only while it is nonzero, and finalize calls
 * it, so explicit release followed by finalization frees the handle once.
 */
package hl.productor.aveditor;

public class VariantSpeed {
    /**
     * Zero means no native object is held; release checks it and resets it to zero afterwards.
     */
    private long ndk = 0;

    public VariantSpeed() {
        AVEditorEnvironment.loadLibOnce();
        ndk = nativeCreate();
    }

    /**
     * Adopts a handle returned by nativeTrimRangeMs; the new instance frees it through its own
     * release.
     */
    private VariantSpeed(long ndk) {
        AVEditorEnvironment.loadLibOnce();
        this.ndk = ndk;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {
        if (ndk != 0) {
            nativeRelease(ndk);
            ndk = 0;
        }
    }

    /**
     * The end is computed from the duration, e.g. start 1000 and duration 500 give end 1500;
     * setRatioPointsV2 passes the end directly.
     */
    public VariantSpeed setRatioPointsV1(float[] ratios, float[] speeds, int length, long start, long duration) {
        nativeSetPointsRatio(ndk, ratios, speeds, length, start, start + duration);
        return this;
    }

    public VariantSpeed setRatioPointsV2(float[] ratios, float[] speeds, int length, long start, long end) {
        nativeSetPointsRatio(ndk, ratios, speeds, length, start, end);
        return this;
    }

    /**
     * length gives how many entries of the two arrays are passed to the native side.
     */
    public VariantSpeed setPointsMs(long[] ptsMs, float[] speeds, int length) {
        nativeSetPoints(ndk, ptsMs, speeds, length);
        return this;
    }

    public VariantSpeed setPointStr(String points) {
        nativeSetPointsStr(ndk, points);
        return this;
    }

    public String getPointsStr() {
        return nativeGetPointsStr(ndk);
    }

    public int getPointNum() {
        return nativeGetPointNum(ndk);
    }

    public long getPointPtsMs(int index) {
        return nativeGetPointPtsMs(ndk, index);
    }

    public float getPointSpeed(int index) {
        return nativeGetPointSpeed(ndk, index);
    }

    /**
     * Maps a raw timestamp onto the speed-adjusted timeline; getRawPtsMs performs the opposite
     * mapping.
     */
    public long getRealPtsMs(long raw) {
        return nativeGetRealPtsMs(ndk, raw);
    }

    public long getRawPtsMs(long real) {
        return nativeGetRawPtsMs(ndk, real);
    }

    public long getRealDurMs(long rawBeginMs, long rawEndMs) {
        return nativeGetRealDurationMs(ndk, rawBeginMs, rawEndMs);
    }

    public long getTotalRealDurMs() {
        return nativeGetTotalRealDurationMs(ndk);
    }

    /**
     * The returned curve is separate from this one, and each must be released on its own.
     */
    public VariantSpeed trimRangeMs(long rawBeginMs, long rawEndMs) {
        return new VariantSpeed(nativeTrimRangeMs(ndk, rawBeginMs, rawEndMs));
    }


    private native long nativeCreate();

    private native void nativeRelease(long ndk);

    private native void nativeSetPointsRatio(long ndk, float[] ratios, float[] speeds, int length, long start, long end);

    private native void nativeSetPoints(long ndk, long[] ptsMs, float[] speeds, int length);

    private native void nativeSetPointsStr(long ndk, String points);

    private native String nativeGetPointsStr(long ndk);

    private native int nativeGetPointNum(long ndk);

    private native float nativeGetPointSpeed(long ndk, int index);

    private native long nativeGetPointPtsMs(long ndk, int index);

    private native long nativeGetRealPtsMs(long ndk, long raw);

    private native long nativeGetRawPtsMs(long ndk, long real);

    private native long nativeGetRealDurationMs(long ndk, long rawBeginMs, long rawEndMs);

    private native long nativeGetTotalRealDurationMs(long ndk);

    private native long nativeTrimRangeMs(long ndk, long rawBeginMs, long rawEndMs);
}
