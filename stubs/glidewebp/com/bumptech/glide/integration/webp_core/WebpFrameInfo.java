/*
 * Stand-in for WebpFrameInfo of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published; the upstream decoder is
 * native-only. It holds one frame's placement, delay and blend/dispose flags.
 */
package com.bumptech.glide.integration.webp_core;

/**
 * One frame of an animated WebP: its rectangle on the canvas, its delay in milliseconds, whether it
 * is drawn over the previous frame (else its rectangle is cleared first) and whether its rectangle
 * is cleared to the background after it is shown.
 */
public class WebpFrameInfo {
    public final int xOffset;
    public final int yOffset;
    public final int width;
    public final int height;
    public final int duration;
    public final boolean blendPreviousFrame;
    public final boolean disposeBackgroundColor;

    public WebpFrameInfo(int xOffset, int yOffset, int width, int height, int duration,
                         boolean blendPreviousFrame, boolean disposeBackgroundColor) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.blendPreviousFrame = blendPreviousFrame;
        this.disposeBackgroundColor = disposeBackgroundColor;
    }
}
