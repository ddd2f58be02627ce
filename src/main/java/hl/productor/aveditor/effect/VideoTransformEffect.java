/*
 * Sets position, scale, rotation, alpha and mirroring on a video effect as keyed values, most of
 * them optionally as keyframes at a given time. Each untimed setter delegates to its AtTime form
 * with time -1, and each removeAll method drops all keyframes of one key. Positions may be given
 * in screen coordinates; these are converted to the normalized form before they are stored.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec3;
import hl.productor.aveditor.Vec4;
import hl.productor.aveditor.VideoEffect;

public class VideoTransformEffect extends VideoEffect{
    /**
     * Maps screen coordinates (0..1, y pointing down) to -1..1 with y pointing up. For example,
     * (0.25, 0.25) becomes (-0.5, 0.5); z is passed through unchanged.
     */
    public static Vec3 SCSToNCS(Vec3 sp) {
        return new Vec3(sp.x * 2.0f - 1.0f, 1.0f - sp.y * 2.0f, sp.z);
    }

    /**
     * Inverse of SCSToNCS: (-0.5, 0.5) maps back to (0.25, 0.25).
     */
    public static Vec3 NCSToSCS(Vec3 np) {
        return new Vec3((np.x + 1.0f) / 2.0f, (1.0f - np.y) / 2.0f, np.z);
    }

    public VideoTransformEffect(long ndk) { super(ndk); }

    public void setScale(Vec2 scale) { setScaleAtTime(scale,  -1); }
    public void setScaleAtTime(Vec2 scale, long time) {setPosition2DVal("scale", scale, time); }
    public void removeAllScale() { removeAllKeyframe("scale"); }
    public void setRotateDegree(float degree) { setRotateDegreeAtTime(degree, -1); }
    /**
     * Packs the degree into x of a Vec4, with 0, 0 and -1 in the remaining components. The value
     * is stored through the colour-valued keyframe setter under "rotate".
     */
    public void setRotateDegreeAtTime(float degree, long time) {
        Vec4 angleAixes = new Vec4(degree, 0.0f, 0.0f, -1.0f);
        setAngleAixesAtTime(angleAixes, time);
    }

    public void setAngleAixes(Vec4 angleAixes) { setAngleAixesAtTime(angleAixes, -1); }
    public void setAngleAixesAtTime(Vec4 angleAixes, long time) {setColorValAtTime("rotate", angleAixes, time); }
    void removeAllRotate() { removeAllKeyframe("rotate"); }
    public void setPosition(Vec3 position, boolean isOpenGLCoordSystem) {
        setPositionAtTime(position, isOpenGLCoordSystem, -1);
    }
    public void setPositionAtTime(Vec3 position, boolean isOpenGLCoordSystem, long time) {
        // Screen-space input is converted here before storage. As a result, getPosition returns
        // the normalized form and does not convert it back.
        setPosition3DValAtTime("position", isOpenGLCoordSystem ? position : SCSToNCS(position), time);
    }
    public void removeAllPosition() { removeAllKeyframe("position"); }
    public Vec2 getScale() { return getPosition2DVal("scale"); }
    public Vec3 getPosition() { return getPosition3DVal("position"); }
    /**
     * Reads only the x component, which is where setRotateDegreeAtTime writes the degree.
     */
    public float getRotateDegree() { return getColorVal("rotate").x; }
    public void setVMirror(boolean isVMirror) { setIntVal("vmirror", isVMirror ? 1 : 0); }
    public void setHMirror(boolean isHMirror) { setIntVal("hmirror", isHMirror ? 1 : 0); }
    /**
     * Any nonzero stored value counts as mirrored; the setters only ever write 1 or 0.
     */
    public boolean getVMirror() { return getIntVal("vmirror") != 0; }
    public boolean getHMirror() { return getIntVal("hmirror") != 0; }
    public void setAlpha(float alpha) {
        setAlphaAtTime(alpha, -1);
    }

    public void setAlphaAtTime(float alpha, long time) {
        setFloatValAtTime("alpha", alpha, time);
    }

    public void removeAllAlpha() {
        removeAllKeyframe("alpha");
    }

    public float getAlpha() {
        return (float)getFloatVal("alpha");
    }
}
