/*
 * Stand-in for the APNG decoder library com.apng (not served by the package registry). A small
 * working APNG reader written here: it parses the PNG chunks (IHDR, acTL, fcTL, IDAT, fdAT, IEND),
 * re-wraps each frame's image data as a standalone PNG with fresh CRCs, and composites frames with
 * their dispose/blend ops. Only the members the app calls.
 */
package com.apng;

import android.graphics.Bitmap;

/**
 * Keeps the animation canvas and draws each decoded frame onto it at the frame's offset,
 * following the frame's blend op, then applies its dispose op before the next frame.
 */
public class ApngFrameRender {

    private Bitmap canvas;
    private int canvasWidth;
    private int canvasHeight;
    private boolean firstFrame;
    /** Dispose op of the last frame drawn, applied when the next frame is drawn. */
    private int pendingDispose = ApngFrame.DISPOSE_OP_NONE;
    private int regionX;
    private int regionY;
    private int regionW;
    private int regionH;
    /** The last frame's region as it was before that frame, for DISPOSE_OP_PREVIOUS. */
    private int[] savedRegion;

    /** Starts a new, fully transparent canvas of the animation's size. */
    public void prepare(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        firstFrame = true;
        pendingDispose = ApngFrame.DISPOSE_OP_NONE;
        savedRegion = null;
    }

    /**
     * Draws the decoded frame image onto the canvas and returns the canvas (the same bitmap on
     * every call, so callers copy it to keep a frame).
     */
    public Bitmap render(ApngFrame frame, Bitmap frameImage) {
        disposeLastFrame();

        int x = Math.max(0, frame.xOffset);
        int y = Math.max(0, frame.yOffset);
        int w = Math.min(Math.min(frame.getWidth(), frameImage.getWidth()), canvasWidth - x);
        int h = Math.min(Math.min(frame.getHeight(), frameImage.getHeight()), canvasHeight - y);
        // The first frame's "previous" content is the empty canvas, so it disposes to background.
        int dispose = frame.disposeOp;
        if (firstFrame && dispose == ApngFrame.DISPOSE_OP_PREVIOUS) {
            dispose = ApngFrame.DISPOSE_OP_BACKGROUND;
        }
        firstFrame = false;
        if (w <= 0 || h <= 0) {
            pendingDispose = ApngFrame.DISPOSE_OP_NONE;
            return canvas;
        }

        int[] dst = new int[w * h];
        canvas.getPixels(dst, 0, w, x, y, w, h);
        savedRegion = dispose == ApngFrame.DISPOSE_OP_PREVIOUS ? dst.clone() : null;
        int[] src = new int[w * h];
        frameImage.getPixels(src, 0, w, 0, 0, w, h);
        if (frame.blendOp == ApngFrame.BLEND_OP_OVER) {
            for (int i = 0; i < dst.length; i++) {
                dst[i] = over(src[i], dst[i]);
            }
        } else {
            System.arraycopy(src, 0, dst, 0, dst.length);
        }
        canvas.setPixels(dst, 0, w, x, y, w, h);

        pendingDispose = dispose;
        regionX = x;
        regionY = y;
        regionW = w;
        regionH = h;
        return canvas;
    }

    private void disposeLastFrame() {
        if (pendingDispose == ApngFrame.DISPOSE_OP_BACKGROUND) {
            canvas.setPixels(new int[regionW * regionH], 0, regionW, regionX, regionY, regionW, regionH);
        } else if (pendingDispose == ApngFrame.DISPOSE_OP_PREVIOUS && savedRegion != null) {
            canvas.setPixels(savedRegion, 0, regionW, regionX, regionY, regionW, regionH);
        }
        pendingDispose = ApngFrame.DISPOSE_OP_NONE;
        savedRegion = null;
    }

    /** Source-over compositing of two unpremultiplied ARGB colours. */
    private static int over(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) {
            return src;
        }
        if (sa == 0) {
            return dst;
        }
        int da = dst >>> 24;
        int dw = da * (255 - sa) / 255;
        int oa = sa + dw;
        int r = (((src >> 16) & 0xff) * sa + ((dst >> 16) & 0xff) * dw) / oa;
        int g = (((src >> 8) & 0xff) * sa + ((dst >> 8) & 0xff) * dw) / oa;
        int b = ((src & 0xff) * sa + (dst & 0xff) * dw) / oa;
        return (oa << 24) | (r << 16) | (g << 8) | b;
    }
}
