/*
 * Writes encoded audio and video samples through a native muxer handle into a temporary .ts file,
 * then converts that file into the requested .mp4 destination when the muxer is closed. Each track
 * needs both a MediaFormat and codec extradata, which may arrive in either order; the call that
 * supplies the second one registers the track with the native side. Once both tracks are
 * registered, a start() that was waiting opens the native output. One lock object guards all track
 * state and the opened flags. close() finishes the .ts and runs a one-time TS-to-MP4 conversion,
 * after which release() frees the native handle.
 */
package hl.productor.aveditor.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.text.TextUtils;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.utils.AppContextUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * add*Track returns, and writeSampleData accepts, the fixed constants TRACK_VIDEO and TRACK_AUDIO
 * rather than indices assigned by the native side.
 */
public class FFMuxer extends AmEventReporter.DefaultCallback implements Muxer {
    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_AUDIO = 2;

    /**
     * Setup state for one stream: format and extradata are filled in independently, added records
     * that the native muxer has received the track, and trackIndex holds the matching TRACK_
     * constant.
     */
    public static final class StreamTrack {
        public MediaFormat format = null;
        public ByteBuffer extradata = null;
        public boolean added = false;
        public int trackIndex = -1;
        public boolean extradataAdded = false;

        /**
         * True only when both inputs are present and the track has not been registered yet, so
         * each track is sent to the native muxer at most once.
         */
        public boolean canDoAddTrack() {
            if (format != null && extradata != null && !added) {
                return true;
            }
            return false;
        }

        public boolean trackAdded() {
            if (format != null && extradata != null && added) {
                return true;
            }
            return false;
        }
    }

    private String filename;
    /**
     * Native handle returned by nativeCreate; release() sets it to 0.
     */
    private long muxer;
    /**
     * Intermediate MPEG-TS path that all native writes go to; close() produces the mp4 from it.
     */
    private String tsFilename;
    private StreamTrack videoTrack;
    private StreamTrack audioTrack;
    private Object lock = new Object();
    /**
     * Records that start() was called before both tracks were registered, so the
     * track-registration path opens the native output later.
     */
    private boolean openning = false;
    private boolean opened = false;
    /**
     * Set after the first TsToMp4 call, so every later call on this instance returns false without
     * converting.
     */
    private boolean tranfered = false;

    public FFMuxer(String filename) {
        AVEditorEnvironment.loadLibOnce();
        String writableFileName = "";
        if (!filename.startsWith("content://")) {
            this.tsFilename = filename.replace(".mp4", ".ts");
        } else {
            String realName = ScopedStorageURI.getAbsPathFromContentUri(filename);
            realName = MediaUtils.getName(realName);
            this.tsFilename = AppContextUtils.getAppPrivateFileDir("tsCache") + "/" + (TextUtils.isEmpty(realName) ? Long.toString(System.currentTimeMillis()) : realName)+".ts";
        }
        writableFileName = ScopedStorageURI.addExtensionToContentUri(filename, ".mp4", true);
        this.filename = writableFileName;

        muxer = nativeCreate(new WeakReference<FFMuxer>(this), tsFilename);
    }

    /**
     * Requires both audio and video to be registered, so a session with only one track never
     * passes this check.
     */
    private boolean avTrackReady_l() {
        if (!(audioTrack != null && audioTrack.trackAdded())) {
            return false;
        }

        if (!(videoTrack != null && videoTrack.trackAdded())) {
            return false;
        }

        return true;
    }

    /**
     * When the tracks are not ready, this only flags a pending start and returns 0;
     * doAddAudioTrack_l or doAddVideoTrack_l performs the real open later. A negative result from
     * nativeOpen is thrown as IllegalArgumentException.
     */
    public int start() throws IllegalArgumentException {
        synchronized (lock) {
            if (!avTrackReady_l() || opened) {
                openning = true;
                return 0;
            }

            if (nativeOpen(muxer) < 0) {
                throw new IllegalArgumentException("startMuxer failed");
            }
            openning = false;
            opened = true;
            return 0;
        }
    }

    public void release() {
        // Closing first lets the conversion run while the native handle is still valid.
        close();
        synchronized (lock) {
            nativeRelease(muxer);
            muxer = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        nativeRelease(muxer);
        muxer = 0;
        super.finalize();
    }

    /**
     * A content path counts as existing when ScopedStorageURI yields a positive file descriptor;
     * any Exception or Error counts as not existing.
     */
    private static boolean isExistFile(String strFile) {
        if (TextUtils.isEmpty(strFile)) return false;
        boolean bExist = false;
        try {
            if (MediaUtils.isContentPath(strFile)) {
                ScopedStorageURI uri = new ScopedStorageURI(strFile, 0, 1);
                bExist = uri.getFd() > 0;
                uri.release();
            } else {
                File f = new File(strFile);
                bExist = f.exists();
            }
        } catch (Exception e) {
            bExist = false;
        } catch (Error e) {
            bExist = false;
        }
        return bExist;
    }

    /**
     * Deletes only regular files; returns false for an empty path, a missing file, a directory, or
     * any thrown Exception or Error.
     */
    private static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        boolean bSuccess = false;
        try {
            File f = new File(path);
            if (!f.exists()) return false;

            if (f.isFile()) {
                bSuccess = f.delete();
            }
        } catch (Exception e) {

        } catch (Error e) {

        }
        return bSuccess;
    }

    @Override
    public int close() {
        synchronized (lock) {
            // The native close under the lock finishes the .ts; the conversion then runs outside
            // the lock, with both audio and video assumed present.
            nativeClose(muxer);
        }

        // 转换为MP4
        this.TsToMp4(tsFilename, filename, true, true);
        return 0;
    }

    /**
     * Reads sample rate, channel count and bitrate from the format. Rewinding the buffer makes the
     * native code read the extradata from its start, whatever position the caller left it at.
     */
    private int doAddAudioTrack_l() {
        if (audioTrack != null && audioTrack.canDoAddTrack()) {
            int sampleRate = audioTrack.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = audioTrack.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int bitrate = audioTrack.format.getInteger(MediaFormat.KEY_BIT_RATE);
            ((Buffer) audioTrack.extradata).rewind();
            nativeAddAudioTrack(muxer, sampleRate, channels, bitrate, audioTrack.extradata, null);
            audioTrack.added = true;

            // Completes a start() that was deferred because the tracks were not ready yet.
            if (avTrackReady_l() && !opened && openning) {
                if (nativeOpen(muxer) < 0) {
                    throw new IllegalArgumentException("startMuxer failed");
                }
                openning = false;
                opened = true;
            }
        }
        return 0;
    }

    /**
     * Creates the track on first use, so extradata may arrive before or after the format.
     */
    public int addAudioExtraData(ByteBuffer extraData) throws IllegalArgumentException {
        synchronized (lock) {
            if (audioTrack == null) {
                audioTrack = new StreamTrack();
                audioTrack.trackIndex = TRACK_AUDIO;
            }
            audioTrack.extradata = extraData;
            doAddAudioTrack_l();
            return 0;
        }
    }

    /**
     * Returns TRACK_AUDIO even when registration is still waiting for extradata.
     */
    public int addAudioTrack(MediaFormat mediaFormat) throws IllegalArgumentException {
        synchronized (lock) {
            if (audioTrack == null) {
                audioTrack = new StreamTrack();
                audioTrack.trackIndex = TRACK_AUDIO;
            }
            audioTrack.format = mediaFormat;
            doAddAudioTrack_l();
            return TRACK_AUDIO;
        }
    }

    /**
     * Same as the audio path, reading width, height, frame rate and bitrate from the format.
     */
    private int doAddVideoTrack_l() {
        if (videoTrack != null && videoTrack.canDoAddTrack()) {
            int width = videoTrack.format.getInteger(MediaFormat.KEY_WIDTH);
            int height = videoTrack.format.getInteger(MediaFormat.KEY_HEIGHT);
            int fps = videoTrack.format.getInteger(MediaFormat.KEY_FRAME_RATE);
            int bitrate = videoTrack.format.getInteger(MediaFormat.KEY_BIT_RATE);
            ((Buffer) videoTrack.extradata).rewind();
            nativeAddVideoTrack(muxer, width, height, fps, bitrate, videoTrack.extradata, null);
            videoTrack.added = true;

            if (avTrackReady_l() && !opened && openning) {
                if (nativeOpen(muxer) < 0) {
                    throw new IllegalArgumentException("startMuxer failed");
                }
                openning = false;
                opened = true;
            }
        }
        return 0;
    }

    /**
     * Stores the SPS/PPS extradata and registers the track if the format is already known.
     */
    public int addVideoExtraData(ByteBuffer spsPpsExtraData) throws IllegalArgumentException {
        synchronized (lock) {
            if (videoTrack == null) {
                videoTrack = new StreamTrack();
                videoTrack.trackIndex = TRACK_VIDEO;
            }
            videoTrack.extradata = spsPpsExtraData;
            doAddVideoTrack_l();
            return 0;
        }
    }

    /**
     * Returns TRACK_VIDEO even when registration is still waiting for extradata.
     */
    public int addVideoTrack(MediaFormat mediaFormat) throws IllegalArgumentException {
        synchronized (lock) {
            if (videoTrack == null) {
                videoTrack = new StreamTrack();
                videoTrack.trackIndex = TRACK_VIDEO;
            }
            videoTrack.format = mediaFormat;
            doAddVideoTrack_l();
            return TRACK_VIDEO;
        }

    }

    /**
     * The index is checked before taking the lock. Inside the lock, registration is attempted
     * again, and the call throws if the track is still incomplete. The caller's bufferInfo may be
     * rewritten.
     */
    public int writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) throws IllegalArgumentException {
        if (trackIndex != TRACK_AUDIO && trackIndex != TRACK_VIDEO) {
            throw new IllegalArgumentException("trackIndex is not valid");
        }

        synchronized (lock) {
            if (trackIndex == TRACK_AUDIO) {
                doAddAudioTrack_l();
                if (audioTrack == null || !audioTrack.trackAdded()) {
                    throw new IllegalArgumentException("audioTrack status not valid");
                }

                audioTrack.extradataAdded = true;
                if (!audioTrack.extradataAdded) {
                    ByteBuffer extradata = ByteBuffer.allocateDirect(bufferInfo.size + audioTrack.extradata.capacity());
                    ((Buffer) audioTrack.extradata).rewind();
                    extradata.put(audioTrack.extradata);
                    ((Buffer) byteBuf).position(bufferInfo.offset);
                    ((Buffer) byteBuf).limit(bufferInfo.offset + bufferInfo.size);
                    extradata.put(byteBuf);
                    ((Buffer) extradata).rewind();
                    bufferInfo.offset = 0;
                    bufferInfo.size = extradata.capacity();
                    byteBuf = extradata;
                    audioTrack.extradataAdded = true;
                }
            } else {
                doAddVideoTrack_l();
                if (videoTrack == null || !videoTrack.trackAdded()) {
                    throw new IllegalArgumentException("videoTrack status not valid");
                }

                boolean isKeyFrame = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                // The first key frame gets the extradata placed in front of it. With 30 bytes of
                // extradata and a 5000-byte frame, a 5030-byte direct buffer is built and
                // bufferInfo becomes offset 0, size 5030.
                if (isKeyFrame && !videoTrack.extradataAdded) {
                    ByteBuffer extradata = ByteBuffer.allocateDirect(bufferInfo.size + videoTrack.extradata.capacity());
                    ((Buffer) videoTrack.extradata).rewind();
                    extradata.put(videoTrack.extradata);
                    ((Buffer) byteBuf).position(bufferInfo.offset);
                    ((Buffer) byteBuf).limit(bufferInfo.offset + bufferInfo.size);
                    extradata.put(byteBuf);
                    ((Buffer) extradata).rewind();
                    bufferInfo.offset = 0;
                    bufferInfo.size = extradata.capacity();
                    byteBuf = extradata;
                    videoTrack.extradataAdded = true;
                }
            }

            // Writes the original buffer, or the combined one when extradata was placed in front
            // of the frame.
            return nativeWriteSampleData(muxer, trackIndex, byteBuf, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    /**
     * 转换 ts 文件为MP4，转换成功删除源文件
     * @param hasAudio 是否有音频
     * @param hasVideo 是否有视频
     */
    public boolean TsToMp4(String srcTs, String dstMp4,
                           boolean hasAudio, boolean hasVideo) {
        // Runs at most once; the guard is set even when the source is missing or the conversion
        // fails.
        if (tranfered) return false;

        boolean bSuccess = false;
        if (isExistFile(srcTs)) {
            nativeTsToMp4(muxer, srcTs, dstMp4, hasAudio, hasVideo);
            // Success requires that no error event was reported through the event callback and
            // that the destination exists; only then is the .ts deleted.
            if (!hasErrorEvent() && isExistFile(dstMp4)) {
                bSuccess = true;
                deleteFile(srcTs);
            } else {
                Bundle event = getEvent("op", "avio_open2");
                resetEvent();
                if (event != null && event.containsKey("detail")) {
                    String detail = event.getString("detail");
                    if (!detail.contains("content://")) {
                        String content_dstMp4 = ScopedStorageURI.wrapperPathForJNI_Force(dstMp4, true);
                        nativeTsToMp4(muxer, srcTs, content_dstMp4, hasAudio, hasVideo);
                        // Either the plain or the wrapped destination existing counts as success.
                        if (!hasErrorEvent() && (isExistFile(dstMp4) || isExistFile(content_dstMp4))) {
                            bSuccess = true;
                            deleteFile(srcTs);
                        }
                    }
                }
            }
        }
        tranfered = true;

        return bSuccess;
    }

    /**
     * Builds a throwaway instance, which also creates a native muxer for a derived .ts path, only
     * to run the conversion. Its release() calls close(), which calls TsToMp4 again, but the
     * one-time guard makes that second call return false.
     */
    public static boolean TsToMp4_s(String srcTs, String dstMp4,
                            boolean hasAudio, boolean hasVideo) {
        boolean result = false;
        FFMuxer transter = new FFMuxer(dstMp4);
        result = transter.TsToMp4(srcTs, ScopedStorageURI.addExtensionToContentUri(dstMp4, ".mp4", true), hasAudio, hasVideo);
        transter.release();
        return result;
    }

    // native 函数申明
    private native long nativeCreate(Object weakThis, String tsFilename);
    private native int nativeOpen(long muxer);
    private native void nativeRelease(long muxer);
    private native int nativeClose(long muxer);

    private native int nativeAddAudioTrack(long muxer, int sampleRate, int channels, int bitrate, ByteBuffer extradata, String info);
    private native int nativeAddVideoTrack(long muxer, int width, int height, int fps, int bitrate, ByteBuffer extradata, String info);
    /**
     * offset and length select the sample's bytes inside bytebuf.
     */
    private native int nativeWriteSampleData(long muxer, int trackIndex, ByteBuffer bytebuf, int offset, int length, long presentationTimeUs, int flags);

    /**
     * 转换 ts 文件为MP4
     * @param hasAudio  是否有音频
     * @param hasVideo  是否有视频
     */
    private static native int nativeTsToMp4(long muxer, String srcTs, String dstMp4,
                                     boolean hasAudio, boolean hasVideo);
}
