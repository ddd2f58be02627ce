/*
 * Serializable state of one text overlay. It covers content, timing, size, color, alpha, rotation,
 * position, font, style flags, outline and gradient colors, and mirror and effect modes. It also
 * holds an optional FxDynalTextEntity and a list of FxMoveDragEntity, and both are serialized with
 * it when present.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import android.graphics.Color;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FxTextEntity implements Serializable {
	public static final long serialVersionUID = 1L;

	public FxTextEntity() {
	}

	public int uuid = 1;

	public int id;
	public String content;
	public float startTime;
	public float endTime;
	public float textSize;
	public float textFontSize;
	public int textColor;

	public int textAlpha;
	public int textRotation;

	public float textPosX;
	public float textPosY;

	public String textFontType;

	public int textAlign;

	public boolean isSkew;

	public boolean isBold;

	public boolean isShadow;

	/**
	 * android.graphics.Typeface does not implement Serializable. This field must be null whenever
	 * the entity is serialized, or writing throws NotSerializableException.
	 */
	public Typeface typeFace;

	public float spacing = 0.0f;

	public float subtitleWidth;
	public float subtitleHeight;

	public float subtitleEditorTime;

	public String subtitleU3dPath;

	public String subtitleTextPath;

	public int subtitleIsFadeShow;


	public FxDynalTextEntity fxDynalTextEntity;
	/**
	 * Starts as an empty list, not null.
	 */
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

	public int effectMode = 0;

	public int mirrorType = 0;

	public int outline_width = 0;

	/**
	 * Outline color defaults to opaque black. outline_width starts at 0.
	 */
	public int outline_color = Color.BLACK;

	public int outline_startcolor;

	public int outline_endcolor;

	/**
	 * Stores a GRADIENTS_DIRECTION ordinal rather than the enum. The default LEFT_TO_RIGHT is 0.
	 */
	public int outline_direction = GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();


	/**
	 * Also an ordinal, with the same meaning as outline_direction.
	 */
	public int direction = GRADIENTS_DIRECTION.LEFT_TO_RIGHT.ordinal();

	public int startColor;

	public int endColor;

	@Override
	public String toString() {
		String infoString = "TextEntity Object Info:\n";
		infoString += "content:" + content + "\n";
		infoString += "startTime:" + startTime + "\n";
		infoString += "endTime:" + endTime + "\n";
		infoString += "textFontSize:" + textSize + "\n";
		infoString += "textColor:" + textColor + "\n";
		infoString += "textPosX:" + textPosX + "\n";
		infoString += "textPosY:" + textPosY + "\n";
		infoString += "textRotation:" + textRotation + "\n";
		infoString += "textFontType:" + textFontType + "\n";
		return infoString;
	}

	/**
	 * Ordinals follow the declared order, from LEFT_TO_RIGHT at 0 to BOTTOM_TO_TOP at 7; for
	 * example, TOP_TO_BOTTOM is 6. Reordering or inserting constants changes what already stored
	 * int directions mean.
	 */
	public enum GRADIENTS_DIRECTION {
		LEFT_TO_RIGHT,

		RIGHT_TO_LEFT,

		LEFTTOP_TO_RIGHTBOTTOM,

		LEFTBOTTOM_TO_RIGHTTOP,

		RIGHTTOP_TO_LEFTBOTTOM,

		RIGHTBOTTOM_TO_LEFTTOP,

		TOP_TO_BOTTOM,

		BOTTOM_TO_TOP
	}
}
