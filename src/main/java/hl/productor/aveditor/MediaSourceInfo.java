/*
 * Opens a media source through a native handle created in the constructor and answers queries
 * about it. Each accessor passes the handle and one selector byte to a typed native getter:
 * integer, float, boolean or string. Native times come back in microseconds and are divided down
 * to milliseconds, which truncates. The handle is held until release() or finalization sets it to
 * 0, so callers should call release() when done; the static duration helper follows that create,
 * read and release order.
 */
package hl.productor.aveditor;

/*
 * 文件描述： 获取 源 可用信息
 */
public class MediaSourceInfo {
    /**
     * Selector bytes passed as the type argument of the native getters; each accessor uses one of
     * them, and the getter it calls decides whether the value is read as a long, float, boolean or
     * string.
     */
    private final static byte kInfoWidth= 0;
    private final static byte kInfoHeight= 1;
    private final static byte kInfoDisWidth= 2;
    private final static byte kInfoDisHeight= 3;
    private final static byte kInfoRotate = 4;
    private final static byte kInfoGopSize = 5;
    private final static byte kInfoFrameRate = 6;
    private final static byte kInfoDuration = 7;
    private final static byte kInfoACodec = 8;
    private final static byte kInfoVCodec = 9;
    private final static byte kInfoAudioStream = 10;
    private final static byte kInfoVideoStream = 11;

    private final static byte kMediaInfo = 12;

    /**
     * Seek modes that callers pass through as the type argument of getRealSpotTimeUs/Ms.
     */
    public final static byte kSeekTypePrev = 0;
    public final static byte kSeekTypeBack = 1;
    public final static byte kSeekTypeCloset = 2;

    /**
     * Native object handle; 0 means it was never created or has already been released.
     */
    private long ndk;

    public MediaSourceInfo(String sourcePath) {
    	this(sourcePath,false);
    }
    
    public MediaSourceInfo(String sourcePath, boolean innerDecoder) {
        AVEditorEnvironment.loadLibOnce();
        // The library set-up call comes first because nCreate is the first native call a new
        // instance makes.
        ndk = nCreate(sourcePath,innerDecoder);
    }

    protected void finalize() throws Throwable {
        releaseInternal();
        super.finalize();
    }

    private void releaseInternal() {
        // The 0 check makes release repeatable: after the first call the handle is 0, so a later
        // release() or finalize() skips nRelease.
        if (ndk != 0) {
            nRelease(ndk);
            ndk = 0;
        }
    }

    public synchronized void release() {
        releaseInternal();
    }

    public int width() {
        return (int) nGetIntInfo(ndk,kInfoWidth);
    }

    public int height() {
        return (int) nGetIntInfo(ndk,kInfoHeight);
    }

    public int displayWidth() {
        return (int) nGetIntInfo(ndk,kInfoDisWidth);
    }

    public int displayHeight() {
        return (int) nGetIntInfo(ndk,kInfoDisHeight);
    }

    public int rotation() {
        return (int) nGetIntInfo(ndk,kInfoRotate);
    }

    //底层返回微秒，换算为毫秒
    public long durationMs() {
        // Integer division truncates, so 2,500,999 us gives 2500 ms.
        return nGetIntInfo(ndk,kInfoDuration)/1000;
    }

    public float GOPSize() {
        return nGetFloatInfo(ndk,kInfoGopSize);
    }

    public float frameRate() {
        return nGetFloatInfo(ndk,kInfoFrameRate);
    }

    public String audioCodecName() {
        return nGetStringInfo(ndk,kInfoACodec);
    }

    public String videoCodecName() {
        return nGetStringInfo(ndk,kInfoVCodec);
    }

    public String getInfoString() {
        return nGetStringInfo(ndk,kMediaInfo);
    }

    public boolean hasStream(boolean isAudioStream) {
    	byte info = isAudioStream?kInfoAudioStream:kInfoVideoStream;
        return nGetBoolInfo(ndk, info);
    }

    /**
     * @param startMs 开始时间 单位ms
     * @param durationMs 持续时间 单位ms
     * @return 多少字节
     */
    public long getLosslessCompressedByteSize(int startMs, int durationMs){
        // The 1000L factor makes each multiply a long one, so 3,000,000 ms becomes 3,000,000,000
        // us, which is beyond int range.
        return nGetLosslessCompressedSize(ndk, startMs * 1000L, 1000L * durationMs);
    }

    public static long getMediaSourceDurationMs(String sourcePath){
        MediaSourceInfo mediaSourceInfo = new MediaSourceInfo(sourcePath);
        long durationMs = mediaSourceInfo.durationMs();
        mediaSourceInfo.release();
        return durationMs;
    }

    /**
     * 获取距离时间最近的前/后端帧 关键帧 时间 单位 us
     * @param timeUs 微妙为单位
     * @param type  0 获取当前，或者上一个关键帧, kSeekTypePrev/kSeekTypeBack/kSeekTypeCloset
     * @return 时间 微妙为单位
     */
    public long getRealSpotTimeUs(long timeUs,int type) {
        return nGetRealSpotTime(ndk, timeUs, type);
    }

    /**
     * 获取距离时间最近的前/后端帧 关键帧 时间 单位 ms
     * @param timeMs ms为单位
     * @param type  0 获取当前，或者上一个关键帧, kSeekTypePrev/kSeekTypeBack/kSeekTypeCloset
     * @return 时间 ms为单位
     */
    public long getRealSpotTimeMs(long timeMs,int type) {
        // timeMs*1000 is a long product, and the result truncates, so a spot at 1,234,567 us
        // returns 1234 ms.
        return getRealSpotTimeUs(timeMs*1000,type) / 1000;
    }

    private native long nCreate(String fileName,boolean innerDecoder);
    
    private native long nGetIntInfo(long ndk, int type);
    private native float nGetFloatInfo(long ndk, int type);
    private native boolean nGetBoolInfo(long ndk, int type);
    private native String nGetStringInfo(long ndk, int type);
    private native long nGetRealSpotTime(long ndk, long timeUs, int type);
    private native long nGetLosslessCompressedSize(long ndk, long lsTimeUs, long durationUs);
    private native void nRelease(long ndk);
}
