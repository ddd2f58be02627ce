/*
 * Serializable volume setting for the span from startTime to endTime, with fade-in and fade-out
 * lengths. The two predicates decide whether fading applies, from the global FxConfig flag and the
 * span's length.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import hl.productor.fxlib.FxConfig;

import java.io.Serializable;

public class FxVolumeEntity implements Serializable {
    public static final long serialVersionUID = 1L;

    public static final int DEFAULT_START_GRADUAL_CHANGE_TIME = 2000;

    public static final int DEFAULT_END_GRADUAL_CHANGE_TIME = 2000;

    private static final int DEFAULT_ENABLE_GRADUAL_CHANGE_TIME = 4000;

    private static final int DEFAULT_ENABLE_LAST_MUSIC_GRADUAL_CHANGE_TIME = 2000;

    public int uuid = 1;

    public String path = null;

    public int volume = 100;

    public int startTime = 0;

    /**
     * The default span is 2000 minus 0, which is 2000. That passes the last-music check but not
     * the general one.
     */
    public int endTime = DEFAULT_END_GRADUAL_CHANGE_TIME;

    public int startGradualChangeTime = DEFAULT_START_GRADUAL_CHANGE_TIME;

    public int endGradualChangeTime = DEFAULT_END_GRADUAL_CHANGE_TIME;

    /**
     * Returns false when FxConfig.is_support_gradual_audio_volume is false. Otherwise it returns
     * true only for a span of at least 4000. For example, 0 to 4000 gives true, 1000 to 4500 gives
     * false, and a negative span gives false.
     */
    public boolean isEnableGradualChange() {
        return !FxConfig.is_support_gradual_audio_volume
                ? false
                : endTime - startTime >= DEFAULT_ENABLE_GRADUAL_CHANGE_TIME;
    }

    /**
     * Same rule with a threshold of 2000. For example, 500 to 2500 gives true and 1000 to 2500
     * gives false.
     */
    public boolean isEnableLastMusicGradualChange() {
        return !FxConfig.is_support_gradual_audio_volume
                ? false
                : endTime - startTime >= DEFAULT_ENABLE_LAST_MUSIC_GRADUAL_CHANGE_TIME;
    }

    @Override
    public String toString() {
        String infoString = "FxVolumeEntity Object Info:\n";
        infoString += "volume:" + volume + "\n";
        infoString += "startTime:" + startTime + "\n";
        infoString += "endTime:" + endTime + "\n";
        infoString += "startGradualChangeTime:" + startGradualChangeTime + "\n";
        infoString += "endGradualChangeTime:" + endGradualChangeTime + "\n";
        return infoString;
    }
}
