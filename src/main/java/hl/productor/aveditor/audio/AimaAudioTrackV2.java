/*
 * Connects the base class's lifecycle hooks to an `AudioTrackPositionTracker`. On each
 * initialisation it zeroes the written-byte counter, resets the tracker and hands it the current
 * track, frame size and buffer size. Start and pause are forwarded to the tracker, and stop resets
 * both the counter and the tracker. The listener only logs what the tracker reports, adding the
 * frames written so far or the time since the last feed.
 */
package hl.productor.aveditor.audio;

import android.os.SystemClock;
import android.util.Log;

class AimaAudioTrackV2 extends AimaAudioTrack {
    private static final String TAG = "yzffmpeg";

    private AudioTrackPositionTracker audioTrackPositionTracker;

    AimaAudioTrackV2(long nativeAudioTrack, int sr, int ch, int buf_nframe) {
        super(nativeAudioTrack, sr, ch, buf_nframe);
        audioTrackPositionTracker = new AudioTrackPositionTracker(new PositionTrackerListener());
    }

    /**
     * Runs after every successful track creation and after an in-place flush, so the tracker
     * always follows the current track and written frames count from zero for it.
     */
    protected void onInited() {
        writtenPcmBytes = 0;
        audioTrackPositionTracker.reset();
        audioTrackPositionTracker.setAudioTrack(this.audioTrack, this.bytesPerFrame, this.bufferSize);
    }

    protected void onStart() {
        audioTrackPositionTracker.start();
    }

    protected void onPause() {
        audioTrackPositionTracker.pause();
    }

    /**
     * The base class releases the track right after this hook, so the tracker is cleared before
     * the track goes away.
     */
    protected void onStop() {
        writtenPcmBytes = 0;
        audioTrackPositionTracker.reset();
    }

    /**
     * For example, 8820 written bytes in stereo (4 bytes per frame) give 2205 frames.
     */
    private long getWrittenFrames() {
        return writtenPcmBytes / bytesPerFrame;
    }

    private final class PositionTrackerListener implements AudioTrackPositionTracker.Listener {

        @Override
        public void onPositionFramesMismatch(long audioTimestampPositionFrames,
                                             long audioTimestampSystemTimeUs, long systemTimeUs, long playbackPositionUs) {
            String message = "Spurious audio timestamp (frame position mismatch): "
                            + audioTimestampPositionFrames + ", " + audioTimestampSystemTimeUs
                            + ", " + systemTimeUs + ", " + playbackPositionUs + ", " + getWrittenFrames();
            Log.w(TAG, message);
        }

        @Override
        public void onSystemTimeUsMismatch(long audioTimestampPositionFrames,
                                           long audioTimestampSystemTimeUs, long systemTimeUs, long playbackPositionUs) {
            String message = "Spurious audio timestamp (system clock mismatch): "
                            + audioTimestampPositionFrames + ", " + audioTimestampSystemTimeUs
                            + ", " + systemTimeUs + ", " + playbackPositionUs + ", " + getWrittenFrames();
            Log.w(TAG, message);
        }

        @Override
        public void onInvalidLatency(long latencyUs) {
            Log.w(TAG, "Ignoring impossibly large audio latency: " + latencyUs);
        }

        @Override
        public void onPositionAdvancing(long playoutStartSystemTimeMs) {
        }

        /**
         * The gap since the last `writeBuffer` call; a last feed at 10000 ms and an underrun at
         * 10250 ms log 250.
         */
        @Override
        public void onUnderrun(int bufferSize, long bufferSizeMs) {
            final long elapsedSinceLastFeedMs = SystemClock.elapsedRealtime() - lastFeedElapsedRealtimeMs;
            Log.w(TAG, "onUnderrun:  " + bufferSize + ", " + bufferSizeMs + "," + elapsedSinceLastFeedMs);
        }
    }
}
