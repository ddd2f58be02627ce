/*
 * Stand-in for WebpDecoder of the app's Glide WebP decoder fork (package
 * com.bumptech.glide.integration.webp_core), which is not published; the upstream decoder is
 * native-only. This one composes frames of a WebpImage (pictures already decoded) on a Canvas,
 * with the members its subclass AnimatedWebpDecoder uses.
 */
package com.bumptech.glide.integration.webp_core.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.LruCache;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.integration.webp_core.WebpFrameInfo;
import com.bumptech.glide.integration.webp_core.WebpImage;

import java.nio.ByteBuffer;

/**
 * Composes the frames of an animated WebP, downsampled by sampleSize, honouring each frame's blend
 * and dispose flags, and keeps composed frames in a cache as the cache strategy allows.
 */
public class WebpDecoder {
    protected final GifDecoder.BitmapProvider mBitmapProvider;
    protected final WebpImage mWebPImage;
    protected final WebpFrameInfo[] mFrameInfos;
    protected final WebpFrameCacheStrategy mCacheStrategy;
    protected final LruCache<Integer, Bitmap> mFrameBitmapCache;
    protected final int downsampledWidth;
    protected final int downsampledHeight;
    protected Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
    protected int mFramePointer = -1;
    private final int sampleSize;
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint clearPaint = new Paint();

    public WebpDecoder(GifDecoder.BitmapProvider provider, WebpImage webPImage, ByteBuffer rawData,
                       int sampleSize, WebpFrameCacheStrategy cacheStrategy) {
        mBitmapProvider = provider;
        mWebPImage = webPImage;
        mCacheStrategy = cacheStrategy;
        this.sampleSize = Math.max(1, sampleSize);
        mFrameInfos = new WebpFrameInfo[webPImage.getFrameCount()];
        for (int i = 0; i < mFrameInfos.length; i++) {
            mFrameInfos[i] = webPImage.getFrameInfo(i);
        }
        downsampledWidth = webPImage.getWidth() / this.sampleSize;
        downsampledHeight = webPImage.getHeight() / this.sampleSize;
        mFrameBitmapCache = new LruCache<>(Math.max(1, cacheStrategy.getCacheSize()));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * A key frame shows nothing of the frames before it: the first frame, a frame that covers the
     * canvas without blending, or one whose previous frame is cleared to the background after being
     * shown while covering the canvas or being a key frame itself.
     */
    protected boolean isKeyFrame(int index) {
        if (index == 0) {
            return true;
        }
        WebpFrameInfo current = mFrameInfos[index];
        WebpFrameInfo previous = mFrameInfos[index - 1];
        if (!current.blendPreviousFrame && isFullFrame(current)) {
            return true;
        }
        return previous.disposeBackgroundColor && (isFullFrame(previous) || isKeyFrame(index - 1));
    }

    /**
     * The first index to draw, on a cleared canvas, before the frame after previousFrameNumber: the
     * nearest key frame at or before previousFrameNumber.
     */
    protected int prepareCanvasWithBlending(int previousFrameNumber, Canvas canvas) {
        for (int index = previousFrameNumber; index > 0; index--) {
            if (isKeyFrame(index)) {
                return index;
            }
        }
        return 0;
    }

    /** Clears the frame's rectangle to transparent. */
    protected void disposeToBackground(Canvas canvas, WebpFrameInfo frameInfo) {
        canvas.drawRect(frameRect(frameInfo), clearPaint);
    }

    /** Draws the frame's picture into its rectangle over what the canvas holds. */
    protected void renderFrame(int frameNumber, Canvas canvas) {
        canvas.drawBitmap(mWebPImage.getFrame(frameNumber), null, frameRect(mFrameInfos[frameNumber]), framePaint);
    }

    /** Keeps a copy, so the caller may hand the bitmap on (and recycle it). */
    protected void cacheFrameBitmap(int frameNumber, Bitmap bitmap) {
        mFrameBitmapCache.put(frameNumber, bitmap.copy(bitmap.getConfig(), false));
    }

    private boolean isFullFrame(WebpFrameInfo info) {
        return info.xOffset == 0 && info.yOffset == 0
                && info.width >= mWebPImage.getWidth() && info.height >= mWebPImage.getHeight();
    }

    private Rect frameRect(WebpFrameInfo info) {
        return new Rect(info.xOffset / sampleSize, info.yOffset / sampleSize,
                (info.xOffset + info.width) / sampleSize, (info.yOffset + info.height) / sampleSize);
    }
}
