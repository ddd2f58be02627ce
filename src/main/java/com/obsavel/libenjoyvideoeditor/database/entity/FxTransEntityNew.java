package com.obsavel.libenjoyvideoeditor.database.entity;

import java.io.Serializable;

/**
 * The transition into a clip. transId -1 with a null effectPath means "no transition"; duration is
 * seconds, gVideoStartTime and gVideoEndTime the theme's placement in ms.
 */
public class FxTransEntityNew implements Serializable {
    public int uuid;
    public int index = -1;
    public int transId = -1;
    public String effectPath = null;
    /** config.json of an EE/AE transition. */
    public String aeConfigPath = null;
    public int effectMode;
    public int engineType;
    public boolean isTheme;
    public float duration;
    public int gVideoStartTime;
    public int gVideoEndTime;
}
