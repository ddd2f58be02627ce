/*
 * Stand-in for com.google.mlkit.vision.segmentation.Segmentation (ML Kit selfie segmentation is not
 * served and runs a native model). Plain work on the bitmap, no model: see Segmenter.
 */
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/** Entry point for segmenters. */
public final class Segmentation {

    private Segmentation() {
    }

    /** A segmenter with the given options. */
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter(options);
    }
}
