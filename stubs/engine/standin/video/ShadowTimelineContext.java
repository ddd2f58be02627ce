/*
 * Stand-in for the natives of hl.productor.aveditor.TimelineContext (the engine's timeline context):
 * its timeline, the preview clock (play, pause, seek, position, end of play) and the export, kept by
 * VideoEngine. The others (window, drawing, image cache, frame capture) keep answering defaults.
 */
package standin.video;

import hl.productor.aveditor.TimelineContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The timeline context's natives, over VideoEngine's contexts. */
@Implements(TimelineContext.class)
public class ShadowTimelineContext {

    private static VideoEngine.Context context(long ndk) {
        return VideoEngine.get(ndk, VideoEngine.Context.class);
    }

    /** A context with its empty timeline; events go back through the weak reference given. */
    @Implementation
    protected long nCreate(Object ref, boolean debug) {
        VideoEngine.Context context = new VideoEngine.Context();
        context.weak = ref;
        context.timeline = new VideoEngine.Timeline();
        VideoEngine.add(context.timeline);
        return VideoEngine.add(context);
    }

    @Implementation
    protected void nRelease(long ndk) {
        VideoEngine.Context context = context(ndk);
        if (context != null) {
            VideoEngine.stop(context);
        }
    }

    @Implementation
    protected long nGetTimeline(long ndk) {
        return context(ndk).timeline.id;
    }

    @Implementation
    protected void nPlay(long ndk) {
        VideoEngine.play(context(ndk));
    }

    @Implementation
    protected void nPause(long ndk) {
        VideoEngine.pause(context(ndk));
    }

    @Implementation
    protected boolean nPlaying(long ndk) {
        return context(ndk).state == VideoEngine.PLAYING;
    }

    /** True while no play or seek has come after the one that ended. */
    @Implementation
    protected boolean nEndOfPeriod(long ndk, int periodIndex) {
        return context(ndk).period == periodIndex;
    }

    /** Done at once: 0 (no further seek work). */
    @Implementation
    protected int nSeek(long ndk, long pts, boolean force) {
        VideoEngine.seek(context(ndk), pts);
        return 0;
    }

    @Implementation
    protected long nAdjustPlayTime(long ndk, long curpts) {
        return curpts;
    }

    @Implementation
    protected long nGetPlayPts(long ndk) {
        return VideoEngine.playPts(context(ndk));
    }

    @Implementation
    protected void nExport(long ndk, TimelineContext.ExportSettings s) {
        VideoEngine.export(context(ndk), s);
    }

    @Implementation
    protected void nStop(long ndk) {
        VideoEngine.stop(context(ndk));
    }

    @Implementation
    protected int nGetState(long ndk) {
        VideoEngine.Context context = context(ndk);
        return context == null ? VideoEngine.IDLE : context.state;
    }
}
