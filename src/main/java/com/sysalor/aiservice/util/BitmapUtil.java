/*
 * Static helpers that decode, crop, scale, copy, combine and free Android bitmaps. Most methods
 * wrap their work in a catch of any Throwable and fall back to the input bitmap, to null for the
 * decoders, or to false. The decoders read image bounds first. They then take a subsampling factor
 * from calculateInSampleSize, which weighs the target pixel area against device RAM and Android
 * version, and decode a second time.
 */
package com.sysalor.aiservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import com.sysalor.aiservice.AIServiceLib;

public class BitmapUtil {
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        try {
            // If rect reaches outside the bitmap, createBitmap throws and the uncropped original
            // comes back.
            return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        } catch (Throwable e) {
            return bitmap;
        }
    }

    public static Bitmap fixBitmap(Bitmap srcBitmapSrc, Bitmap dstBitmap, Rect rect) {
        try {
            // The output takes the source's size and ARGB_8888. The source is drawn first so that
            // SRC_IN keeps dstBitmap's colours, scaled into rect, only where the source has alpha;
            // inside rect, pixels turn transparent where either is transparent, and outside rect
            // the source shows unchanged.
            Bitmap outBitmap = Bitmap.createBitmap(srcBitmapSrc.getWidth(), srcBitmapSrc.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            Paint paint = new Paint();
            // The 5-pixel normal blur mask filter softens dstBitmap's edges as it is drawn.
            paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));
            canvas.drawBitmap(srcBitmapSrc, 0, 0, null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(dstBitmap, null, rect, paint);
            return outBitmap;
        } catch (Throwable e) {
            return srcBitmapSrc;
        }
    }

    public static Bitmap decodeResource(Context context, int drawableId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and returns no pixels, so the
            // sample size is chosen before memory is spent.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(),
                    drawableId, options);
            // The target area is the screen size reported by AppUtil.
            options.inSampleSize = calculateInSampleSize(context, options, (int) AppUtil.getWidthInPx(context),
                    (int) AppUtil.getHeightInPx(context));
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true;
            return BitmapFactory.decodeResource(context.getResources(), drawableId,
                    options);
        } catch (Throwable e) {
            return null;
        }

    }

    public static Bitmap decodeFile(Context context, String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inSampleSize = calculateInSampleSize(context, options, (int) AppUtil.getWidthInPx(context),
                    (int) AppUtil.getHeightInPx(context));
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same two-pass decode as decodeFile, but against the caller's size, and with the library-wide
     * context from AIServiceLib for the RAM lookup.
     */
    public static Bitmap decodePath(String imagePath, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            Context context = AIServiceLib.getContext();
            options.inSampleSize = calculateInSampleSize(context, options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imagePath, options);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale, float scaleY) {
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scaleY);
            // Filter false gives nearest-neighbour sampling; negative factors mirror the image.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (Throwable e) {
            return bitmap;
        }
    }

    public static void recycle(Bitmap bitmap) {
        try {
            // Null and already recycled bitmaps are skipped, so a second call does nothing.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isUseful(Bitmap bitmap) {
        try {
            // A bitmap that is recycled, has zero width or height, or has a null config counts as
            // unusable.
            return null != bitmap
                    && !bitmap.isRecycled()
                    && bitmap.getWidth() > 0
                    && bitmap.getHeight() > 0
                    && null != bitmap.getConfig();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 转换一定会创建的bitmap
     */
    public static Bitmap createBitmap(Bitmap from) {
        // The result always has ARGB_8888 and the source's size, whatever the source config; on
        // failure the source itself is returned.
        try {
            Bitmap bitmap = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //保存一次状态
            canvas.save();
            //擦除背景
            canvas.drawColor(Color.TRANSPARENT);
            //重绘mask
            canvas.drawBitmap(from, 0, 0, null);
            //恢复到初始状态
            canvas.restore();
            return bitmap;
        } catch (Throwable e) {
            return from;
        }

    }

    public static Bitmap scaleBitmap(Bitmap source, int maxWidth, int maxHeight) {
        try {
            int originWidth = source.getWidth();
            int originHeight = source.getHeight();

            // Fits inside maxWidth by maxHeight while keeping the aspect ratio, and also scales up
            // a smaller source. For example, 2000x1000 into 1000x1000 gives scales 0.5 and 1.0, so
            // 0.5 and a 1000x500 result.
            float widthScale = maxWidth * 1.0f / originWidth;
            float heightScale = maxHeight * 1.0f / originHeight;

            float scale = Math.min(widthScale, heightScale);

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            return Bitmap.createBitmap(source, 0, 0, originWidth, originHeight, matrix, false);
        } catch (Throwable e) {
            return source;
        }
    }

    public static int calculateInSampleSize(Context context, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        float pow;
        int outHeight;
        int outWidth;
        try {
            float ramMemory = AppUtil.getRamMemory(context);
            int osVersion = Build.VERSION.SDK_INT;
            // More memory and newer Android allow a larger pixel budget. The factor is 1.5 for RAM
            // of at least 7 * 1024 on Android Q or later, 0.4 up to API 25, 0.7 for API 26 and 27,
            // and 1 otherwise.
            if (ramMemory >= 7 * 1024 && osVersion >= Build.VERSION_CODES.Q) {
                pow = 1.5f;
            } else if (osVersion <= 25) {
                pow = 0.4f;
            } else if (osVersion < 28) {
                pow = 0.7f;
            } else {
                pow = 1;
            }
            outHeight = options.outHeight;
            outWidth = options.outWidth;
        } catch (Throwable e) {
            return 2;
        }

        float reqPixels = reqWidth * reqHeight;
        float pixelBudget = reqPixels * pow;
        float outPixels = outWidth * outHeight;

        // A zero or negative budget, as with a zero requested size, falls back to 2.
        if (pixelBudget <= 0) {
            return 2;
        }
        if (outPixels <= pixelBudget) {
            return 1;
        }

        float sampleSize;
        // Grows sampleSize in 10% steps until the downsampled area fits the budget, then rounds.
        // For example, a 4000x3000 image against 1080x2340 with factor 1 has an area ratio near
        // 4.75. The loop stops at about 2.36, which is 1.1 to the ninth, and that rounds to 2.
        // BitmapFactory itself rounds inSampleSize down to a power of two.
        for (sampleSize = 1; outPixels / (sampleSize * sampleSize) > pixelBudget; sampleSize *= 1.1f) {

        }

        return (int) (sampleSize + 0.5);

    }

    public static Bitmap extractBitmap0(Bitmap mSrcBitmap, Bitmap mDstBitmap) {
        if (isUseful(mSrcBitmap) && isUseful(mDstBitmap)) {
            int[] pix = new int[mSrcBitmap.getWidth() * mSrcBitmap.getHeight()];
            int[] pixColor = new int[mDstBitmap.getWidth() * mDstBitmap.getHeight()];
            mSrcBitmap.getPixels(pix, 0, mSrcBitmap.getWidth(), 0, 0, mSrcBitmap.getWidth(), mSrcBitmap.getHeight());
            mDstBitmap.getPixels(pixColor, 0, mDstBitmap.getWidth(), 0, 0, mDstBitmap.getWidth(),
                    mDstBitmap.getHeight());
            // Both arrays are flat row-major and paired by index, so the mask must have no more
            // pixels than the source, and the two line up by position only when they share a
            // width. Each result pixel keeps the source colour with alpha 255 minus the mask's
            // red: mask red 255 gives transparent, 0 gives opaque, and 100 gives alpha 155.
            for (int i = 0; i < pixColor.length; i++) {
                int newA = 255 - Color.red(pixColor[i]);
                int newR = Color.red(pix[i]);
                int newG = Color.green(pix[i]);
                int newB = Color.blue(pix[i]);

                int newC = Color.argb(newA, newR, newG, newB);
                pix[i] = newC;
            }

            return Bitmap.createBitmap(pix, mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // If either bitmap is unusable, the source comes back unchanged.
        return mSrcBitmap;
    }

}
