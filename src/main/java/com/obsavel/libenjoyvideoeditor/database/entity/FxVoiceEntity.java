/*
 * Serializable voice entry with a source path, a duration, two time ranges and two separate
 * volumes, videoVolume and volume. toString reports the path, the duration, the gVideo range and
 * volume.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

public class FxVoiceEntity implements Serializable {
	public static final long serialVersionUID = 1L;
	public int uuid = 1;
	public String srcPath;
	public float voiceDuration;
	public float gVideoStartTime;
	public float gVideoEndTime;

	public float trimStartTime;
	public float trimEndTime;

	public int videoVolume;

	public int volume;

	@Override
	public String toString() {
		String infoString = "FxMusicEntity Object Info:\n";
		infoString += "srcPath:" + srcPath + "\n";
		infoString += "voiceDuration:" + voiceDuration + "\n";
		infoString += "gVideoStartTime:" + gVideoStartTime + "\n";
		infoString += "gVideoEndTime:" + gVideoEndTime + "\n";
		infoString += "volume:" + volume + "\n";
		return infoString;
	}

}
