/*
 * Serializable music entry. It holds source and destination paths, a duration, two time ranges
 * (gVideoStartTime to gVideoEndTime and trimStartTime to trimEndTime), a volume and loop settings.
 * toString lists every field except uuid and musicId.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

public class FxMusicEntity implements Serializable {
	public static final long serialVersionUID = 1L;
	public int uuid = 1;

	public int musicId;
	public String srcPath;
	public String dstPath;
	public float musicDuration;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public float trimStartTime;
	public float trimEndTime;

	public int volume;
	public boolean loop;
	public int loopTimes;

	@Override
	public String toString() {
		String infoString = "FxMusicEntity Object Info:\n";
		infoString += "srcPath:" + srcPath + "\n";
		infoString += "dstPath:" + dstPath + "\n";
		infoString += "musicDuration:" + musicDuration + "\n";
		infoString += "trimStartTime:" + trimStartTime + "\n";
		infoString += "trimEndTime:" + trimEndTime + "\n";
		infoString += "gVideoStartTime:" + gVideoStartTime + "\n";
		infoString += "gVideoEndTime:" + gVideoEndTime + "\n";
		infoString += "loop:" + loop + "\n";
		infoString += "loopTimes:" + loopTimes + "\n";
		infoString += "volume:" + volume + "\n";
		return infoString;
	}

}
