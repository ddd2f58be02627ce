/*
 * Exposes a few persisted editor settings as properties backed by the EnStoreData key-value store.
 * Each getter reads its key with a default, and each setter writes the value straight back.
 * @JvmStatic lets Java code use the accessors as static methods.
 */
package com.obsavel.libenjoyvideoeditor.manager

import com.obsavel.libenjoystore.sp.EnStoreData

import kotlin.jvm.JvmStatic

object PrefsManager {

    /**
     * These strings are the persisted keys; renaming one makes values saved earlier unreachable
     * under the new key.
     */
    private const val LIBAVFFMPEG_ERROR_LOG_PATH = "libavffmpeg_error_log_path"

    private const val PROTECT_WATER_MARK_FLAG = "protect_water_mark_flag"

    private const val EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG = "edtior_activity_settings_music_fade_flag"

    private const val USE_PICTURE_ANIMATION_FLAG = "use_picture_animation_flag"

    /**
     * The string template turns whatever EnStoreData returns into a String, using the given
     * default when the key was never set.
     */
    @JvmStatic
    var protectWaterMarkInfo: String
        get() = "${EnStoreData.get(PROTECT_WATER_MARK_FLAG, "")}"
        set(value) {
            EnStoreData.set(PROTECT_WATER_MARK_FLAG, value)
        }

    /**
     * Defaults to true when nothing is stored; the as Boolean cast throws if the value stored
     * under this key is not a Boolean.
     */
    @JvmStatic
    var editorActivitySettingsMusicFadeStatus: Boolean
        get() = EnStoreData.get(EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, true) as Boolean
        set(value) {
            EnStoreData.set(EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, value)
        }

    /**
     * Defaults to false when unset, with the same Boolean cast as above.
     */
    @JvmStatic
    var usePictureAnimationState: Boolean
        get() = EnStoreData.get(USE_PICTURE_ANIMATION_FLAG, false) as Boolean
        set(value) {
            EnStoreData.set(USE_PICTURE_ANIMATION_FLAG, value)
        }

    /**
     * 获取Error日志保存地址
     */
    @JvmStatic
    var libavffmpegErrorLogPath: String
        get() = "${EnStoreData.get(LIBAVFFMPEG_ERROR_LOG_PATH, "")}"
        set(value) {
            EnStoreData.set(LIBAVFFMPEG_ERROR_LOG_PATH, value)
        }

}
