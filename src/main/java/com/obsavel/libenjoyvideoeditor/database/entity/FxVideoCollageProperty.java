package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * One cell of a video collage. No property is read yet.
 */
public class FxVideoCollageProperty implements Serializable {
}
