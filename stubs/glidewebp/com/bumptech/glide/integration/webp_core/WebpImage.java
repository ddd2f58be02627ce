/*
 * Stand-in for WebpImage of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published; the upstream one wraps a
 * native decoder. This one holds frames already decoded as bitmaps.
 */
package com.bumptech.glide.integration.webp_core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Collections;
import java.util.List;

/**
 * A decoded WebP image: canvas size, and each frame's picture with its {@link WebpFrameInfo}.
 */
public class WebpImage {
    private final int width;
    private final int height;
    private final List<WebpFrameInfo> frameInfos;
    private final List<Bitmap> frames;

    public WebpImage(int width, int height, List<WebpFrameInfo> frameInfos, List<Bitmap> frames) {
        this.width = width;
        this.height = height;
        this.frameInfos = frameInfos;
        this.frames = frames;
    }

    /**
     * Decodes a WebP file with BitmapFactory (no native animation decoder here, so an animation
     * gives the one picture BitmapFactory returns) as one frame covering the canvas.
     */
    public static WebpImage create(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("undecodable WebP data");
        }
        WebpFrameInfo info = new WebpFrameInfo(0, 0, bitmap.getWidth(), bitmap.getHeight(), 0, false, false);
        return new WebpImage(bitmap.getWidth(), bitmap.getHeight(), Collections.singletonList(info),
                Collections.singletonList(bitmap));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public WebpFrameInfo getFrameInfo(int index) {
        return frameInfos.get(index);
    }

    /** The frame's own picture (its rectangle only, not the composed canvas). */
    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /** Sum of the frames' delays in milliseconds. */
    public int getDuration() {
        int duration = 0;
        for (WebpFrameInfo info : frameInfos) {
            duration += info.duration;
        }
        return duration;
    }
}
