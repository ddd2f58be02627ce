/*
 * Stand-in for SequentialWebpFrame of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published. It carries one composed frame
 * and its place in the animation.
 */
package com.bumptech.glide.integration.webp_core.decoder;

import android.graphics.Bitmap;

/**
 * A composed frame of an animated WebP as handed out by {@link AnimatedWebpDecoder}: its size, delay
 * in milliseconds, bitmap and index.
 */
public class SequentialWebpFrame {
    public final int width;
    public final int height;
    public final int duration;
    public final Bitmap bitmap;
    public final int index;

    public SequentialWebpFrame(int width, int height, int duration, Bitmap bitmap, int index) {
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.bitmap = bitmap;
        this.index = index;
    }
}
