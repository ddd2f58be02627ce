/*
 * Stand-in for the natives of hl.productor.aveditor.AimaVideoClip (a clip of the engine's video
 * track): its raw size and rotation as MediaProbe reads them from the file, and its bound effects
 * (layout, adjustment, enhancement), one per name, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AimaVideoClip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A video clip's natives, over VideoEngine's clips and their probes. */
@Implements(AimaVideoClip.class)
public class ShadowAimaVideoClip extends ShadowAimaClip {

    @Implementation
    protected int nGetRawWidth(long ndk) {
        return clip(ndk).probe.width;
    }

    @Implementation
    protected int nGetRawHeight(long ndk) {
        return clip(ndk).probe.height;
    }

    @Implementation
    protected int nGetRawRotation(long ndk) {
        return clip(ndk).probe.rotation;
    }

    @Implementation
    protected long nGetBindEffect(long ndk, String name) {
        VideoEngine.Clip clip = clip(ndk);
        synchronized (VideoEngine.class) {
            VideoEngine.Effect effect = clip.bound.get(name);
            if (effect == null) {
                effect = new VideoEngine.Effect();
                VideoEngine.add(effect);
                clip.bound.put(name, effect);
            }
            return effect.id;
        }
    }
}
