/*
 * Exposes one keyed float setting, "filterprop", on a video effect handle.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

public class VideoEnhanceEffect extends VideoEffect {
    public VideoEnhanceEffect(long ndk) { super(ndk); }

    public void setFilterProportion(double v) { setFloatVal("filterprop", v); }
}
