/*
 * Stand-in for com.google.mlkit.vision.face.Face (ML Kit face detection is not served and runs a
 * native model). Plain work, no model: the stand-in FaceDetector fills in a box and head angles.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/** One detected face: its box in the image and its head angles in degrees. */
public class Face {

    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;

    Face(Rect boundingBox, float headEulerAngleX, float headEulerAngleY, float headEulerAngleZ) {
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
    }

    /** The face's box in image coordinates. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** Pitch: head turned up or down. */
    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    /** Yaw: head turned left or right. */
    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    /** Roll: head tilted sideways. */
    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }
}
