/*
 * Stand-in for the natives of com.sysalor.image.lib.SegmentProcess (the eraser's segmentation
 * engine in libaqimage, not to be had here). Plain work on the bitmaps, no model: the mask is the
 * pixels the user's strokes cover in the trace bitmap.
 */
package standin.ai;

import android.graphics.Bitmap;

import com.sysalor.image.lib.SegmentProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/** Robolectric shadow of SegmentProcess's native methods. */
@Implements(SegmentProcess.class)
public class ShadowSegmentProcess {

    private static final AtomicLong HANDLES = new AtomicLong();

    /** A fresh handle for the loaded encoder and decoder. */
    @Implementation
    protected long nativeLoadModel(byte[] encode, byte[] decode) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected boolean nativePreProcess(long holder, Bitmap src) {
        return true;
    }

    /** Opaque white where the trace has a stroke (any alpha), transparent elsewhere. */
    @Implementation
    protected Bitmap nativeGetMask(long holder, Bitmap trace) {
        int w = trace.getWidth();
        int h = trace.getHeight();
        int[] pixels = new int[w * h];
        trace.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] >>> 24) != 0 ? 0xFFFFFFFF : 0;
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(pixels, 0, w, 0, 0, w, h);
        return mask;
    }
}
