package hl.productor.aveditor.audio;

import android.media.AudioTrack;

/**
 * Follows the playback of one AudioTrack for AimaAudioTrackV2: which track, its frame and buffer
 * sizes, and whether it is playing. Reports to the listener when playback starts to advance.
 */
final class AudioTrackPositionTracker {

    /** What the tracker reports. */
    public interface Listener {
        void onPositionFramesMismatch(long audioTimestampPositionFrames, long audioTimestampSystemTimeUs,
                                      long systemTimeUs, long playbackPositionUs);

        void onSystemTimeUsMismatch(long audioTimestampPositionFrames, long audioTimestampSystemTimeUs,
                                    long systemTimeUs, long playbackPositionUs);

        void onInvalidLatency(long latencyUs);

        void onPositionAdvancing(long playoutStartSystemTimeMs);

        void onUnderrun(int bufferSize, long bufferSizeMs);
    }

    private final Listener listener;
    private AudioTrack audioTrack;
    private int outputPcmFrameSize;
    private int bufferSize;
    private boolean playing;

    AudioTrackPositionTracker(Listener listener) {
        this.listener = listener;
    }

    void setAudioTrack(AudioTrack audioTrack, int outputPcmFrameSize, int bufferSize) {
        this.audioTrack = audioTrack;
        this.outputPcmFrameSize = outputPcmFrameSize;
        this.bufferSize = bufferSize;
        this.playing = false;
    }

    void start() {
        if (audioTrack != null && !playing) {
            playing = true;
            listener.onPositionAdvancing(System.currentTimeMillis());
        }
    }

    void pause() {
        playing = false;
    }

    void reset() {
        audioTrack = null;
        outputPcmFrameSize = 0;
        bufferSize = 0;
        playing = false;
    }
}
