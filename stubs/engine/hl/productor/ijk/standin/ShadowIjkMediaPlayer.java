/*
 * Stand-in for the natives of hl.productor.ijk.media.player.IjkMediaPlayer (the engine's media
 * player in libyzijkplayer, not to be had here). It plays nothing: it reads the file's duration
 * from its header (MP4/M4A, WAV, MP3), keeps the play position on the real clock, and answers
 * prepared, seek complete and completion through the player's own event path.
 */
package hl.productor.ijk.standin;

import hl.productor.ijk.media.player.IjkMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Robolectric shadow of IjkMediaPlayer's native methods. */
@Implements(IjkMediaPlayer.class)
public class ShadowIjkMediaPlayer {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_ERROR = 100;

    private static final AtomicLong HANDLES = new AtomicLong();
    /** Runs the end-of-file checks on the real clock. */
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ijk-standin-clock");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private IjkMediaPlayer player;

    private Object weakThis;
    private String path;
    private long durationMs = -1;
    private boolean playing;
    private boolean looping;
    /** The position (ms) when play last started, or the position while not playing. */
    private long basePos;
    private long startedNs;
    /** Bumped on every change of the clock, so a pending end-of-file check of an older one is void. */
    private int generation;

    @Implementation
    protected void native_setup(Object weakThis) {
        this.weakThis = weakThis;
        ReflectionHelpers.setField(player, "mNativeMediaPlayer", HANDLES.incrementAndGet());
    }

    @Implementation
    protected synchronized void _setDataSource(String path) {
        this.path = path;
    }

    /** Reads the duration, then answers prepared (or an error when the file can't be read). */
    @Implementation
    protected void _prepareAsync() {
        long duration = readDurationMs(path);
        synchronized (this) {
            durationMs = duration;
            basePos = 0;
        }
        post(duration >= 0 ? MEDIA_PREPARED : MEDIA_ERROR, duration >= 0 ? 0 : 1);
    }

    @Implementation
    protected synchronized void _start() {
        if (playing || durationMs < 0) {
            return;
        }
        if (basePos >= durationMs) {
            basePos = 0;
        }
        playing = true;
        startedNs = System.nanoTime();
        scheduleEnd();
    }

    @Implementation
    protected synchronized void _pause() {
        basePos = getCurrentPosition();
        playing = false;
        generation++;
    }

    @Implementation
    protected synchronized void _stop() {
        playing = false;
        basePos = 0;
        generation++;
    }

    @Implementation
    protected void _seekTo(long msec) {
        synchronized (this) {
            basePos = Math.max(0, Math.min(msec, Math.max(durationMs, 0)));
            startedNs = System.nanoTime();
            scheduleEnd();
        }
        post(MEDIA_SEEK_COMPLETE, 0);
    }

    @Implementation
    protected synchronized void _release() {
        playing = false;
        generation++;
        ReflectionHelpers.setField(player, "mNativeMediaPlayer", 0L);
    }

    @Implementation
    protected synchronized boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected synchronized long getDuration() {
        return Math.max(durationMs, 0);
    }

    /** Where play started plus the real time since; a looping player starts over at the end. */
    @Implementation
    protected synchronized long getCurrentPosition() {
        if (!playing) {
            return basePos;
        }
        long pos = basePos + (System.nanoTime() - startedNs) / 1_000_000;
        if (looping && durationMs > 0) {
            return pos % durationMs;
        }
        return Math.min(pos, durationMs);
    }

    @Implementation
    protected synchronized void setLooping(boolean looping) {
        if (playing) {
            basePos = getCurrentPosition();
            startedNs = System.nanoTime();
        }
        this.looping = looping;
        scheduleEnd();
    }

    /** Without looping, play stops at the end and completion is answered. */
    private void scheduleEnd() {
        final int at = ++generation;
        if (!playing || looping) {
            return;
        }
        CLOCK.schedule(() -> {
            synchronized (this) {
                if (at != generation || !playing) {
                    return;
                }
                basePos = durationMs;
                playing = false;
            }
            post(MEDIA_PLAYBACK_COMPLETE, 0);
        }, Math.max(0, durationMs - basePos), TimeUnit.MILLISECONDS);
    }

    /** Hands an event to the player as the native player does. */
    private void post(int what, int arg1) {
        ReflectionHelpers.callStaticMethod(IjkMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakThis), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
    }

    /** The duration in ms from the file's header (MP4/M4A mvhd, WAV, MP3), or -1 if unreadable. */
    private static long readDurationMs(String path) {
        if (path == null) {
            return -1;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            f.readFully(head);
            String tag = new String(head, 0, 4, "ISO-8859-1");
            if (tag.equals("RIFF")) {
                return wavDuration(f);
            }
            if (new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                return mp4Duration(f, 0, f.length());
            }
            return mp3Duration(f);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Walks the boxes from start to end, into moov, to the movie header (mvhd). */
    private static long mp4Duration(RandomAccessFile f, long start, long end) throws IOException {
        for (long at = start; at + 8 <= end; ) {
            f.seek(at);
            long size = f.readInt() & 0xFFFFFFFFL;
            int type = f.readInt();
            int header = 8;
            if (size == 1) {
                size = f.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (type == 0x6D6F6F76) { // moov
                return mp4Duration(f, at + header, at + size);
            }
            if (type == 0x6D766864) { // mvhd
                int version = f.readUnsignedByte();
                f.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = f.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? f.readLong() : f.readInt() & 0xFFFFFFFFL;
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
            if (size < header) {
                return -1;
            }
            at += size;
        }
        return -1;
    }

    /** The data chunk's size over the format chunk's byte rate. */
    private static long wavDuration(RandomAccessFile f) throws IOException {
        long byteRate = 0;
        for (long at = 12; at + 8 <= f.length(); ) {
            f.seek(at);
            int id = f.readInt();
            long size = Integer.reverseBytes(f.readInt()) & 0xFFFFFFFFL;
            if (id == 0x666D7420) { // "fmt "
                f.skipBytes(8);
                byteRate = Integer.reverseBytes(f.readInt()) & 0xFFFFFFFFL;
            } else if (id == 0x64617461) { // "data"
                return byteRate > 0 ? size * 1000 / byteRate : -1;
            }
            at += 8 + size + (size & 1);
        }
        return -1;
    }

    private static final int[] MP3_KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MP3_RATES = {44100, 48000, 32000};

    /**
     * Layer III: after an ID3v2 tag, the first frame header; the frame count of its Xing/Info
     * header, else (constant bit rate) the audio bytes over the bit rate.
     */
    private static long mp3Duration(RandomAccessFile f) throws IOException {
        long at = 0;
        f.seek(0);
        byte[] id3 = new byte[10];
        f.readFully(id3);
        if (id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
            at = 10 + ((id3[6] & 0x7F) << 21 | (id3[7] & 0x7F) << 14 | (id3[8] & 0x7F) << 7 | (id3[9] & 0x7F));
        }
        for (; at + 4 <= f.length(); at++) {
            f.seek(at);
            int h = f.readInt();
            int version = h >> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrate = h >> 12 & 15;
            int rate = h >> 10 & 3;
            if ((h >>> 21) != 0x7FF || version == 1 || (h >> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                continue;
            }
            int sampleRate = MP3_RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samplesPerFrame = version == 3 ? 1152 : 576;
            boolean mono = (h >> 6 & 3) == 3;
            f.seek(at + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17)));
            int xing = f.readInt();
            if ((xing == 0x58696E67 || xing == 0x496E666F) && (f.readInt() & 1) != 0) { // "Xing", "Info"
                return (f.readInt() & 0xFFFFFFFFL) * samplesPerFrame * 1000 / sampleRate;
            }
            int kbps = (version == 3 ? MP3_KBPS_V1 : MP3_KBPS_V2)[bitrate];
            return (f.length() - at) * 8 / kbps;
        }
        return -1;
    }
}
