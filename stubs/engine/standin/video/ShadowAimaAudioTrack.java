/*
 * Stand-in for the natives of hl.productor.aveditor.AimaAudioTrack (an audio track of the engine's
 * timeline, such as the music track): clips appended to it, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AimaAudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An audio track's natives, over VideoEngine's tracks. */
@Implements(AimaAudioTrack.class)
public class ShadowAimaAudioTrack extends ShadowAimaTrack {

    @Implementation
    protected long nAppendClip(long ndk, String audioFilepath) {
        return VideoEngine.appendClip(VideoEngine.get(ndk, VideoEngine.Track.class), audioFilepath);
    }
}
