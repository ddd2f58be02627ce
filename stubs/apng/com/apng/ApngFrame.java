/*
 * Stand-in for the APNG decoder library com.apng (not served by the package registry). A small
 * working APNG reader written here: it parses the PNG chunks (IHDR, acTL, fcTL, IDAT, fdAT, IEND),
 * re-wraps each frame's image data as a standalone PNG with fresh CRCs, and composites frames with
 * their dispose/blend ops. Only the members the app calls.
 */
package com.apng;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * One animation frame: its fcTL values and its image as a standalone PNG.
 */
public class ApngFrame {

    /** fcTL dispose_op: leave the canvas as it is. */
    static final int DISPOSE_OP_NONE = 0;
    /** fcTL dispose_op: clear the frame's region to transparent black. */
    static final int DISPOSE_OP_BACKGROUND = 1;
    /** fcTL dispose_op: restore the frame's region to what it was before the frame. */
    static final int DISPOSE_OP_PREVIOUS = 2;
    /** fcTL blend_op: the frame replaces its region. */
    static final int BLEND_OP_SOURCE = 0;
    /** fcTL blend_op: the frame is alpha-composited over its region. */
    static final int BLEND_OP_OVER = 1;

    private final int width;
    private final int height;
    final int xOffset;
    final int yOffset;
    private final int delayNum;
    private final int delayDen;
    final int disposeOp;
    final int blendOp;
    private final byte[] png;

    ApngFrame(int width, int height, int xOffset, int yOffset, int delayNum, int delayDen,
              int disposeOp, int blendOp, byte[] png) {
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.delayNum = delayNum;
        this.delayDen = delayDen;
        this.disposeOp = disposeOp;
        this.blendOp = blendOp;
        this.png = png;
    }

    /** A new stream over the frame's image, a whole PNG of width x height. */
    public InputStream getImageStream() {
        return new ByteArrayInputStream(png);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Numerator of the frame delay in seconds, as stored in fcTL. */
    public int getDelayNum() {
        return delayNum;
    }

    /** Denominator of the frame delay in seconds, as stored in fcTL (0 is passed on as 0). */
    public int getDelayDen() {
        return delayDen;
    }
}
