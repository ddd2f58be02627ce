/*
 * Streams PCM audio through a native pitch, tempo and rate changer held in the AmObject handle.
 * The expected order is: create, then setAudioParameter and setTone, then push samples with put
 * and pull results with recv, then release. testTone runs a file-to-file conversion without an
 * instance.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmObject;

public class VoiceChanger extends AmObject {

	/**
	 * super(0) starts with an empty handle; the native object is created only after the library is
	 * loaded.
	 */
	public VoiceChanger(boolean snd) {
		super(0);
		AVEditorEnvironment.loadLibOnce();
		setNdk(nCreate(snd));
	}

	/**
	 * nFinalize is called with whatever handle is stored, so a second call, such as the one from
	 * finalize after an explicit release, passes 0.
	 */
	public void release() {
		nFinalize(getNdk());
		setNdk(0);
	}

	public void setAudioParameter(int sample_rate, int channels, String format) {
		nSetAudioParameter(getNdk(), sample_rate, channels, format);
	}

	public void setTone(double pitchSemiTones, double tempoChange,
			double rateChange) {
		nSetTone(getNdk(), pitchSemiTones, tempoChange, rateChange);
	}

	public void put(byte[] data, int size) {
		nPut(getNdk(), data, size);
	}

	/**
	 * Returns the native result, which is the count written into data starting at offset as far as
	 * callers use it.
	 */
	public int recv(byte[] data, int offset, int size) {
		return nRecv(getNdk(), data, offset, size);
	}

	public static void testTone(boolean snd, String srcFile, String dstFile,
			double pitchSemiTones, double tempoChange, double rateChange) {
		nTestTone(snd, srcFile, dstFile, pitchSemiTones, tempoChange,
				rateChange);
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	private native long nCreate(boolean snd);

	private native void nFinalize(long ndk);

	private native void nSetAudioParameter(long ndk, int sampleRate,
			int channels, String format);

	private native void nSetTone(long ndk, double pitchSemiTones,
			double tempoChange, double rateChange);

	private native void nPut(long ndk, byte[] data, int size);

	private native int nRecv(long ndk, byte[] data, int offset, int size);

	private static native void nTestTone(boolean snd, String srcFile,
			String dstFile, double pitchSemiTones, double tempoChange,
			double rateChange);
}
