/*
 * Reads pixels from the current GL framebuffer into an Android Bitmap. captureBitmapFromGPU reads
 * the viewport rectangle and passes it to captureToBitmap. captureToBitmap rounds the size down to
 * even numbers, fills a reused direct buffer through glReadPixels, and flips the result upright.
 * The buffer and viewport array are static and shared across calls, so calls need a current GL
 * context and must not overlap.
 */
package hl.productor.aveditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES30;

import hl.productor.aveditor.opengl.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameCapturer {
    public static String TAG = "FrameCapturer";
    static int viewport[];
    static ByteBuffer outbuf;
    static {
        outbuf = null;
        viewport = new int[4];
    }

    public static void captureFromGPU() {
        // The capture is recycled at once and its result discarded.
        Bitmap b = captureBitmapFromGPU();
        if(!b.isRecycled()){
            b.recycle();
        }
    }

    public static Bitmap captureBitmapFromGPU() {
        GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, viewport, 0);
        return captureToBitmap(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public static Bitmap captureToBitmap(int x, int y, int width, int height) {
        ByteBuffer outbuf = null;
        // Rounds down to even, e.g. 1081 becomes 1080.
        int adjustWidth = width / 2 * 2;
        int adjustHeight = height / 2 * 2;
        outbuf = getTheBuffer(adjustWidth, adjustHeight);
        captureFromGPU(x, y, adjustWidth, adjustHeight, outbuf);
        Bitmap bitmap = null;
        if (outbuf != null) {
            Bitmap bmp = Bitmap.createBitmap(adjustWidth, adjustHeight, Bitmap.Config.ARGB_8888);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.copyPixelsFromBuffer(outbuf);
                Matrix mtx = new Matrix();
                // glReadPixels rows start at the bottom; a horizontal mirror followed by a 180°
                // rotation amounts to a vertical flip.
                mtx.postScale(-1, 1); // 镜像水平翻转
                mtx.postRotate(180); // 旋转180度
                bitmap = Bitmap.createBitmap(bmp, 0, 0, adjustWidth, adjustHeight, mtx, true);
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        return bitmap;
    }

    private static ByteBuffer getTheBuffer(int w, int h) {
        // Reallocates when the needed bytes reach the capacity. Example: 1920x1080 needs 8294400
        // bytes, so 8294528 are allocated.
        if (null == outbuf || ((w * h * 4) >= outbuf.capacity())) {
            outbuf = null;
            outbuf = ByteBuffer.allocateDirect(w * h * 4 + 128).order(ByteOrder.nativeOrder());
        }
        return outbuf;
    }

    private static void captureFromGPU(int x, int y, int width, int height, ByteBuffer pixelBuf) {
        ((Buffer) pixelBuf).position(0);
        GLES30.glReadPixels(x, y, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, pixelBuf);
        GlUtil.checkNoGLES2Error("glReadPixels");
    }
}
