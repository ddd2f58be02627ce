package hl.productor.aveditor.ffmpeg;

/**
 * The engine's one-shot FFmpeg jobs (trim, compress, reverse, voice change, GIF) and their progress.
 * Each job runs synchronously on the caller's thread and returns when the output file is written
 * (0 = success); another thread polls {@link #nativeGetProgress()}. The libraries are loaded by
 * AVEditorEnvironment.loadLibOnce() before any of these is called.
 */
public class AVTools {
    /** Progress 0..100 of the running job. */
    public static native int nativeGetProgress();

    /** Cancels the running job. */
    public static native void nativeAbort();

    public static native int nativeAVTrim(SerializeEditData editData);

    public static native int nativeMultiAVTrim(SerializeEditData editData);

    public static native int nativeVideoCompress(SerializeEditData editData);

    public static native int nativeReverse(SerializeEditData editData);

    public static native int nativeAudioChangeTone(SerializeEditData editData);

    public static native int nativeMakeGif(SerializeEditData editData);

    /** Real duration of the media file in ms; 0 or less when unknown. */
    public static native int nativeGetAudioRealDuration(String path);
}
