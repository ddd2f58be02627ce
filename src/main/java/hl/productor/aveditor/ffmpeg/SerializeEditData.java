/*
 * Serializable set of parameters for one audio/video edit job: trim times, input and output paths,
 * compression size and voice-tone factors. The constructor fills neutral defaults, and
 * setVoiceToneParameter overwrites the tone factors. contentStorageAdapt returns a deep copy whose
 * paths are turned into scoped-storage URIs, and leaves the original untouched.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.utils.MediaUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializeEditData implements Serializable {
	private static final long serialVersionUID = 0x1;
	public int editType; // the edit type

	public String tempDir;
	public int[] trimStartTime; // start time array
	public int[] trimDuration; // trim duration array
	public int trimTotalNum; // the trimming video or audio files number

	public int trimOnlyAudioOrNot; // 0 for av, 1 for audio only
	public int compressWidth;
	public int compressHeight;

	public ArrayList<String> inputFilePath;
	public ArrayList<String> trimFilePath;

	public int trimMode;
	public double frenquencyChangeRatio; // frequency ratio
	public double pitch;
	public double tempo;
	public double rate;
	public int useOldFreqRatio;
	public int toGifFrame;
	public int ffVideoVolume;
	public float ffSpeed;

	public SerializeEditData(String tempDir) {
		editType = 0;
		trimStartTime = null;
		trimDuration = null;
		trimTotalNum = 0;
		trimOnlyAudioOrNot = 0;
		compressHeight = 0;
		compressWidth = 0;
		inputFilePath = null;
		trimFilePath = null;
		trimMode = 0;
		frenquencyChangeRatio = 1.0;
		pitch = 1.0;
		tempo = 1.0;
		rate = 1.0;
		useOldFreqRatio = 1;
		toGifFrame = 8;
		this.tempDir = tempDir;
	}

	/**
	 * Stores the converted multipliers, not the raw semitone and percent values; for example +12
	 * semitones becomes pitch 2.0. It also clears useOldFreqRatio, which the constructor sets to
	 * 1.
	 */
	public void setVoiceToneParameter(VoiceToneParameter tone) {
		useOldFreqRatio = 0;
		pitch = tone.getPitch();
		tempo = tone.getTempo();
		rate = tone.getRate();
	}
	/**
	 * Inputs are wrapped as sources (destFile=false, so no MediaStore row is created for missing
	 * files), and trim outputs as destinations (destFile=true, so a row may be inserted). Both
	 * path lists must be non-null, because the constructor leaves them null.
	 */
	public SerializeEditData contentStorageAdapt(){
		SerializeEditData dupOfMe= (SerializeEditData)MediaUtils.deepCopyObject(this);
		for(int i=0;i<dupOfMe.inputFilePath.size();i++){
			String path=dupOfMe.inputFilePath.get(i);
			path= ScopedStorageURI.wrapperPathForJNI(path,false);
			dupOfMe.inputFilePath.set(i,path);
		}
		for(int i=0;i<dupOfMe.trimFilePath.size();i++){
			String path=dupOfMe.trimFilePath.get(i);
			path= ScopedStorageURI.wrapperPathForJNI(path,true);
			dupOfMe.trimFilePath.set(i,path);
		}
		return dupOfMe;

	}
}
