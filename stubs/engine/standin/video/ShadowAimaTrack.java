/*
 * Stand-in for the natives of hl.productor.aveditor.AimaTrack (a track of the engine's timeline):
 * its clip count, from VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AimaTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A track's natives, over VideoEngine's tracks. */
@Implements(AimaTrack.class)
public class ShadowAimaTrack {

    @Implementation
    protected int nGetClipCount(long ndk) {
        synchronized (VideoEngine.class) {
            return VideoEngine.get(ndk, VideoEngine.Track.class).clips.size();
        }
    }
}
