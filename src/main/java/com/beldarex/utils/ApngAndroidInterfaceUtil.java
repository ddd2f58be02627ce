/*
 * Decodes an animated PNG file into a list of frame bitmaps with per-frame delays, optionally
 * scaled down and kept in a memory-bounded cache. getApngFrames checks the file, consults the
 * cache for compressed requests, and otherwise calls decodeApngAllBitmaps. That method reads
 * frames in order, composites each through one shared renderer, and copies or shrinks the result
 * with compress. It reads each frame's bytes with readStream. The size limit and cache budget are
 * fixed once, from screen width and available memory, when the class loads.
 */
package com.beldarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.LruCache;

import com.EditorApp;
import com.apng.ApngACTLChunk;
import com.apng.ApngFrame;
import com.apng.ApngFrameRender;
import com.apng.ApngReader;
import com.apng.FormatNotSupportException;
import com.apng.entity.ApngFrameData;
import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdLog;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * @Description: Apng解码类
 */
public class ApngAndroidInterfaceUtil {
    private static final String TAG = "ApngdroidInterfaceUtil";
    /**
     * When true, each decode wipes and recreates a dump folder named after the file and writes
     * every raw frame and every final frame into it as PNG.
     */
    private static boolean saveApngToSdcard = false;// 是否存储解码后的apng图片
    /**
     * Number of zero-length reads readStream tolerates per stream before it stops; the count is
     * cumulative, not consecutive.
     */
    private static  final   int MAX_ZERO_NUM = 3;

    /**
     * Target height in pixels for compressed frames; it is a float, so the scale in compress is a
     * float division.
     */
    private static final float MAX_DISPLAY_APNG_SCALE;//apng最大显示缩放尺寸
    /**
     * Compressed frame lists keyed by file path, shared by every caller that asks for compressed
     * frames.
     */
    private static final LruCache<String, ArrayList<ApngFrameData>> apngFramesRefMap;//apngFrame缩略图缓存

    static {
        Context app = EditorApp.Companion.getApp();
        int screenWidth = DeviceUtil.getScreenWidth(app);
        // A tenth of the screen width, clamped to 40..100; for example 1080 px gives 108, capped
        // to 100, while 720 px gives 72.
        int baseScale = screenWidth /10;

        int resultScale = baseScale;
        resultScale = Math.min(100, resultScale);
        resultScale = Math.max(40, resultScale);
        MAX_DISPLAY_APNG_SCALE = resultScale;

        // The cache budget is an eighth of available memory, clamped to 20..80 MiB; for example
        // 400 MiB available gives 50 MiB, which fits the int cast below.
        final long maxSize = DeviceUtil.getAvailMemoryByte() /8;

        long resultSize = maxSize;
        resultSize = Math.min(80*1024*1024, resultSize);
        resultSize = Math.max(20*1024*1024, resultSize);
        apngFramesRefMap = new LruCache<String, ArrayList<ApngFrameData>>((int) resultSize) {
            // The limit is in bytes, so an entry counts the bytes of its frames' bitmaps.
            @Override
            protected int sizeOf(String key, ArrayList<ApngFrameData> frames) {
                int size = 0;
                for (ApngFrameData frame : frames) {
                    if (frame.image != null) {
                        size += frame.image.getByteCount();
                    }
                }
                return size;
            }
        };
    }

    /**
     * 获取apng的帧
     * @param path
     * @param doCompress true:apng图片压缩一下
     * @return
     */
    public static ArrayList<ApngFrameData> getApngFrames(String path,boolean doCompress) {
        // A missing file yields an empty list, not null.
        if (!FileUtil.isFile(path)) { // 检查文件
            return new ArrayList<ApngFrameData>();
        }

        // Uncompressed frames are decoded afresh on every call and never cached.
        if (!doCompress) {
            return decodeApngAllBitmaps(path,false);
        }
        // A hit returns the same list object stored by an earlier decode, so callers share its
        // bitmaps.
        ArrayList<ApngFrameData> cachedFrames = apngFramesRefMap.get(path);
        if (cachedFrames != null) {
            return cachedFrames;
        }

        // The decode stores its list in the cache only when it finishes without an exception, and
        // it can also return null.
        return decodeApngAllBitmaps(path, true);
    }

    /**
     * 获取apng的帧
     * @param path
     * @return
     */
    public static ArrayList<ApngFrameData> getApngFrames(String path) {
        // Defaults to full-size, uncached frames.
        return getApngFrames(path, false);
    }

    /**
     * @param imagePath
     * Apng解码
     */
    private static ArrayList<ApngFrameData> decodeApngAllBitmaps(String imagePath,boolean doCompress) {
        String saveDir = null;
        ArrayList<ApngFrameData> apngFramesList = null;
        apngFramesList = new ArrayList<>();

        ApngReader reader;
        try {
            reader = new ApngReader(imagePath);
            ApngACTLChunk actl = reader.getACTL();

            Bitmap frameBitmap;
            ApngFrameRender mFrameRender = null;
            Bitmap frameBmp;
            int duration = 0;

            if (saveApngToSdcard) {
                saveDir = VidFileManager.getDumpPath("anpg") + FileUtil.getFileNameNoEx(FileUtil.getFileNameByPath(imagePath)) + File.separator;
                FileUtil.deleteAll(saveDir);
                FileUtil.mkdirs(saveDir);
            }

            byte[] data = null;
            // Frames are read in order; a null frame ends the whole decode with null, discarding
            // frames already decoded and skipping the cache.
            for (int i = 0; i < actl.getNumFrames(); i++) {
                ApngFrame frame = reader.nextFrame();//开始用来解码了
                if (frame == null) {
                    return null;
                }
                data = readStream(frame.getImageStream());

                if (data != null) {
                    // Each frame's own image is decoded, then composited by the renderer, which is
                    // prepared once from the first decoded frame's width and height and reused for
                    // later frames.
                    frameBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (mFrameRender == null) {
                        mFrameRender = new ApngFrameRender();
                        int imgW = frame.getWidth();
                        int imgH = frame.getHeight();
                        mFrameRender.prepare(imgW, imgH);
                    }
                    frameBitmap = mFrameRender.render(frame, frameBmp);

                    if (saveApngToSdcard) {
                        FileUtil.saveBitmapToSdCardPNG(frameBmp, saveDir + i + "_pre.png", 100, 0);
                    }

                    // The raw frame bitmap is freed right after rendering and the optional dump,
                    // because only the rendered result is kept.
                    if (!frameBmp.isRecycled()) {
                        frameBmp.recycle();
                    }

                    Bitmap bitmapNew = null;
                    // The stored bitmap always comes from Bitmap.createBitmap on the rendered one,
                    // either scaled or unscaled; a frame whose rendered bitmap is already recycled
                    // is dropped.
                    if (doCompress) {
                        bitmapNew = compress(frameBitmap);
                    } else {

                        if (!frameBitmap.isRecycled()) {
                            bitmapNew = Bitmap.createBitmap(frameBitmap);
                        }
                    }
                    if (bitmapNew != null) {
                        // Delay in ms uses integer division; for example 1/10 gives 100. A zero
                        // denominator means hundredths, as the format defines.
                        int delayDen = frame.getDelayDen() == 0 ? 100 : frame.getDelayDen();
                        int delay = frame.getDelayNum() * 1000 / delayDen;
                        duration += delay;
                        ApngFrameData apngFrame = new ApngFrameData(bitmapNew, delay);//ui存放的item数据
                        // Index is the frame's position in the file and the counter is the file's
                        // frame count, so both can differ from list position and size when a frame
                        // was dropped.
                        apngFrame.setIndex(i);
                        apngFrame.setFrameCounter(actl.getNumFrames());
                        if (saveApngToSdcard) {
                            FileUtil.saveBitmapToSdCardPNG(bitmapNew, saveDir + i + ".png", 100, 0);
                        }
                        apngFramesList.add(apngFrame);
                    }
                }
            }
            //把总时长设置到除最后一帧以外的每帧中
            int size = apngFramesList.size();
            // The sum of the kept delays goes to all frames but the last; for example three frames
            // of 100 ms give 300 on frames 0 and 1, and frame 2 is left unset.
            for (int i = 0; i < size - 1; i++) {
                apngFramesList.get(i).setDuration(duration);
            }

            if (doCompress) {
                apngFramesRefMap.put(imagePath, apngFramesList);
            }
        } catch (IOException e) {
            e.printStackTrace();
            EdLog.e(TAG, "decodeApngAllBitmaps path = " + imagePath + " " + e.getLocalizedMessage());
        } catch (FormatNotSupportException e) {
            e.printStackTrace();
            EdLog.e(TAG, "decodeApngAllBitmaps path = " + imagePath + " " + e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EdLog.e(TAG, "decodeApngAllBitmaps path = " + imagePath + ", OutOfMemoryError");
        } catch (Throwable e) {
            e.printStackTrace();
            EdLog.e(TAG, "decodeApngAllBitmaps path = " + imagePath + " " + e.getLocalizedMessage());
        }
        return apngFramesList;
    }


    /**
     * 压缩图片
     *
     * @param bitmap
     * @return
     */
    private static Bitmap compress(Bitmap bitmap) {
        // A recycled source gives null, which the caller treats as a dropped frame.
        if (bitmap.isRecycled()) {
            return null;
        }

        // Frames narrower or shorter than the limit are copied unscaled.
        if (bitmap.getWidth() < MAX_DISPLAY_APNG_SCALE || bitmap.getHeight() < MAX_DISPLAY_APNG_SCALE) {
            return Bitmap.createBitmap(bitmap);
        }
        // The factor comes from the height; for example
        // a limit of 100 turns 400x200 into 200x100 (0.5).
        float scalingFactor = MAX_DISPLAY_APNG_SCALE / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(scalingFactor, scalingFactor);

        // The filtered scale keeps the aspect ratio, so a wide frame can end up wider than the
        // limit.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 从输入流中获取数据
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    private static byte[] readStream(InputStream inStream) throws Exception {
        // Copies the stream into memory in 1 KiB chunks until end of stream, or until MAX_ZERO_NUM
        // reads in total return zero bytes, which stops a stalled stream from looping forever;
        // both streams are closed afterwards, but not if a read throws.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len = 0;
        int numZero = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
            if (len == 0) {
                numZero++;
                if (numZero >= MAX_ZERO_NUM){
                    break;
                }
            }
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}
