/*
 * Stand-in for com.google.mlkit.vision.segmentation.SegmentationMask (ML Kit selfie segmentation is
 * not served and runs a native model). Plain work, no model: holds the mask the stand-in Segmenter
 * computed from the bitmap's colours.
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/** Foreground confidences, one float per pixel, row by row. */
public class SegmentationMask {

    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /** width * height floats in [0, 1], row by row from the top-left pixel. */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
