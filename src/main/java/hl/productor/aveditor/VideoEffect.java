/*
 * Video effect that adds a z value, set and read through native calls on the handle held by
 * AmAVCommEffect.
 */
package hl.productor.aveditor;

public class VideoEffect extends AmAVCommEffect {
    public VideoEffect(long ndk) {
        super(ndk);
    }

    public void setZValue(float z) {
        nSetZValue(getNdk(), z);
    }

    public float getZValue() {
        return nGetZValue(getNdk());
    }

    private native void nSetZValue(long ndk, float z);

    private native float nGetZValue(long ndk);
}
