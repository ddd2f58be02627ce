package hl.productor.aveditor.codec;

import android.media.MediaCodec;
import android.util.Log;

/**
 * MediaCodec chores that must not block the caller.
 */
class MediaCodecHelper {
    private static final String TAG = "MediaCodecHelper";

    /** Stops and releases the codec on a thread of its own (release can hang on some devices). */
    static void releaseOnIndependentThread(final MediaCodec codec) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    codec.stop();
                } catch (Exception e) {
                    Log.e(TAG, "codec stop failed", e);
                }
                try {
                    codec.release();
                } catch (Exception e) {
                    Log.e(TAG, "codec release failed", e);
                }
            }
        }, "MediaCodecRelease").start();
    }
}
