package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * A text block of a theme effect, rendered into the image at textPath. textWidth and textHeight
 * give its proportions, textScale its width relative to the output.
 */
public class FxThemeU3DEffectTextEntity implements Serializable {
    public String textTitle = "";
    public String textPath;
    public int textColor = 0xFFFFFFFF;
    /** 1 = left, 2 = centre, 3 = right. */
    public int textAlign = 2;
    public float textWidth = 1.0f;
    public float textHeight = 1.0f;
    public float textScale = 1.0f;
}
