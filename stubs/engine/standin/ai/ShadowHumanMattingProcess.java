/*
 * Stand-in for the natives of com.sysalor.image.lib.HumanMattingProcess (the background screen's
 * person matting engine in libaqimage, not to be had here). Plain work on the bitmaps, no model:
 * the person is the pixels that differ from the picture's border colour.
 */
package standin.ai;

import android.graphics.Bitmap;

import com.sysalor.image.lib.HumanMattingProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Robolectric shadow of HumanMattingProcess's native methods. */
@Implements(HumanMattingProcess.class)
public class ShadowHumanMattingProcess {

    /** A summed channel difference above this counts as another colour than the border's. */
    private static final int DIFFERENCE = 48;

    private static final AtomicLong HANDLES = new AtomicLong();

    /** A fresh handle for the loaded model. */
    @Implementation
    protected long nativeInit(byte[] buffer) {
        return HANDLES.incrementAndGet();
    }

    /**
     * Opaque white where the pixel differs from the border colour (the commonest colour of the
     * picture's edge pixels), transparent elsewhere.
     */
    @Implementation
    protected Bitmap nativeMatting(long holder, Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<Integer, Integer> counts = new HashMap<>();
        int border = pixels[0];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w;
            int y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                int count = counts.merge(pixels[i], 1, Integer::sum);
                if (count > counts.get(border)) {
                    border = pixels[i];
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int d = Math.abs((p >> 16 & 0xFF) - (border >> 16 & 0xFF)) + Math.abs((p >> 8 & 0xFF) - (border >> 8 & 0xFF))
                    + Math.abs((p & 0xFF) - (border & 0xFF)) + Math.abs((p >>> 24) - (border >>> 24));
            pixels[i] = d > DIFFERENCE ? 0xFFFFFFFF : 0;
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return mask;
    }

    /** Fills dst with src, each pixel's alpha scaled by the mask's alpha there. */
    @Implementation
    protected boolean nativeMerge(Bitmap src, Bitmap tri, Bitmap dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] mask = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        tri.getPixels(mask, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = (pixels[i] >>> 24) * (mask[i] >>> 24) / 255;
            pixels[i] = alpha << 24 | (pixels[i] & 0xFFFFFF);
        }
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }
}
