package com.beldarex.manager;

import com.lornelio.colorpicker.R;

/**
 * The table of the 15 built-in 3D subtitle effects. Each has an id, a thumbnail, a name and a
 * folder under the subtitle style folder, which the bundled subtitle style archive fills; id 0 is
 * "no effect".
 */
public class SubtitleEffectManager {
    /** {@link #getIntBySubtitle3DStaticId} kind: the thumbnail drawable. */
    public static final int KIND_THUMB = 1;
    /** {@link #getIntBySubtitle3DStaticId} kind: the name string. */
    public static final int KIND_NAME = 2;
    /** {@link #getStrBySubtitle3DStaticId} kind: the effect's folder. */
    public static final int KIND_PATH = 6;

    /** Ids of the built-in effects, by list position 1 to 15. */
    private static final int[] FX_IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    private static final int[] FX_NAMES = {
            R.string.subtitle_effect_none,
            R.string.subtitle_effect_1, R.string.subtitle_effect_2, R.string.subtitle_effect_3,
            R.string.subtitle_effect_4, R.string.subtitle_effect_5, R.string.subtitle_effect_6,
            R.string.subtitle_effect_7, R.string.subtitle_effect_8, R.string.subtitle_effect_9,
            R.string.subtitle_effect_10, R.string.subtitle_effect_11, R.string.subtitle_effect_12,
            R.string.subtitle_effect_13, R.string.subtitle_effect_14, R.string.subtitle_effect_15
    };

    /**
     * @param pos the list position, 1 to 15
     * @return the effect's id, 0 for a position out of range
     */
    public static int getSubtitle3DFxIdByPos(int pos) {
        if (pos < 1 || pos > FX_IDS.length) {
            return 0;
        }
        return FX_IDS[pos - 1];
    }

    /**
     * @param kind {@link #KIND_THUMB} or {@link #KIND_NAME}
     * @return the effect's thumbnail drawable or name string; for an unknown id those of
     * "no effect", for an unknown kind 0
     */
    public static int getIntBySubtitle3DStaticId(int id, int kind) {
        int index = indexOf(id);
        switch (kind) {
            case KIND_THUMB:
                return index == 0 ? R.drawable.ic_subtitle_effect_none : R.drawable.ic_subtitle_effect;
            case KIND_NAME:
                return FX_NAMES[index];
            default:
                return 0;
        }
    }

    /**
     * @param kind {@link #KIND_PATH}
     * @return the effect's folder, ending with a separator; "" for "no effect" or an unknown kind
     */
    public static String getStrBySubtitle3DStaticId(int id, int kind) {
        int index = indexOf(id);
        if (kind != KIND_PATH || index == 0) {
            return "";
        }
        return VidFileManager.getSubtitleStyleDir() + FX_IDS[index - 1] + "/";
    }

    /** The row of an id in the table: 0 for "no effect" and unknown ids, else its position. */
    private static int indexOf(int id) {
        for (int i = 0; i < FX_IDS.length; i++) {
            if (FX_IDS[i] == id) {
                return i + 1;
            }
        }
        return 0;
    }
}
