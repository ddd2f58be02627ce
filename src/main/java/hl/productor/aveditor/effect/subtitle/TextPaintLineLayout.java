/*
 * Holds the measured geometry of one subtitle line: ascent, descent, leading, ink width and
 * top-left offset. onGetFloatAttr exposes each value by its byte attribute id and passes unknown
 * ids to the base class. getLineWidth and getLineHeight combine these values into the line's
 * extent.
 */
package hl.productor.aveditor.effect.subtitle;

import hl.productor.aveditor.Vec2;

public class TextPaintLineLayout extends NdkAttributeGetter{
    final private static byte kLineAttrAscent = 0;
    final private static byte kLineAttrDescent = 1;
    final private static byte kLineAttrLeading = 2;
    final private static byte kLineAttrLineWidth = 3;
    final private static byte kLineAttrLinePosX = 4;
    final private static byte kLineAttrLinePosY = 5;

    /**
     * Ascent is zero or negative because it lies above the baseline, and descent is zero or
     * positive.
     */
    public float ascent = 0; //top <= 0
    public float descent = 0; //bottom >=0
    public float leading = 0;
    public float lineWidth = 0;

    public Vec2 linePosition = new Vec2(0,0);
    boolean emptyLine = false;

    @Override
    protected double onGetFloatAttr(int attr) {
        switch(attr){
            case kLineAttrAscent: return ascent;
            case kLineAttrDescent:return descent;
            case kLineAttrLeading:return leading;
            case kLineAttrLineWidth: return lineWidth;
            case kLineAttrLinePosX: return linePosition.x;
            case kLineAttrLinePosY: return linePosition.y;
            default: return super.onGetFloatAttr(attr);
        }
    }

    /**
     * A negative x offset is clamped to 0, so shifting a line left never shrinks it; e.g. width
     * 120 at x 30 gives 150.
     */
    float getLineWidth(){return lineWidth + Math.max(0,linePosition.x);}
    float getLineHeight(){ return Math.abs(ascent)+Math.abs(descent)+Math.abs(leading);}
}
