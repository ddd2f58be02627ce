/*
 * Holds a glyph's origin, size and advance, and reports each component by attribute index through
 * the onGetFloatAttr hook of NdkAttributeGetter.
 */
package hl.productor.aveditor.effect.subtitle;

import hl.productor.aveditor.Vec2;

public class FontCharAttr extends NdkAttributeGetter {
    private static final byte kCharAttrOriginX = 0;
    private static final byte kCharAttrOriginY = 1;
    private static final byte kCharAttrSizeX = 2;
    private static final byte kCharAttrSizeY = 3;
    private static final byte kCharAttrAdvanceX = 4;
    private static final byte kCharAttrAdvanceY = 5;

    public Vec2 origin = new Vec2(0, 0);
    public Vec2 size = new Vec2(0, 0);
    public Vec2 advance = new Vec2(0, 0);

    @Override
    protected double onGetFloatAttr(int ia) {
        switch (ia) {
            case kCharAttrOriginX:
                return origin.x;
            case kCharAttrOriginY:
                return origin.y;
            case kCharAttrSizeX:
                return size.x;
            case kCharAttrSizeY:
                return size.y;
            case kCharAttrAdvanceX:
                return advance.x;

            case kCharAttrAdvanceY:
                return advance.y;

            default:
                return super.onGetFloatAttr(ia);
        }
    }
}
