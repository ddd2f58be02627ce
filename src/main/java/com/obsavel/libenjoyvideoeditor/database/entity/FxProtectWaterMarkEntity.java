package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * Settings of the protect watermark of a project. No setting is read yet.
 */
public class FxProtectWaterMarkEntity implements Serializable {
}
