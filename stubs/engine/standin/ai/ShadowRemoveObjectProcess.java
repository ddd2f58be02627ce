/*
 * Stand-in for the natives of com.sysalor.image.lib.RemoveObjectProcess (the eraser's inpainting
 * engine in libaqimage, not to be had here). Plain work on the bitmaps, no model: the masked
 * pixels are filled from their nearest unmasked neighbours.
 */
package standin.ai;

import android.graphics.Bitmap;

import com.sysalor.image.lib.RemoveObjectProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/** Robolectric shadow of RemoveObjectProcess's native methods. */
@Implements(RemoveObjectProcess.class)
public class ShadowRemoveObjectProcess {

    private static final AtomicLong HANDLES = new AtomicLong();

    /** A fresh handle for the loaded model. */
    @Implementation
    protected long nativeLoadModel(byte[] buffer) {
        return HANDLES.incrementAndGet();
    }

    /**
     * A copy of src where each pixel the mask covers (alpha not 0) takes the colour of the nearest
     * uncovered pixel (breadth first, four neighbours).
     */
    @Implementation
    protected Bitmap nativeInpaint(long holder, Bitmap src, Bitmap mask) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] covered = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(covered, 0, w, 0, 0, w, h);
        boolean[] filled = new boolean[w * h];
        int[] queue = new int[w * h];
        int tail = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((covered[i] >>> 24) == 0) {
                filled[i] = true;
                queue[tail++] = i;
            }
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            int x = i % w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, i - w, i + w};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !filled[n]) {
                    pixels[n] = pixels[i];
                    filled[n] = true;
                    queue[tail++] = n;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
