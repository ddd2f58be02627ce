/*
 * Wraps a native analyser that loads waveform sample data for a source file and, optionally, beat
 * times from a TensorFlow Lite model. The constructor creates the native object with a weak
 * reference to itself, then starts a background thread. That thread initialises the native object,
 * sets inited and calls onInited. If beat_tracker is set, it copies the model into the cache dir,
 * initialises beat tracking, sets beats_inited and calls onBeatsInited. It calls onAudioWaveExit
 * last. Query methods return 0 or do nothing until their flag is set, and close aborts before
 * releasing.
 */
package hl.productor.aveditor.ffmpeg;

import android.content.Context;
import android.text.TextUtils;

import hl.productor.aveditor.AVEditorEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AudioWaveForm {
    private long ndk;
    /**
     * Volatile because the background thread sets these flags and callers read them on other
     * threads; inited is set even when the native side reports a stop.
     */
    private volatile boolean inited = false;
    private volatile boolean beats_inited = false;
    private OnAudioWaveFormListener wavelistener;
    public interface OnAudioWaveFormListener {
        void onInited(final AudioWaveForm receiver);
        void onBeatsInited(final AudioWaveForm receiver);
        void onAudioWaveExit(final AudioWaveForm receiver);
    }

    public AudioWaveForm(Context context, String src, String cache_dir, boolean beat_tracker, OnAudioWaveFormListener cb) {
        AVEditorEnvironment.loadLibOnce();
        wavelistener = cb;

        // The WeakReference means the native side's reference alone does not keep this object
        // reachable.
        ndk = nativeCreate(new WeakReference<>(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The MD5 hex of the path gives nativeInit a fixed-length name that depends only
                // on the path.
                String digest_name = stringToMD5(src);
                String cache_dir_adjust = cache_dir;
                // cache_dir is used without a null check, so it must not be null.
                if (!cache_dir.endsWith("/")) {
                    cache_dir_adjust += "/";
                }
                nativeInit(ndk, src, digest_name, cache_dir_adjust);
                inited = true;
                // The callback is skipped when nativeHadStop reports true, but the flag above is
                // set either way.
                if (!nativeHadStop(ndk)) {
                    if (wavelistener != null)
                        wavelistener.onInited(AudioWaveForm.this);
                }

                if (beat_tracker) {
                    // getTfModelFile can return null (empty cache dir or a failed copy), and that
                    // null goes straight to nativeBeatsInit.
                    String modelPath = getTfModelFile(context, cache_dir);
                    nativeBeatsInit(ndk, modelPath);
                    beats_inited = true;
                    if (!nativeHadStop(ndk)) {
                        if (wavelistener != null)
                            wavelistener.onBeatsInited(AudioWaveForm.this);
                    }
                }
                // Runs whether or not a stop was reported, and, like the other callbacks, on this
                // background thread rather than on the caller's thread.
                if (wavelistener != null)
                    wavelistener.onAudioWaveExit(AudioWaveForm.this);
            }
        }).start();
    }

    /**
     * Hashes the UTF-8 bytes and writes lowercase hex, padding any byte below 0x10 with a leading
     * zero (0x0a becomes "0a"), so the 16-byte digest always gives 32 characters. Returns null if
     * MD5 or UTF-8 is unavailable.
     */
    public static String stringToMD5(String plainText) {
        byte[] digestBytes = null;
        try {
            digestBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = null;
        md5code = new StringBuilder(2 * digestBytes.length);
        for (int i = 0; i < digestBytes.length; i++) {
            int tmp = digestBytes[i] & 0xFF;
            if (tmp < 0x10)
                md5code.append("0");
            md5code.append(Integer.toHexString(tmp));
        }
        return md5code.toString();
    }

    private static boolean isFileValid(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            return true;
        }
        return false;
    }

    /**
     * Static synchronized, so instances copy the model one at a time. If a file already exists at
     * cache_dir plus the model name, that path is returned. Otherwise the asset under tflitemodel/
     * is copied into cache_dir in 1 KB chunks. Any failure while opening, reading, writing or
     * closing sets modelPath to null, deletes the partial file and returns null.
     */
    private static synchronized String getTfModelFile(Context context, String cache_dir) {
        if (TextUtils.isEmpty(cache_dir)) {
            return null;
        }
        String modelDir = cache_dir;
        String modelName = "tcndbn_GateResNet_trimDataset_2021_06_22_10_07_36.tflite";
        StringBuilder modelPath = new StringBuilder();
        if (modelDir.endsWith("/")) {
            modelPath.append(modelDir).append(modelName);
        } else {
            modelPath.append(modelDir).append("/").append(modelName);
        }
        // Any existing regular file at this path is returned as it is, without checking its
        // contents.
        if (isFileValid(modelPath.toString())) {
            return modelPath.toString();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        int size = 0;
        try {
            is = context.getAssets().open("tflitemodel/" + modelName);
            File tfmodel = new File(cache_dir, modelName);
            fos = new FileOutputStream(tfmodel);
            byte[] buf = new byte[1024];
            while((size=is.read(buf)) != -1) {
                fos.write(buf,0,size);
            }
        } catch (Exception e) {
            modelPath = null;
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (Exception e) {
                modelPath = null;
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                modelPath = null;
            }
        }
        if (modelPath == null) {
            new File(cache_dir, modelName).delete();
        }
        return modelPath != null ? modelPath.toString() : null;
    }


    /**
     * Frees native resources without aborting first, and ndk is not cleared, so finalize still
     * calls nativeFinalize with it later.
     */
    public void release() {
        nativeRelease(ndk);
    }

    public void close() {
        abort();
        release();
    }

    public void abort() {
        nativeAbort(ndk);
    }

    public void seek(long time_ms, double avgPerMs) {
        if (inited)
            nativeSeek(ndk, time_ms, avgPerMs);
    }

    /**
     * Returns 0 until the background thread has finished nativeInit; otherwise it returns the
     * native sample count for requestSize.
     */
    public int getSampleData(short[] samples, int requestSize) {
        if (inited)
            return nativeGetSampleData(ndk, samples, requestSize);
        else
            return 0;
    }

    public int seekAndGetSampleData(long time_ms, long offset, short[] samples, int requestSize) {
        if (inited)
            return nativeSeekGetSampleData(ndk, time_ms, offset, samples, requestSize);
        else
            return 0;
    }

    public int getMaxValue() {
        if (inited)
            return nativeGetMaxValue(ndk);
        else
            return 0;
    }

    public boolean isInited() {
        return inited;
    }

    public void debug(boolean beatDebug) {
        if (inited)
            nativeDebug(ndk, beatDebug);
    }

    public int getBeatsCount() {
        // Returns 0 until the thread has run nativeBeatsInit, which happens only when beat_tracker
        // was true.
        return beats_inited ? nativeGetBeatsCount(ndk) : 0;
    }

    public int getBeatsMs(int[] beatsBuffer) {
        // Passes beatsBuffer.length as the size, so beatsBuffer must not be null.
        return beats_inited ? nativeGetBeatsMs(ndk, beatsBuffer, beatsBuffer.length) : 0;
    }

    /**
     * Calls nativeFinalize, which is a separate native entry from nativeRelease, and then sets the
     * handle to 0.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeFinalize(ndk);
        ndk = 0;
        super.finalize();
    }

    // native
    private native long nativeCreate(Object weakThis);
    private native void nativeInit(long ndk, String src, String hash, String cache_dir);
    private native void nativeRelease(long ndk);
    private native void nativeFinalize(long ndk);
    private native void nativeAbort(long ndk);
    private native void nativeSeek(long ndk, long time_ms, double avgPerMs);
    private native int nativeGetSampleData(long ndk, short[] samples, int requestSize);
    private native int nativeSeekGetSampleData(long ndk, long time_ms, long offset, short[] samples, int requestSize);
    private native int nativeGetMaxValue(long ndk);
    private native boolean nativeHadStop(long ndk);
    private native void nativeDebug(long ndk, boolean beatDebug);
    private native int nativeBeatsInit(long ndk, String modelPath);
    private native int nativeGetBeatsCount(long ndk);
    private native int nativeGetBeatsMs(long ndk, int[] array, int size);
}
