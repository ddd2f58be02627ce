/*
 * Stand-in for the natives of hl.productor.aveditor.Timeline (the engine's timeline): its video and
 * audio tracks, its effect managers and its length (the longest track's), kept by VideoEngine.
 */
package standin.video;

import hl.productor.aveditor.Timeline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The timeline's natives, over VideoEngine's timelines. */
@Implements(Timeline.class)
public class ShadowTimeline {

    private static VideoEngine.Timeline timeline(long ndk) {
        return VideoEngine.get(ndk, VideoEngine.Timeline.class);
    }

    @Implementation
    protected long nGetDuration(long ndk) {
        return VideoEngine.duration(timeline(ndk));
    }

    @Implementation
    protected long nAppendVtrack(long ndk) {
        VideoEngine.Track track = new VideoEngine.Track();
        timeline(ndk).video.add(track);
        return VideoEngine.add(track);
    }

    @Implementation
    protected long nAppendAtrack(long ndk) {
        VideoEngine.Track track = new VideoEngine.Track();
        timeline(ndk).audio.add(track);
        return VideoEngine.add(track);
    }

    /** Takes out the tracks of the kinds asked for, with the timeline's effects of those kinds. */
    @Implementation
    protected void nClear(long ndk, boolean clearAudio, boolean clearVideo) {
        VideoEngine.Timeline timeline = timeline(ndk);
        synchronized (VideoEngine.class) {
            if (clearAudio) {
                timeline.audio.clear();
                clear(timeline, kind(true, false));
            }
            if (clearVideo) {
                timeline.video.clear();
                clear(timeline, kind(false, false));
                clear(timeline, kind(false, true));
            }
        }
    }

    /** One manager per kind: video effects, video stickers, audio effects. */
    @Implementation
    protected long nGetEffectMgr(long ndk, boolean aOrV, boolean effectOrSticker) {
        return VideoEngine.manager(timeline(ndk).managers, kind(aOrV, effectOrSticker)).id;
    }

    private static void clear(VideoEngine.Timeline timeline, String kind) {
        VideoEngine.Manager manager = timeline.managers.get(kind);
        if (manager != null) {
            manager.queues.clear();
        }
    }

    private static String kind(boolean audio, boolean sticker) {
        return (audio ? "audio" : "video") + (sticker ? "-sticker" : "-effect");
    }
}
