/*
 * Drives a MediaCodec H.264 or HEVC encoder whose input is an EGL window surface, and passes
 * config data, packets and errors to native code through the stored ndk pointer. The expected
 * order is startEncode, then createEglContext on the drawing thread, then encodeFrame after each
 * drawn frame, while deliverEncodedImage is polled to drain output until it returns false; release
 * tears it all down. encodeFrame and deliverEncodedImage share a busy counter that caps frames in
 * flight and a timestamp queue that supplies each packet's dts. The first exception is kept in
 * deliverException, after which both methods return false.
 */
package hl.productor.aveditor.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import hl.productor.aveditor.opengl.egl.EglBase;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * MediaCodec的视频编码器
 * */
public class MediaCodecVideoEncoder {
	private final static String TAG = "MediaCodecVideoEncoder";
	
	private static final int MICROSECONDS_PER_SECOND = 1000000;
	
	private boolean useSurfaceMode;
	private boolean useHevc;
	private boolean highProfile;
	private int keyFrameIntervalSec;
	
	private Surface textureInputSurface;
	private MediaCodec codec;
	private ByteBuffer[] outputBuffers;
	private EglBase codecEglBase;
	private volatile boolean running;
	/**
	 * Once set, encodeFrame and deliverEncodedImage skip the codec and return false.
	 */
	private Exception deliverException = null;
	
	private int width;
    private int height;
    private long bitRate;
    private int frameRate;
    /**
     * Bitrate last given to the codec; after each packet it is compared with the adjuster's value
     * to decide whether to push a new one.
     */
    private int adjustedBitrate;
    /**
     * Output buffer count, used to size the in-flight frame limit in encodeFrame.
     */
    private int outBufferCount;
    
    private final static int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 5000;
	
	/**
	 * Gets its targets in startEncode and each encoded size in deliverEncodedImage; its framerate
	 * sets the codec format and the wait budget per frame.
	 */
	private final BaseBitrateAdjuster bitrateAdjuster = new DynamicBitrateAdjuster(true);
	
	/**
	 * Counts frames submitted but not yet output; decrement notifies waiters so a blocked
	 * encodeFrame wakes as soon as a packet drains.
	 */
	private final static class BusyCount {
		private final Object countLock = new Object();
		private int count = 0;

		public int increment() {
		  synchronized (countLock) {
		    return ++count;
		  }
		}
		
		public void decrement() {
		  synchronized (countLock) {
		    count--;
		    countLock.notifyAll();
		  }
		}
		
		public int getCount() {
			synchronized (countLock) {
			   return count; 	
			}
		}
		
		// Block until the count is not greater than 'fitcount' or maxWaitMs has elapsed; returns the time waited.
		public long waitForCount(int fitcount,long maxWaitMs) {
			long waitTotalDuration = 0;
			boolean wasInterrupted = false;
		    synchronized (countLock) {
		      // The budget shrinks by each measured wait, so early wakeups keep waiting only for
		      // the rest: with 33 ms and a notify after 20 ms while still over the limit, it waits
		      // at most 13 ms more. A budget of zero or less returns 0 at once.
		      while (count > fitcount && maxWaitMs > 0) {
		        try {
		        	long begin = System.currentTimeMillis();
		          countLock.wait(maxWaitMs);
		          long waitDuration = System.currentTimeMillis() - begin;
		          maxWaitMs -= waitDuration;
		          waitTotalDuration += waitDuration;
		        } catch (InterruptedException e) {
		          Log.e(TAG, "Interrupted while waiting on busy count", e);
		          wasInterrupted = true;
		        }
		      }
		    }
		  // The interrupt is restored only after leaving the lock, so the caller still sees it.
		  if (wasInterrupted) {
			  // Restore the interrupted status by reinterrupting the thread.
		      Thread.currentThread().interrupt();
		  }
		  return waitTotalDuration;
	  }
	}
	
	private final BusyCount inputBuffersBusyCount = new BusyCount();
	/**
	 * FIFO of submitted timestamps; each packet polls the head as its dts.
	 */
	private final BlockingDeque<Long> outputTimeStampUs = new LinkedBlockingDeque<>();
	private long encodeFrameCount = 0;  
	private long encodePacketCount = 0; //已输出的数据包数
	private long sizeZeroPacketCount = 0;
	private long waitTotalDuration = 0;  
	
	/**
	 * Native pointer passed as the first argument of every native call.
	 */
	private long ndk;
	/**
	 * 构造器
	 * @param ndk Native指针
	 * */
	public MediaCodecVideoEncoder(long ndk){
		this.ndk = ndk;
	}
	
	/**
	 * 开始编码
	 * */
	public boolean startEncode(int width, int height,int frameRate, long bitRate,boolean useSurfaceMode,boolean useHevc,boolean highProfile,int keyFrameIntervalSec) {
		this.width = width;
	    this.height = height;
	    this.bitRate = bitRate; 
	    this.frameRate = frameRate;
	    this.useSurfaceMode = useSurfaceMode;
	    this.useHevc = useHevc;
	    this.highProfile = highProfile;
	    this.keyFrameIntervalSec = keyFrameIntervalSec;
	    
	    // Scale bitrate to account for codec specifics
	    bitrateAdjuster.setTargets((int)bitRate,frameRate);
	    // The codec is configured with the adjuster's target, not the raw bitRate.
	    adjustedBitrate = bitrateAdjuster.getTargetBitrateBps();
	    
		Log.i(TAG, "initEncode: " + width + " x " + height
	        + ". @ " + bitRate + "kbps. Fps: " + frameRate + " Use surface mode: " + useSurfaceMode + 
	        " keyFrameIntervalSec: " + keyFrameIntervalSec + " hevc: " + useHevc);
		String mineType = useHevc ? "video/hevc" : "video/avc";
		try {
			// A creation failure returns false without notifying native code, unlike a configure
			// failure below.
			codec = MediaCodec.createEncoderByType(mineType);
		} catch (Exception e) {
			Log.e(TAG, "Cannot create media encoder: " + mineType);
			return false;
		}
		try {
			MediaFormat format = MediaFormat.createVideoFormat(mineType, width, height);
			format.setInteger(MediaFormat.KEY_BIT_RATE, adjustedBitrate);
			format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
			// Surface color format, since frames arrive through the input surface rather than byte
			// buffers.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, bitrateAdjuster.getCodecConfigFramerate());
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameIntervalSec);
			// Zero B-frames keeps packet order equal to submit order, which pairing queued
			// timestamps with packets as dts relies on.
			format.setInteger("max-bframes",0);
			// profile
			if(highProfile){
			    format.setInteger(MediaFormat.KEY_PROFILE, 8);
			    format.setInteger(MediaFormat.KEY_LEVEL, 256);
			}
			Log.d(TAG, "Format: " + format);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			if(useSurfaceMode) {
			  // Must come after configure and before start; without this surface createEglContext
			  // returns false and encodeFrame never draws.
			  textureInputSurface = codec.createInputSurface();
			}
			codec.start();
			outputBuffers = codec.getOutputBuffers();
			outBufferCount = outputBuffers.length;
			Log.d(TAG,"outBufferCount: " + outBufferCount);
		} catch (Exception e) {
			Log.e(TAG, "initEncode failed", e);
			// Undoes partial setup, then reports -1 to native code.
			release();
			nativeReportError(ndk,-1);
			return false;
		}
	    running = true;
	    return true;
	}
	
	/**
	 * Returns true only when an input surface exists. Tries a GLES3 context, falls back to GLES2,
	 * creates the window surface once, then binds the context to the calling thread, which must be
	 * the one calling encodeFrame.
	 */
	public boolean createEglContext(){
		if(textureInputSurface!=null){
        	if(codecEglBase == null){
        		try {
        			// 优先创建GL ES3上下文
        			codecEglBase = EglBase.create(null,EglBase.configBuilder().setAlphaSize(8).setIsRecordable(true).setOpenGlesVersion(3));
        		} catch (Exception e) {  
        			// 如果创建GL ES3失败则回滚到GL ES2上下文
        			try{
        			    codecEglBase = EglBase.create(null,EglBase.configBuilder().setAlphaSize(8).setIsRecordable(true).setOpenGlesVersion(2));
        			}catch(Exception e2){
                        return false;
        			}
        		}
        		codecEglBase.createSurface(textureInputSurface);
        	}
        	// 激活GL ES上下文
        	codecEglBase.makeCurrent();
        	return true;
		}
		return false;
	}
	
	public void detachEglContext(){
	    if(codecEglBase!=null){
	        codecEglBase.detachCurrent();
	    }
	}

	/**
	 * 释放编码器
	 * */
	public void release() {
		Log.i(TAG, "hwencode waitTotalDuration " + waitTotalDuration);
		Log.d(TAG, "release");
		running = false;
		if(codec != null) {
			// The codec is handed to MediaCodecHelper.releaseOnIndependentThread rather than
			// stopped here.
			MediaCodecHelper.releaseOnIndependentThread(codec);
			codec = null;
			outputBuffers = null;
		}
		if(codecEglBase!=null){
			// 释放EGL上下文
			codecEglBase.release();
			codecEglBase = null;	
		}
		if(textureInputSurface != null) {
			textureInputSurface.release();
			textureInputSurface = null;
		}
		outputTimeStampUs.clear();
		encodeFrameCount = 0;
		encodePacketCount = 0;
		waitTotalDuration = 0;
	}
	
	/**
	 * 编码帧
	 * */
	public boolean encodeFrame(long tsUs,boolean isLastFrame){
		// Needs a codec, a created EGL context and no earlier error.
		if(codec!=null && codecEglBase!=null && deliverException == null){
			if(isLastFrame){
				// The last frame draws nothing; end of stream comes out later through
				// deliverEncodedImage.
				codec.signalEndOfInputStream();
				return true;
			}
			try {
				int framerate = bitrateAdjuster.getCodecConfigFramerate();
				// 等待编码器中积压的帧数降到fitCount以下，最多等待一帧的时长
				int fitCount = Math.max(3,outBufferCount - 1);
				waitTotalDuration += inputBuffersBusyCount.waitForCount(fitCount,1000/framerate);
				// Still over the limit after the wait: the frame is dropped and nothing is counted
				// or queued.
				if(inputBuffersBusyCount.getCount() > fitCount){
					return false;
				}
				// Count and timestamp are recorded before swapBuffers so a packet drained
				// meanwhile already finds them.
				inputBuffersBusyCount.increment();
				// Microseconds to the nanoseconds swapBuffers takes: 33333 us becomes 33333000 ns.
				long timestampNs = 1000 * tsUs;
				outputTimeStampUs.offer(tsUs);
				codecEglBase.swapBuffers(timestampNs);
				encodeFrameCount++;
				return true;
			} catch (RuntimeException e) {
				Log.e(TAG, "encodeTexture failed", e);
				deliverException = e;
				nativeReportError(ndk,-1);
				// Undoes the queued timestamp and busy count of the frame that failed.
				outputTimeStampUs.pollLast();
				inputBuffersBusyCount.decrement();
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 編碼數據輸出處理
	 * */
	public boolean deliverEncodedImage(boolean isLastPacket) {
	    if(codec!=null && deliverException == null){
	    	try{
	    		if(isLastPacket) {
	    			codec.signalEndOfInputStream();
	    		}
		        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		        // Waits at most 5 ms for one output buffer.
		        int index = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
		        // Every negative code returns true so the caller keeps polling; only a buffers
		        // change refreshes the array.
		        if (index < 0) {
		            switch (index) {
		              case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
		              {
		            	// 输出缓冲区发生改变，需要重新获取输出缓冲区
		              	outputBuffers = codec.getOutputBuffers();
		              	outBufferCount = outputBuffers.length;
		              	Log.d(TAG,"outBufferCount: " + outBufferCount);
		                return true;
		              }
		              
		              case MediaCodec.INFO_TRY_AGAIN_LATER:
		              case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
		              default:
		                return true;
		            }
		        }
			    ByteBuffer codecOutputBuffer = outputBuffers[index];
			       // Check key frame flag.
		        int flags = info.flags;
		        // Config data goes to native code without freeing a busy slot or using a queued
		        // timestamp.
		        if((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ) {
		        	Log.d(TAG,"Config frame generated. Offset: " + info.offset + ". Size: " + info.size);
		        	nativeUpdateConfigBuffer(ndk,codecOutputBuffer,info.offset,info.size);
		        }else if(info.size > 0) {
		        	bitrateAdjuster.reportEncodedFrame(info.size);
		        	// Adjust bitrate.
		        	if (adjustedBitrate != bitrateAdjuster.getAdjustedBitrateBps()) {
		        		updateBitrate();
		        	}
		        	boolean keyframe = ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
		        	// One output packet frees one slot for a waiting encodeFrame.
		        	inputBuffersBusyCount.decrement();
		        	encodePacketCount++;
		        	if (keyframe) {
		        		Log.d(TAG, "Sync frame generated : " + info.presentationTimeUs);
		        		// 根据时间戳来校验曾经的估算可信度
		        		long shouldOutputPacketCount = (info.presentationTimeUs * bitrateAdjuster.getCodecConfigFramerate()) / MICROSECONDS_PER_SECOND;
		        		if(Math.abs(shouldOutputPacketCount - encodePacketCount) > 5){
		        			Log.e(TAG,String.format("hwencoder output %d frames, but we should output %d frames", encodePacketCount,shouldOutputPacketCount));
		        			Log.i(TAG, "hwencode waitTotalDuration " + waitTotalDuration);
		        			throw new RuntimeException("Hardware Encode discard too much frames");
		        		}
		        	}
		        	
					// dts优先使用递交编码帧时的时间戳
					long dtsUs;
					// Falls back to pts when no submitted timestamp is queued.
					if(outputTimeStampUs.size() > 0) {
						dtsUs = outputTimeStampUs.poll();
					}else{
		        		dtsUs = info.presentationTimeUs;
					}
		        	nativeDeliverPacket(ndk,keyframe,dtsUs,info.presentationTimeUs,codecOutputBuffer,info.offset,info.size);
		        }else {
					++sizeZeroPacketCount;
				}
		        // The buffer goes back to the codec after the native calls that were handed it.
		        codec.releaseOutputBuffer(index, false);

		        // End of stream reports 0 to native code and returns false to stop polling.
		        if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

					Log.i(TAG, String.format("hwencoder encodeFrameCount = %d, encodePacketCount = %d, outputTimeStampUs = %d", encodeFrameCount, encodePacketCount, outputTimeStampUs.size()));
					Log.i(TAG, String.format("hwencoder sizeZeroPacketCount = %d, discard %d frames", sizeZeroPacketCount, inputBuffersBusyCount.getCount()));

		        	Log.i(TAG, "codec eof");
		        	nativeReportError(ndk,0);
		        	return false;
		        }
	    	} catch (Exception e) {
		        Log.e(TAG, "deliverOutput failed", e);
		        deliverException = e;
	        nativeReportError(ndk,-1);
	        return false;
	    	}
	    }else{
	    	return false;
	    }
	    // True means the caller should keep polling.
	    return true;
	}
	
	//update bitrate
	private boolean updateBitrate() {
	    // Recorded before setParameters, so a failed update is not retried for the same adjuster
	    // value.
	    adjustedBitrate = bitrateAdjuster.getAdjustedBitrateBps();
		try {
			Bundle params = new Bundle();
			params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, adjustedBitrate);
			codec.setParameters(params);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "updateBitrate failed", e);
			return false;
		} catch(NoSuchMethodError er){
			Log.e(TAG, er.getMessage());	
			return false;
		}
	}
	
    private native void nativeDeliverPacket(long nativeAvEditor, boolean isKeyFrame, long dts,long pts,ByteBuffer data,int offset,int len);
    
    private native void nativeUpdateConfigBuffer(long nativeAvEditor,ByteBuffer data,int offset,int len);
    
    private native void nativeReportError(long nativeAvEditor,int err);
}
