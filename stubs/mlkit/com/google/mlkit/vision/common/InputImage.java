/*
 * Stand-in for com.google.mlkit.vision.common.InputImage (vision-common is served, but its
 * dependency tree is large and the face/segmentation libraries that read it are not served; see
 * the stand-ins FaceDetector and Segmenter, which do plain work on the bitmap, no model).
 * Keeps the bitmap and its rotation.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image for the vision detectors: a bitmap and how far it is rotated from upright. */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Wraps a bitmap.
     *
     * @param rotationDegrees 0, 90, 180 or 270
     * @throws IllegalArgumentException for any other rotation
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("rotation must be 0, 90, 180 or 270: " + rotationDegrees);
        }
        return new InputImage(bitmap, rotationDegrees);
    }

    /** The wrapped bitmap, as given. */
    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
