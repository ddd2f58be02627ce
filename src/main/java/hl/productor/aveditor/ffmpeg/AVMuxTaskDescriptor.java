/*
 * Describes a job that muxes an audio item and a video item into one output file of a given
 * duration, with a choice of video encoder and compression level. The constructor and the chained
 * setters only store values; no getters exist here. Both the constructor and resetMuxFile pass the
 * output path through ScopedStorageURI.wrapperPathForJNI with the flag true, while AVClipItem
 * passes source paths with false.
 */
package hl.productor.aveditor.ffmpeg;

public class AVMuxTaskDescriptor {
    private String muxFile = null;
    private long muxDurationMs = 0;
    private String tmpFileDir = null;
    private String customMetadata = null;
    /**
     * The items are plain Objects, and nothing here checks what is stored in them.
     */
    private Object audioItem = null;
    private Object videoItem = null;
    /**
     * Defaults to H264 with high-quality compression until setEncoderParameters is called;
     * vencoder takes a kVideoEncoder_ value and compressLevel takes a kCompressLevel_ value.
     */
    private int vencoder = kVideoEncoder_H264;
    private int compressLevel = kCompressLevel_HQuality;

    public static final int kVideoEncoder_MPEG4 = 0;
    public static final int kVideoEncoder_H264  = 1;

    public static final int kCompressLevel_Fast     = 0;
    public static final int kCompressLevel_HQuality = 1;

    public AVMuxTaskDescriptor(String muxFile, long muxDurationMs, String cache_dir) {
        this.muxFile = ScopedStorageURI.wrapperPathForJNI(muxFile, true);
        this.muxDurationMs = muxDurationMs;
        this.tmpFileDir = cache_dir;
    }

    public AVMuxTaskDescriptor setVideoItem(Object videoItem) {
        this.videoItem = videoItem;
        return this;
    }

    public AVMuxTaskDescriptor setEncoderParameters(int vencoder, int compressLevel) {
        this.vencoder = vencoder;
        this.compressLevel = compressLevel;
        return this;
    }

    public AVMuxTaskDescriptor setAudioItem(Object audioItem) {
        this.audioItem = audioItem;
        return this;
    }

    public AVMuxTaskDescriptor setCustomMetaData(String metaData) {
        this.customMetadata = metaData;
        return this;
    }

    /*
     * 更换合成文件路径
     */
    public void resetMuxFile(String temp_mux_file) {
        this.muxFile = ScopedStorageURI.wrapperPathForJNI(temp_mux_file, true);
    }
}
