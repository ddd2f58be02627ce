/*
 * Stand-in for com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions (ML Kit selfie
 * segmentation is not served and runs a native model). Plain work, no model: the stand-in
 * Segmenter treats both modes alike; the mode is only kept.
 */
package com.google.mlkit.vision.segmentation.selfie;

/** Options of the selfie segmenter. */
public class SelfieSegmenterOptions {

    /** For a stream of video frames. */
    public static final int STREAM_MODE = 1;
    /** For single, unrelated images. */
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;

    private SelfieSegmenterOptions(int detectorMode) {
        this.detectorMode = detectorMode;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    /** Builds options; the mode defaults to STREAM_MODE. */
    public static class Builder {

        private int detectorMode = STREAM_MODE;

        /** @param detectorMode STREAM_MODE or SINGLE_IMAGE_MODE */
        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode);
        }
    }
}
