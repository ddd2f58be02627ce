/*
 * Implements Muxer directly on Android's MediaMuxer, writing MPEG-4 straight to the given file.
 * Track indices are the ones MediaMuxer assigns, and the extradata calls store nothing.
 */
package hl.productor.aveditor.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class LocalMuxer implements Muxer {
    private MediaMuxer muxer;
    private String filename;

    public LocalMuxer(String filename) {
        this.filename = filename;

        // A creation failure is reported to the caller with its original cause.
        try {
            muxer = new MediaMuxer(this.filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot create MediaMuxer for " + this.filename, e);
        }
    }

    @Override
    public int start() {
        muxer.start();
        return 0;
    }

    @Override
    public void release() {
        try {
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    @Override
    public int close() {
        release();
        return 0;
    }

    @Override
    public int addAudioExtraData(ByteBuffer aacExtraData) {
        return 0;
    }

    @Override
    public int addAudioTrack(MediaFormat mediaFormat) {
        return muxer.addTrack(mediaFormat);
    }

    @Override
    public int addVideoExtraData(ByteBuffer spsPpsExtraData) {
        return 0;
    }

    @Override
    public int addVideoTrack(MediaFormat mediaFormat) {
        return muxer.addTrack(mediaFormat);
    }

    @Override
    public int writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) throws IllegalArgumentException {

        muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        return 0;
    }
}
