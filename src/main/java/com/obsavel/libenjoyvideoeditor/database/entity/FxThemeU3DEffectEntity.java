package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;
import java.util.ArrayList;

import hl.productor.fxlib.fx.FxPlayControl;

/**
 * One effect of a theme (title, ending, transition, picture-in-picture, ...). Times and duration
 * are seconds.
 */
public class FxThemeU3DEffectEntity implements Serializable {
    public int type;
    public int u3dEffectId;
    public String u3dEffectPath;
    public float duration;
    public float gVideoStartTime;
    public float gVideoEndTime;
    /** Placed on an added (head/tail) clip. */
    public boolean isAppendClip;
    public boolean isVideo;
    public boolean isWater;
    public FxPlayControl playControl;
    /** Title text rendered into the image at textPath. */
    public String textTitle;
    public String textPath;
    public int textColor = 0xFFFFFFFF;
    /** Width to height ratio of the text image. */
    public float textWhRatio;
    public ArrayList<FxThemeU3DEffectTextEntity> effectTextList;
}
