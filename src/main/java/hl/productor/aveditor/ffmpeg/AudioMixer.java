/*
 * Wraps a native PCM mixer created with an output sample rate, a channel count, a sample-format
 * string and a wave-protect flag. configure describes the input format, and the six-argument form
 * also gives the output format. put feeds PCM bytes to the input at an index, setVolume scales
 * that input, and recv reads mixed bytes back into an array. The handle lives in ndkCalculator;
 * release frees it and sets it to 0, and finalize calls release.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

public class AudioMixer {
    private long ndkCalculator = 0;

    public AudioMixer(int sample_rate, int channels, String sample_fmt, boolean merge_wave_protect) {
        AVEditorEnvironment.loadLibOnce();
        ndkCalculator = nativeCreateNdkAudioMixer(sample_rate, channels, sample_fmt, merge_wave_protect);
    }

    /**
     * Zeroing the handle after the native free means a later release, including the one from
     * finalize, skips the native call.
     */
    public void release() {
        if (ndkCalculator != 0)
            nativeReleaseNdkAudioMixer(ndkCalculator);
        ndkCalculator = 0;
    }

    public void configure(int sample_rate_in, int channels_in, String sample_fmt_in,
                          int sample_rate_out, int channels_out, String sample_fmt_out) {
        nativeConfigure(ndkCalculator, sample_rate_in, channels_in, sample_fmt_in,
                sample_rate_out, channels_out, sample_fmt_out);
    }

    public void configure(int sample_rate_in, int channels_in, String sample_fmt_in) {
        nativeConfigureSingle(ndkCalculator, sample_rate_in, channels_in, sample_fmt_in);
    }

    public void put(int index, byte[] pcmData, int pcmSize) {
        // Hands pcmSize bytes of pcmData to the mixer input numbered index.
        nativePut(ndkCalculator, index, pcmData, pcmSize);
    }

    public int recv(byte[] array, int start, int cnt) {
        // Asks the native mixer to write up to cnt bytes into array from offset start and returns
        // its result unchanged.
        return nativeRecv(ndkCalculator, array, start, cnt);
    }

    public void setVolume(int index, float volume) {
        nativeSetVolume(ndkCalculator, index, volume);
    }

    // static
    public static void test(String file1, String file2, String dst) {
        // Static and needs no mixer instance: it passes two input paths and a destination path
        // straight to the native side.
        nativeTest(file1, file2, dst);
    }

    // native
    private native long nativeCreateNdkAudioMixer(int sample_rate, int channels, String format, boolean merge_wave_protect);
    private native void nativeReleaseNdkAudioMixer(long ndk);
    private native void nativeConfigure(long ndk,
                                        int sample_rate_in, int channels_in, String sample_fmt_in,
                                        int sample_rate_out, int channels_out, String sample_fmt_out);
    private native void nativeConfigureSingle(long ndk, int sample_rate_in,
                                              int channels_in, String sample_fmt_in);
    private native void nativePut(long ndk, int in_index, byte[] pcmData, int pcmSize);
    private native int nativeRecv(long ndk, byte[] array, int start, int cnt);
    private static native void nativeTest(String file1, String file2, String dst);
    private native void nativeSetVolume(long ndk, int index, float volume);

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
