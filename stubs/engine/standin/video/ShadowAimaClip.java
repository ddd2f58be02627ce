/*
 * Stand-in for the natives of hl.productor.aveditor.AimaClip (a clip on a track of the engine's
 * timeline): its trim, speed and minimum length, and its place on the track, set (an audio clip's)
 * or following from them, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AimaClip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A clip's natives, over VideoEngine's clips. */
@Implements(AimaClip.class)
public class ShadowAimaClip {

    static VideoEngine.Clip clip(long ndk) {
        return VideoEngine.get(ndk, VideoEngine.Clip.class);
    }

    @Implementation
    protected void nSetTrimIn(long ndk, long trimInUs) {
        clip(ndk).trimIn = trimInUs;
    }

    @Implementation
    protected void nSetTrimOut(long ndk, long trimOutUs) {
        clip(ndk).trimOut = trimOutUs;
    }

    @Implementation
    protected void nSetTrackIn(long ndk, long trackInUs) {
        clip(ndk).trackIn = trackInUs;
    }

    @Implementation
    protected void nSetTrackOut(long ndk, long trackOutUs) {
        clip(ndk).trackOut = trackOutUs;
    }

    @Implementation
    protected void nSetMinDur(long ndk, long durUs) {
        clip(ndk).minDuration = durUs;
    }

    @Implementation
    protected void nSetSpeed(long ndk, double speed) {
        clip(ndk).speed = speed;
    }

    @Implementation
    protected long nGetTrackClipIn(long ndk) {
        return VideoEngine.clipIn(clip(ndk));
    }

    @Implementation
    protected long nGetTrackClipOut(long ndk) {
        return VideoEngine.clipOut(clip(ndk));
    }
}
