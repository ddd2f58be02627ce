/*
 * Stand-in for the natives of hl.productor.aveditor.Effect (an effect, sticker or text of the
 * engine): its values by key, with or without a time (keyframes), and its removal from its queue,
 * in VideoEngine's model. Vectors come back as new objects, as the engine builds them.
 */
package standin.video;

import hl.productor.aveditor.Effect;
import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec3;
import hl.productor.aveditor.Vec4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An effect's natives, over VideoEngine's effects. */
@Implements(Effect.class)
public class ShadowEffect {

    static VideoEngine.Effect effect(long ndk) {
        return VideoEngine.get(ndk, VideoEngine.Effect.class);
    }

    private static float[] floats(long ndk, String key, long ms) {
        return (float[]) VideoEngine.value(effect(ndk), key, ms);
    }

    @Implementation
    protected void nSetIntVal(long ndk, String key, long val, long ms) {
        VideoEngine.set(effect(ndk), key, val, ms);
    }

    @Implementation
    protected long nGetIntVal(long ndk, String key, long ms) {
        Number value = (Number) VideoEngine.value(effect(ndk), key, ms);
        return value == null ? 0 : value.longValue();
    }

    @Implementation
    protected void nSetFloatVal(long ndk, String key, double val, long ms) {
        VideoEngine.set(effect(ndk), key, val, ms);
    }

    @Implementation
    protected double nGetFloatVal(long ndk, String key, long ms) {
        Number value = (Number) VideoEngine.value(effect(ndk), key, ms);
        return value == null ? 0 : value.doubleValue();
    }

    @Implementation
    protected void nSetStringVal(long ndk, String key, String val, long ms) {
        VideoEngine.set(effect(ndk), key, val, ms);
    }

    @Implementation
    protected String nGetStringVal(long ndk, String key, long ms) {
        return (String) VideoEngine.value(effect(ndk), key, ms);
    }

    @Implementation
    protected void nSetVec2Val(long ndk, String key, Vec2 val, long ms) {
        VideoEngine.set(effect(ndk), key, new float[]{val.x, val.y}, ms);
    }

    @Implementation
    protected Vec2 nGetVec2Val(long ndk, String key, long ms) {
        float[] v = floats(ndk, key, ms);
        return v == null ? null : new Vec2(v[0], v[1]);
    }

    @Implementation
    protected void nSetVec3Val(long ndk, String key, Vec3 val, long ms) {
        VideoEngine.set(effect(ndk), key, new float[]{val.x, val.y, val.z}, ms);
    }

    @Implementation
    protected Vec3 nGetVec3Val(long ndk, String key, long ms) {
        float[] v = floats(ndk, key, ms);
        return v == null ? null : new Vec3(v[0], v[1], v[2]);
    }

    @Implementation
    protected void nSetVec4Val(long ndk, String key, Vec4 val, long ms) {
        VideoEngine.set(effect(ndk), key, new float[]{val.x, val.y, val.z, val.w}, ms);
    }

    @Implementation
    protected Vec4 nGetVec4Val(long ndk, String key, long ms) {
        float[] v = floats(ndk, key, ms);
        return v == null ? null : new Vec4(v[0], v[1], v[2], v[3]);
    }

    @Implementation
    protected boolean nRemoveAllKeyframe(long ndk, String key) {
        return VideoEngine.removeKeyframes(effect(ndk), key);
    }

    @Implementation
    protected void nRemoveFromParent(long ndk) {
        VideoEngine.Effect effect = effect(ndk);
        synchronized (VideoEngine.class) {
            if (effect.queue != null) {
                effect.queue.remove(effect);
                effect.queue = null;
            }
        }
    }
}
