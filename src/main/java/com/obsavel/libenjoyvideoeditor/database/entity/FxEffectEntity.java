/*
 * Serializable record of one effect. It holds its id, mode, type and a startTime to endTime range,
 * an effect path, two MediaClip references, and settings for head/tail text and video collage.
 * toString reports only the id, the two times and the type.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import java.io.Serializable;
import java.util.ArrayList;

public class FxEffectEntity implements Serializable {
	public static final long serialVersionUID = 1L;
	public int uuid = 1;
	public int effectID;

	public int effectMode;
	public int effectType;
	public float startTime;
	public float endTime;

	public String effectPath = null;

	/**
	 * Java serialization writes these clips with the entity. MediaClip must be Serializable, or
	 * writing fails whenever either field is non-null.
	 */
	public MediaClip clipEntity0 = null;
	public MediaClip clipEntity1 = null;
	public boolean isNewEngineHeadTailText = false;
	public String newEngineHeadEffectPath = "";
	public String newEngineHeadEffectText = "";
	public boolean isVideoCollageClip = false;
	public String videoCollageEffectPath = null;
	public boolean isAudioValid = false;
	/**
	 * Null by default. When it is set, each FxVideoCollageProperty is serialized along with the
	 * entity.
	 */
	public ArrayList<FxVideoCollageProperty> videoCollageProperties = null;


	@Override
	public String toString() {
		String infoString = "EffectEntity Object Info:\n";
		infoString += "effectID:" + effectID + "\n";
		infoString += "startTime:" + startTime + "\n";
		infoString += "endTime:" + endTime + "\n";
		infoString += "effectType:" + effectType + "\n";
		return infoString;
	}

}
