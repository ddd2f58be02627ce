/*
 * Java wrapper over a native muxer handle that merges audio and muxes audio with video from an
 * opaque task description. The constructor loads the native library, then creates the native
 * object with a weak reference back to this. Every call passes the stored handle, and release
 * zeroes it exactly once. getInstance offers a lazily created shared instance, but the public
 * constructor still allows others.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmEventReporter;

import java.lang.ref.WeakReference;

public class VideoMuxer extends AmEventReporter.DefaultCallback {
	static private VideoMuxer instance = null;
	private long ndk;

	/**
	 * Creation is guarded by the class lock, so concurrent first calls build only one instance.
	 */
	static public VideoMuxer getInstance() {
		synchronized (VideoMuxer.class) {
			if (instance == null) {
				instance = new VideoMuxer();
			}
		}
		return instance;
	}

	public VideoMuxer() {
		AVEditorEnvironment.loadLibOnce();
		ndk = nativeCreate(new WeakReference<Object>(this));
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * Clears event state held by the callback base before resetting the native side.
	 */
	public void reset() {
		resetEvent();
		nativeReset(ndk);
	}

	/**
	 * The handle is zeroed before nativeRelease, so a later release, for example from finalize,
	 * skips the native call. Methods called after release pass 0.
	 */
	public void release() {
		if (ndk != 0) {
			long tndk = ndk;
			ndk = 0;
			nativeRelease(tndk);
		}
	}

	public int getProgress() {
		return nativeGetProgress(ndk);
	}

	public void abort() {
		nativeAbort(ndk);
	}

	public void audioMerger(Object task_desc) {
		nativeAudioMerge(ndk, task_desc);
	}

	public void avmux(Object task_desc) {
		nativeAVMux(ndk, task_desc);
	}

	private native long nativeCreate(Object weakReference);

	private native void nativeAbort(long ndk);

	private native void nativeRelease(long ndk);

	private native void nativeReset(long ndk);

	private native int nativeGetProgress(long ndk);

	private native void nativeAudioMerge(long ndk, Object param);

	private native void nativeAVMux(long ndk, Object param);
}
