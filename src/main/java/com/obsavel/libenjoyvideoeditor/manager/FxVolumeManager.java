/*
 * Holds the volume-type, fade-direction and sound-type constants used by the volume feature,
 * behind a lazily created shared instance. isFadeInOutOnMusic reports fade on music only when
 * FxConfig supports gradual audio volume and the editor preference from PrefsManager is on.
 * enableDiffVolumeFunc always reports that separate volume adjustment is on.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import hl.productor.fxlib.FxConfig;

/**
 * 音量子功能管理类
 */

public class FxVolumeManager {
    private final String TAG = "FxVolumeManager";
    // 音量类型：1 全部音量，2 音乐音量，3 配音音量，4 特效音量
    public static final int VOLUME_TYPE_ALL = 1;//音量全体(音乐、人声、特效)
    public static final int VOLUME_TYPE_MUSIC = 2;//音乐音量
    public static final int VOLUME_TYPE_VOICE = 3;//配音音量
    public static final int VOLUME_TYPE_FXSOUND = 4;//特效音量

    //渐变音量状态
    public static final int VOLUME_GRADUAL_STATE_UP = 1;//渐大
    public static final int VOLUME_GRADUAL_STATE_DOWN = 2;//渐小

    //声音类型
    public static final int VOLUME_SOUND_TYPE_MUSIC = 1;//音乐音量
    public static final int VOLUME_SOUND_TYPE_VOICE = 2;//配音音量

    private static FxVolumeManager fxVolumeManager = null;

    public static FxVolumeManager getInstance() {
        if (fxVolumeManager == null) {
            fxVolumeManager = new FxVolumeManager();
        }
        return fxVolumeManager;
    }

    public void clearVolume() {
    }

    /**
     * 判断音乐是否启用淡入淡出
     */
    public static boolean isFadeInOutOnMusic() {
        // Both conditions must hold; the preference is only read when the FxConfig flag is true.
        return FxConfig.is_support_gradual_audio_volume && PrefsManager.getEditorActivitySettingsMusicFadeStatus();
    }

    /**
     * 判断是否启用分别调节音量功能
     */
    public boolean enableDiffVolumeFunc() {
        return true;
    }

    public FxVolumeManager() {
    }
}
