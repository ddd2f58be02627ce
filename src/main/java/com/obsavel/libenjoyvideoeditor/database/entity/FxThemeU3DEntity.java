package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The theme applied to a project, read from the theme folder's config.json. fxThemeId 0 or less
 * means no theme; engineType 3 is an EE/AE theme.
 */
public class FxThemeU3DEntity implements Serializable {
    public int uuid;
    public int fxThemeId;
    public int engineType;
    /** Theme folder, ending with the separator. */
    public String u3dThemePath;
    /** The theme's effects (title, ending, transitions, PiP ...). */
    public ArrayList<FxThemeU3DEffectEntity> u3dThemeEffectArr = new ArrayList<>();
    /** Has a title (head) effect. */
    public boolean clipStartFlag;
    /** Has an ending (tail) effect. */
    public boolean clipEndFlag;
    /** Clip durations in seconds set by the theme. */
    public float[] clipDuration;
    /** Output size ids the theme supports. */
    public int[] supportSize;
    public int filterId;
    /** 0 = transitions in order, otherwise random. */
    public int isTransRand;
    public int backgroundColor;
    /** 0 = still, 1/2 = moving (Ken Burns) clips. */
    public int moveType;
    /** File name of the theme music in the theme folder. */
    public String musicConfig;
    /** Beat times of the theme music in ms. */
    public float[] musicTimeStamp;
}
