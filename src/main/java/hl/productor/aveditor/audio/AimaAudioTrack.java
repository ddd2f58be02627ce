/*
 * Plays 16-bit PCM that native code places in a shared direct buffer, using an Android
 * `AudioTrack` in streaming mode. The constructor sizes the buffer and passes it to the native
 * side. Native code then calls `writeBuffer` with a byte range inside that buffer. The
 * `AudioTrack` is created lazily by `open`, started if it is not playing, and released by `stop`
 * on a helper thread. Empty `onInited`/`onStart`/`onPause`/`onStop` hooks let a subclass follow
 * the track's lifecycle.
 */
package hl.productor.aveditor.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.utils.ThreadUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

class AimaAudioTrack {
    protected static final String TAG = "yzffmpeg";

    /**
     * Null until the first `open`, and again after `stop` or a failed initialisation; the next
     * `open` builds a fresh track.
     */
    protected AudioTrack audioTrack = null;
    /**
     * Byte size given to the `AudioTrack` constructor: the platform minimum times the factor of 4.
     */
    protected int bufferSize = 0;

    private ByteBuffer byteBuffer;

    protected int sampleRate = 44100;
    protected int channels = 2;
    protected int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    protected int bytesPerFrame = 0;

    private float volume = 1.0f;

    private long nativeAudioTrack;
    private final ThreadUtils.ThreadChecker threadChecker = new ThreadUtils.ThreadChecker();

    AimaAudioTrack(long nativeAudioTrack, int sr, int ch, int buf_nframe) {
        this.nativeAudioTrack = nativeAudioTrack;

        double bufferSizeFactor = 4;

        Log.d(TAG, "AVEditorAudioTrack(sampleRate=" + sr +", channels=" + ch +
                ", bufferFrameCount=" + buf_nframe + ", bufferSizeFactor=" + bufferSizeFactor + ")");
        // Get the minimum buffer size required for the successful creation of
        // an AudioTrack
        // object to be created in the MODE_STREAM mode. Note that this size
        // doesn't
        // guarantee a smooth playback under load.
        int channelConfig = (ch == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(
                        sr,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT);

        // 16-bit PCM: two bytes per sample per channel.
        bytesPerFrame = ch * 2;

        // For example, a minimum of 3528 bytes becomes a `bufferSize` of 14112 bytes.
        minBufferSize = (int)(minBufferSize * bufferSizeFactor);
        Log.d(TAG, "minBufferSizeInBytes: " + minBufferSize);
        this.channels = ch;
        this.sampleRate = sr;
        this.bufferSize = minBufferSize;
        this.channelConfig = channelConfig;

        // Capacity is `bytesPerFrame` × `buf_nframe`; stereo with 1024 frames gives 4096 bytes.
        byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * buf_nframe);

        // Hands the direct buffer to native code; the `byteBuffer` field keeps it referenced for
        // this object's whole lifetime.
        nCacheDirectBufferAddress(this.nativeAudioTrack, byteBuffer);

        Log.d(TAG, "byteBuffer.capacity: " + byteBuffer.capacity());
    }

    /**
     * Creates the track if needed, returns at once if it is already playing, and otherwise starts
     * it. Because of this, a write after `pause` resumes playback.
     */
    public boolean open() {
        if (audioTrack == null) {
            if (!initializeAudioTrack())
                return false;
        }
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            return true;
        return start();
    }

    /**
     * Running total of bytes reported by `write`; the subclass resets it when a track is
     * initialised or stopped.
     */
    protected long writtenPcmBytes = 0;
    protected long lastFeedElapsedRealtimeMs;

    /**
     * `offsetInBytes` and `sizeInBytes` address the shared buffer. On API 21+ the write is
     * non-blocking, so fewer bytes than requested may be taken. The return value, clamped to the
     * range 0 to `sizeInBytes`, tells the caller how much was consumed.
     */
    public int writeBuffer(int offsetInBytes, int sizeInBytes) {
        if (!open())
            return 0;
        int bytesWritten = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The write reads `sizeInBytes` bytes starting at the buffer's position, so the
            // position must be set to the offset first.
            byteBuffer.rewind();
            byteBuffer.position(offsetInBytes);
            bytesWritten = audioTrack.write(byteBuffer, sizeInBytes, AudioTrack.WRITE_NON_BLOCKING);
        } else {
            byte[] pcmData = new byte[sizeInBytes];
            byteBuffer.rewind();
            byteBuffer.position(offsetInBytes);
            byteBuffer.get(pcmData);
            bytesWritten = audioTrack.write(pcmData, 0,
                            sizeInBytes);
            byteBuffer.position(offsetInBytes + bytesWritten);
        }
        writtenPcmBytes += Math.max(0, Math.min(sizeInBytes, bytesWritten));

        // A negative return from `write` becomes 0, and a return larger than requested becomes
        // `sizeInBytes`.
        bytesWritten = Math.max(0, Math.min(sizeInBytes, bytesWritten));
        // Time of the last feed, read by the subclass when it logs underruns.
        lastFeedElapsedRealtimeMs = SystemClock.elapsedRealtime();
        return bytesWritten;
    }

    protected void onInited() {
    }

    protected void onStart() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    /**
     * Multiplies before dividing so that precision is kept; at 44100 Hz, 22050 frames give 500000
     * µs, and any remainder is truncated.
     */
    protected long framesToDurationUs(long framesWritten) {
        return (framesWritten * 1000000L) / sampleRate;
    }

    /**
     * On API 23+ the track reports its actual size in frames. Otherwise the size is derived from
     * the requested bytes: 14112 / 4 = 3528 frames, about 80000 µs at 44100 Hz.
     */
    public long getAudioTrackBufferSizeInUs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioTrack != null) {
            return framesToDurationUs(audioTrack.getBufferSizeInFrames());
        }

        return framesToDurationUs(bufferSize / bytesPerFrame);
    }

    /**
     * `onStart` runs before `play` so a tracker starts together with playback. The stored volume
     * is reapplied on every start, because a newly created track does not carry it. If `play`
     * throws, or the track is not playing afterwards, `stop` releases the track and `false` is
     * returned.
     */
    public boolean start() {
        Log.d(TAG, "startPlayout");

        try {
            if (audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    onStart();
                    audioTrack.play();
                }
            }
            setStreamVolume(volume);
        } catch (IllegalStateException e) {
            AVEditorEnvironment.reportError("fatalaudio", "starterr " + e.getMessage());
            Log.e(TAG, "AudioTrack.play failed: " + e.getMessage());
            stop();
            return  false;
        }

        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            Log.e(TAG, "AudioTrack.play failed - incorrect state :" + audioTrack.getPlayState());
            stop();
            return false;
        }

        return true;
    }

    /**
     * Always releases the track, so the next write creates a new one and `onInited` runs again.
     */
    public boolean stop() {
        Log.d(TAG, "stopPlayout");
        onStop();
        logUnderrunCount();
        releaseAudioTrack();
        return true;
    }

    /**
     * Keeps the track; the next `open` sees it is not playing and calls `start`.
     */
    public boolean pause() {
        if (audioTrack != null) {
            onPause();
            audioTrack.pause();
        }
        return true;
    }

    /**
     * Below API 25 a flush is done by releasing the whole track through `stop`. On newer versions
     * the track is paused and flushed in place, and `onInited` resets the counters.
     */
    public boolean flush() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            stop();
            return true;
        }
        if (audioTrack != null) {
            audioTrack.pause();
            audioTrack.flush();
            onInited();
        }
        return true;
    }

    /**
     * Stores the volume even when there is no track, so `start` can apply it later; both channels
     * get the same gain.
     */
    public boolean setStreamVolume(final float volume) {

        if (this.volume != volume) {
            this.volume = volume;
            Log.d(TAG, "setStreamVolume(" + volume + ")");
        }

        if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
        return true;
    }

    private void logUnderrunCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (audioTrack != null)
                Log.d(TAG, "underrun count: " + audioTrack.getUnderrunCount());
        }
    }

    /**
     * Any creation failure, or a track not in `STATE_INITIALIZED`, is reported and the track
     * released, so a later `open` retries from scratch. `onInited` runs only on success.
     */
    private boolean initializeAudioTrack() {
        if (audioTrack == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    audioTrack = createAudioTrackOnLollipopOrHigher(
                            sampleRate, channelConfig, bufferSize);
                } else {
                    audioTrack = createAudioTrackOnLowerThanLollipop(
                            sampleRate, channelConfig, bufferSize);
                }
            } catch (IllegalArgumentException e) {
                AVEditorEnvironment.reportError("fatalaudio", "initerr " + e.getMessage());
                Log.e(TAG, e.getMessage());
                releaseAudioTrack();
                return false;
            }
        }
        if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "Initialization of audio track failed.");
            AVEditorEnvironment.reportError("fatalaudio", "Initialization failed");
            releaseAudioTrack();
            return false;
        }

        onInited();
        return true;
    }

    /**
     * The field is cleared before the release so other calls already see no track. The caller
     * waits at most 2000 ms; on timeout it only logs and returns while the release thread keeps
     * running.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            AudioTrack toRelease = audioTrack;
            audioTrack = null;

            if (toRelease != null) {

                // Release on a separate thread and wait at most two seconds for it.
                final CountDownLatch releaseDone = new CountDownLatch(1);

                class ReleaseThread extends Thread {
                    private AudioTrack toRelease;
                    private CountDownLatch releaseDone;

                    ReleaseThread(AudioTrack track, CountDownLatch done) {
                        super("AudioTrackReleaseThread");

                        toRelease  = track;
                        releaseDone = done;
                    }

                    @Override
                    public void run() {

                        try {
                            // The countdown sits in `finally`, so a throw from `flush` or
                            // `release` still frees the waiting caller instead of holding it for
                            // the full timeout.
                            toRelease.flush();
                            toRelease.release();
                        } finally {
                            releaseDone.countDown();
                        }
                    }
                };

                (new ReleaseThread(toRelease, releaseDone)).start();
                if (!ThreadUtils.awaitUninterruptibly(releaseDone, 2 * 1000)) {
                    Log.e(TAG, "AudioTrack Release Timeout");
                }
            }
        }
    }

    // Creates an AudioTrack instance for Android L (API level 21) and higher.
    private static AudioTrack createAudioTrackOnLollipopOrHigher(int sampleRateInHz, int channelConfig,
                    int bufferSizeInBytes) {
        Log.d(TAG, "createAudioTrackOnLollipopOrHigher");
        final int nativeOutputSampleRate =
                        AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "nativeOutputSampleRate: " + nativeOutputSampleRate);
        // A sample-rate mismatch is only logged; the track is still built at the requested rate.
        if (sampleRateInHz != nativeOutputSampleRate) {
            Log.w(TAG, "Unable to use fast mode since requested sample rate is not native");
        }

        AudioAttributes.Builder attrs =
                        new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN);

        // Streaming mode with a newly generated audio session id.
        return new AudioTrack(attrs.build(),
                        new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRateInHz).setChannelMask(channelConfig)
                                        .build(),
                        bufferSizeInBytes, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
    }

    /**
     * Before API 21 the stream-type constructor is used, with the same encoding, rate, channels
     * and buffer size.
     */
    private static AudioTrack createAudioTrackOnLowerThanLollipop(int sampleRateInHz, int channelConfig,
                    int bufferSizeInBytes) {
        return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }

    private native void nAudioTrackReset(long context);
    private native void nCacheDirectBufferAddress(long context, ByteBuffer byteBuffer);
}
