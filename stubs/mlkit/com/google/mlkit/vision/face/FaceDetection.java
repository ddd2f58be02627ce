/*
 * Stand-in for com.google.mlkit.vision.face.FaceDetection (ML Kit face detection is not served and
 * runs a native model). Plain work on the bitmap, no model: see FaceDetector.
 */
package com.google.mlkit.vision.face;

/** Entry point for face detectors. */
public final class FaceDetection {

    private FaceDetection() {
    }

    /** A detector with the default options. */
    public static FaceDetector getClient() {
        return new FaceDetector();
    }
}
