/*
 * Extends WebpDecoder with random access to frames by index or by time. getFrameByTime turns a
 * time offset into an index by summing frame durations, and getFrameByIndex moves the shared
 * mFramePointer and decodes. decodeByIndex builds each frame on a fresh bitmap from the provider:
 * from the frame cache when the strategy allows, otherwise by replaying earlier frames with their
 * blend and dispose rules, then caching the result.
 */
package com.bumptech.glide.integration.webp_core.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.integration.webp_core.WebpFrameInfo;
import com.bumptech.glide.integration.webp_core.WebpImage;

import java.nio.ByteBuffer;

public class AnimatedWebpDecoder extends WebpDecoder {

  public AnimatedWebpDecoder(GifDecoder.BitmapProvider bitmapProvider, WebpImage image, ByteBuffer buffer, int sampleSize, WebpFrameCacheStrategy cacheStrategy) {
    super(bitmapProvider, image, buffer, sampleSize, cacheStrategy);
  }

  /**
   * Sum of the frame durations, e.g. 100, 100 and 50 give 250; no frames give 0.
   */
  public int getDuration() {
    int duration = 0;
    for (WebpFrameInfo frameInfo : mFrameInfos) {
      duration += frameInfo.duration;
    }
    return duration;
  }

  public SequentialWebpFrame getFrameByTime(int time) {
    int index = getIndexByTime(time);
    return getFrameByIndex(index);
  }

  public SequentialWebpFrame getFrameByIndex(int index) {
    // Out-of-range indexes, including the -1 from getIndexByTime, return null instead of throwing.
    if (index < 0 || index >= mFrameInfos.length) {
      return null;
    }

    // Side effect: later frame reads in the base class start from this index.
    mFramePointer = index;
    final WebpFrameInfo frameInfo = mFrameInfos[mFramePointer];
    final Bitmap frameBitmap = decodeByIndex(mFramePointer);
    return new SequentialWebpFrame(frameInfo.width, frameInfo.height, frameInfo.duration, frameBitmap, index);
  }

  private int getIndexByTime(int time) {
    int tmpTime = 0;
    int index = 0;
    // Checked against the image's own duration rather than the summed frame durations; beyond it
    // the result is -1 and the frame null.
    if (time > mWebPImage.getDuration()) {
      return -1;
    }
    // Trace with durations 100, 100, 100: time 150 stops at tmpTime 200 with index 2 and returns
    // 1; time 100 returns 0, so a boundary belongs to the earlier frame; time 0 gives 0 and time
    // 300 falls through to 2.
    for (WebpFrameInfo frameInfo : mFrameInfos) {
      if (tmpTime >= time) {
        return Math.max(0, index - 1);
      }
      ++index;
      tmpTime += frameInfo.duration;
    }
    return mFrameInfos.length - 1;
  }

  public Bitmap decodeByIndex(int frameNumber) {
    long startTime = System.currentTimeMillis();
    Bitmap rto;
    Bitmap previous;
    rto = mBitmapProvider.obtain(downsampledWidth, downsampledHeight, mBitmapConfig);
    // Make sure we don't get dirty pixels around the output image
    rto.eraseColor(Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      rto.setDensity(DisplayMetrics.DENSITY_DEVICE_STABLE);
    }

    final Canvas canvas = new Canvas(rto);
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    boolean keyFrame = false;
    final int prepareResult;
    // A cache hit draws the stored bitmap onto the new one and returns early, skipping replay and
    // re-caching.
    if (!mCacheStrategy.noCache() && (previous = mFrameBitmapCache.get(frameNumber)) != null) {
      Log.d("WebpDecoder", "hit frame bitmap from memory cache, frameNumber=" + frameNumber);
      // Matching densities keeps drawBitmap from rescaling the cached frame.
      previous.setDensity(canvas.getDensity());
      canvas.drawBitmap(previous, 0, 0, null);
      return rto;
    } else {
      // Prepare the canvas which might have the previous frame drawn on it
      // A key frame needs nothing behind it. Otherwise prepareCanvasWithBlending returns the first
      // index that still has to be drawn before frameNumber.
      if (isKeyFrame(frameNumber)) {
        prepareResult = frameNumber;
        keyFrame = true;
      } else {
        prepareResult = prepareCanvasWithBlending(frameNumber - 1, canvas);
      }
      Log.d("WebpDecoder", "frameNumber=" + frameNumber + ", nextIndex=" + prepareResult);
    }

    // Replays frames from prepareResult up to just before frameNumber; a frame that does not blend
    // with the previous one first clears its region to the background.
    for (int index = prepareResult; index < frameNumber; ++index) {
      final WebpFrameInfo frameInfo = mFrameInfos[index];
      if (!frameInfo.blendPreviousFrame) {
        disposeToBackground(canvas, frameInfo);
      }
      renderFrame(index, canvas);
      Log.d("WebpDecoder", "renderFrame, index=" + index + ", blend=" + frameInfo.blendPreviousFrame + ", dispose="+ frameInfo.disposeBackgroundColor);
      // A frame marked for disposal clears its region after drawing, so the next frame sees
      // background there.
      if (frameInfo.disposeBackgroundColor) {
        disposeToBackground(canvas, frameInfo);
        disposeToBackground(canvas, frameInfo);
      }
    }

    // The target frame is drawn last with the same blend rule but no disposal, so the bitmap shows
    // it as displayed.
    WebpFrameInfo frameInfo = mFrameInfos[frameNumber];
    if (!frameInfo.blendPreviousFrame) {
      disposeToBackground(canvas, frameInfo);
    }
    renderFrame(frameNumber, canvas);
    Log.d("WebpDecoder", "renderFrame, index=" + frameNumber + ", blend=" + frameInfo.blendPreviousFrame + ", dispose="+ frameInfo.disposeBackgroundColor);

    // Stored under frameNumber, so a later request for it takes the early return at the cache
    // check.
    if (!mCacheStrategy.noCache()) {
      cacheFrameBitmap(frameNumber, rto);
    }

    Log.d("WebpDecoder", "decodeByIndex = " + (System.currentTimeMillis() - startTime) + " ; nextIndex is " + prepareResult + " ; frame number is " + frameNumber + " ; key frame " + keyFrame);
    return rto;
  }
}
