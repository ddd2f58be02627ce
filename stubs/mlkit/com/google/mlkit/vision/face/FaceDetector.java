/*
 * Stand-in for com.google.mlkit.vision.face.FaceDetector (ML Kit face detection is not served and
 * runs a native model). Plain work on the bitmap, no model: a picture that is not blank (not one
 * flat colour: some pixel differs clearly from the top-left one) gets one face, a square of half
 * the shorter side in the picture's centre, looking straight ahead (all head angles 0); a blank
 * picture gets none. The work is done on the calling thread and the Task is already complete.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds the faces in an image. */
public class FaceDetector {

    /** A channel difference above this counts as a clearly different colour. */
    private static final int CLEAR_DIFFERENCE = 32;

    FaceDetector() {
    }

    /** The faces in the image: one centred face if the picture is not blank, none otherwise. */
    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null || bitmap.isRecycled()) {
            return Tasks.forException(new IllegalStateException("the image has no usable bitmap"));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (isBlank(bitmap, width, height)) {
            return Tasks.forResult(Collections.emptyList());
        }
        int side = Math.max(1, Math.min(width, height) / 2);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        List<Face> faces = new ArrayList<>();
        faces.add(new Face(new Rect(left, top, left + side, top + side), 0f, 0f, 0f));
        return Tasks.forResult(faces);
    }

    /** Releases the detector; this stand-in holds no model, so there is nothing to free. */
    public void close() {
    }

    /** True if every pixel is close to the top-left pixel's colour. */
    private static boolean isBlank(Bitmap bitmap, int width, int height) {
        int[] row = new int[width];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (differsClearly(row[x], first)) {
                    return false;
                }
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
