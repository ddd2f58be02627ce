/*
 * Serializable sound entry with a source path, a duration, two time ranges, a volume and a loop
 * flag. toString reports the path, the duration, the gVideo range and the volume.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

public class FxSoundEntity implements Serializable {
	public static final long serialVersionUID = 1L;

	public int uuid = 1;

	public String srcPath;
	public float soundDuration;

	public float gVideoStartTime;
	public float gVideoEndTime;

	public float trimStartTime;
	public float trimEndTime;

	public int volume;
	public boolean loop;


	@Override
	public String toString() {
		String infoString = "FxMusicEntity Object Info:\n";
		infoString += "srcPath:" + srcPath + "\n";
		infoString += "soundDuration:" + soundDuration + "\n";
		infoString += "gVideoStartTime:" + gVideoStartTime + "\n";
		infoString += "gVideoEndTime:" + gVideoEndTime + "\n";
		infoString += "volume:" + volume + "\n";
		return infoString;
	}

}
