/*
 * Stand-in for the APNG decoder library com.apng (not served by the package registry). A small
 * working APNG reader written here: it parses the PNG chunks (IHDR, acTL, fcTL, IDAT, fdAT, IEND),
 * re-wraps each frame's image data as a standalone PNG with fresh CRCs, and composites frames with
 * their dispose/blend ops. Only the members the app calls.
 */
package com.apng.entity;

import android.graphics.Bitmap;

/**
 * One rendered frame ready for display: the image, its delay in ms, and its place in the animation.
 */
public class ApngFrameData {

    public Bitmap image;
    private final int delay;
    private int index;
    private int frameCounter;
    private int duration;

    public ApngFrameData(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFrameCounter(int frameCounter) {
        this.frameCounter = frameCounter;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
