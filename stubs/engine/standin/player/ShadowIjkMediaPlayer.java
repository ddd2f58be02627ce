/*
 * Stand-in for the natives of hl.productor.ijk.media.player.IjkMediaPlayer (the engine's media
 * player in libyzijkplayer, not to be had here). It plays nothing: it takes the file's duration
 * from the video stand-in's probe (MP4/M4A, WAV, MP3 headers), keeps the play position on the real clock, and answers
 * prepared, seek complete and completion through the player's own event path.
 */
package standin.player;

import hl.productor.ijk.media.player.IjkMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.video.MediaProbe;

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
        MediaProbe probe = MediaProbe.probe(path);
        long duration = probe.hasAudio || probe.hasVideo ? probe.durationUs / 1000 : -1;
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
}
