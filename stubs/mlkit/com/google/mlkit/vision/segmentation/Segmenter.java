/*
 * Stand-in for com.google.mlkit.vision.segmentation.Segmenter (ML Kit selfie segmentation is not
 * served and runs a native model). Plain work on the bitmap, no model: the background is the colour
 * of the picture's corners; a pixel whose colour differs clearly from all four corner colours is
 * foreground (confidence 1.0), any other pixel background (0.0). The mask has the bitmap's size.
 * The work is done on the calling thread and the Task is already complete.
 */
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Separates the foreground of an image from its background. */
public class Segmenter {

    /** A channel difference above this counts as a clearly different colour. */
    private static final int CLEAR_DIFFERENCE = 32;

    private final SelfieSegmenterOptions options;

    Segmenter(SelfieSegmenterOptions options) {
        this.options = options;
    }

    /** The foreground mask of the image. */
    public Task<SegmentationMask> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null || bitmap.isRecycled()) {
            return Tasks.forException(new IllegalStateException("the image has no usable bitmap"));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] corners = {
                bitmap.getPixel(0, 0), bitmap.getPixel(width - 1, 0),
                bitmap.getPixel(0, height - 1), bitmap.getPixel(width - 1, height - 1)
        };
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                buffer.putFloat(isForeground(row[x], corners) ? 1f : 0f);
            }
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    /** Releases the segmenter; this stand-in holds no model, so there is nothing to free. */
    public void close() {
    }

    private static boolean isForeground(int pixel, int[] corners) {
        for (int corner : corners) {
            if (!differsClearly(pixel, corner)) {
                return false;
            }
        }
        return true;
    }

    private static boolean differsClearly(int a, int b) {
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) > CLEAR_DIFFERENCE
                || Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff)) > CLEAR_DIFFERENCE
                || Math.abs((a & 0xff) - (b & 0xff)) > CLEAR_DIFFERENCE;
    }
}
