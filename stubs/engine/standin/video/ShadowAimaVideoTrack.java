/*
 * Stand-in for the natives of hl.productor.aveditor.AimaVideoTrack (the engine's video track): clips
 * appended end to end and found by index, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AimaVideoTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The video track's natives, over VideoEngine's tracks. */
@Implements(AimaVideoTrack.class)
public class ShadowAimaVideoTrack extends ShadowAimaTrack {

    @Implementation
    protected long nAppendClip(long ndk, String mediaPath) {
        return VideoEngine.appendClip(VideoEngine.get(ndk, VideoEngine.Track.class), mediaPath);
    }

    @Implementation
    protected long nGetClipByIndex(long ndk, int index) {
        synchronized (VideoEngine.class) {
            VideoEngine.Track track = VideoEngine.get(ndk, VideoEngine.Track.class);
            return index >= 0 && index < track.clips.size() ? track.clips.get(index).id : 0;
        }
    }
}
