package hl.productor.aveditor.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A muxer the hardware-encode path writes encoded audio and video samples to.
 */
public interface Muxer {
    int start();

    void release();

    int close();

    int addAudioExtraData(ByteBuffer extraData);

    int addAudioTrack(MediaFormat format);

    int addVideoExtraData(ByteBuffer extraData);

    int addVideoTrack(MediaFormat format);

    int writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info);
}
