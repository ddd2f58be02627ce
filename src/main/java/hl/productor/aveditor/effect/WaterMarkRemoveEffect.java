/*
 * Sets the top-left position of a watermark region, optionally keyed at a time, and the region's
 * size; unlike the position, the size takes no time argument.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.VideoEffect;

public class WaterMarkRemoveEffect extends VideoEffect {
    public WaterMarkRemoveEffect(long ndk) {super(ndk); }

    public void setLeftTopPosition(Vec2 position) { setLeftTopPositionAtTime(position,-1); }
    public void setLeftTopPositionAtTime(Vec2 position,long time) {setPosition2DVal("wmposition", position,time); }
    public void setWaterMarkSize(Vec2 size) { setPosition2DVal("wmsize", size); }
}
