/*
 * Stand-in for the natives of hl.productor.aveditor.AmAVCommEffect (an effect of the engine that
 * lasts from an in point to an out point on the timeline): the points, in VideoEngine's model.
 */
package standin.video;

import hl.productor.aveditor.AmAVCommEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A timed effect's natives, over VideoEngine's effects. */
@Implements(AmAVCommEffect.class)
public class ShadowAmAVCommEffect extends ShadowEffect {

    @Implementation
    protected void nSetInPoint(long ndk, long timeUs) {
        effect(ndk).inPoint = timeUs;
    }

    @Implementation
    protected void nSetOutPoint(long ndk, long timeUs) {
        effect(ndk).outPoint = timeUs;
    }

    @Implementation
    protected void nSetInOutPoint(long ndk, long inPointUs, long outPointUs) {
        effect(ndk).inPoint = inPointUs;
        effect(ndk).outPoint = outPointUs;
    }

    @Implementation
    protected long nGetInPoint(long ndk) {
        return effect(ndk).inPoint;
    }

    @Implementation
    protected long nGetOutPoint(long ndk) {
        return effect(ndk).outPoint;
    }
}
