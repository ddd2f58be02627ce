/*
 * Serializable settings for moving text: speed, direction, looping, a position and the text's
 * width and height. toString reports only speed, direction and loop.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

public class FxDynalTextEntity implements Serializable {
	/**
	 * Keeping this value fixed lets earlier serialized instances still be read after compatible
	 * field changes.
	 */
	public static final long serialVersionUID = 1L;

	public FxDynalTextEntity() {
	}

	public int uuid = 1;

	public float move_speed = 0.25f;

	public int move_direction = 0;
	public boolean is_loop = true;
	public boolean isDurAdaptiveMove = false;
	public float movePosition = 0.0f;

	public int text_width;
	public int text_height;

	@Override
	public String toString() {
		String infoString = "FxDynalTextEntity Object Info:\n";

		infoString += "move_speed:" + move_speed + "\n";
		infoString += "move_direction:" + move_direction + "\n";
		infoString += "is_loop:" + is_loop + "\n";

		return infoString;
	}
}
