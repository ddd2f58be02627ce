package com.obsavel.libenjoyvideoeditor.database.entity;

import android.text.TextUtils;

import hl.productor.aveditor.MediaSourceInfo;

/**
 * Size, rotation and duration of a media file, read once by the engine's probe
 * (MediaSourceInfo) when constructed; an empty path probes nothing and gives zeros. Call
 * release() when done.
 */
public class MediaInfoHelper {
    private MediaSourceInfo sourceInfo;
    private int width;
    private int height;
    private int rotation;
    private long durationMs;

    public MediaInfoHelper(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        sourceInfo = new MediaSourceInfo(path);
        width = sourceInfo.width();
        height = sourceInfo.height();
        rotation = sourceInfo.rotation();
        durationMs = sourceInfo.durationMs();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Rotation of the video in degrees. */
    public int getRotation() {
        return rotation;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** Frees the engine's probe. */
    public void release() {
        if (sourceInfo != null) {
            sourceInfo.release();
            sourceInfo = null;
        }
    }
}
