/*
 * An abstract activity base that holds the editing timeline (mMediaDB) and a rendering and
 * playback controller, and passes volume, music, clip, playback and effect-restore requests to the
 * controller through library extension functions. Most wrappers silently do nothing when the
 * controller or database is null. The controller starts as EnFxManager.mediaController and is
 * fetched again by each init method, which then creates, resets or rebinds it against
 * rl_fx_openglview. A subclass sets the render view, the companion sizes and mMediaDB, calls an
 * init method, and later unbinds or releases the controller.
 */
package com.beldarex.activity

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.IMediaListener
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.resetMediaParams
import com.obsavel.libenjoyvideoeditor.bind
import com.obsavel.libenjoyvideoeditor.restoreEffect
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addSingleClip
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addAppendClip
import com.obsavel.libenjoyvideoeditor.database.mediamanager.removeAppendClip
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getMediaClipIndexByTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getMediaClipByTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.clipPositionChange
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshFxSoundVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setMusicFade
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshMusicVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshAllMusicVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteAllMusic
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshAllVideoVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshVideoVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshSoundVolume
import com.obsavel.libenjoyvideoeditor.database.mediamanager.releaseTextCache
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import hl.productor.aveditor.AmLiveWindow

/**
 * 包含 MediaController 相关操作
 */
abstract class BaseEditorActivity : BaseActivity() {

    /**
     * These are JVM static fields shared by every instance. They stay 0 until assigned, and
     * initMediaController passes glViewWidth and glViewHeight straight into a new controller, so
     * they must be set before init.
     */
    companion object {
        // 渲染宽度
        @JvmField
        var glViewWidth: Int = 0
        // 渲染高度
        @JvmField
        var glViewHeight: Int = 0
        // 容器所在屏幕的宽度
        @JvmField
        var screenWidth = 0
        // 容器所在屏幕的高度
        @JvmField
        var screenHeight = 0
    }

    /**
     * Render target for the controller; both init paths return without doing anything while it is
     * null.
     */
    protected var rl_fx_openglview: AmLiveWindow? = null

    /**
     * 主数据
     */
    var mMediaDB: MediaDatabase? = null

    /**
     * 获取 MediaDatabase 在列表中的对应位置
     */
    protected var editorClipIndex = 0

    /**
     * 设置渲染的时间
     */
    protected var editorRenderTime = 0

    /**
     * 是否 MediaDatabase 有改变
     */
    protected var isRefreshAll = false

    /**
     * 渲染控制器
     */
    var enMediaController: EnMediaController? = EnFxManager.mediaController

    /**
     * 特效音量
     */
    protected fun refreshFxSoundVolume(fxU3DEntity: FxU3DEntity, soundVolume: Int) {
        // Each wrapper of this shape only acts when a controller exists, so a call made before
        // init or after releaseMediaController changes nothing.
        enMediaController?.let {
            it.refreshFxSoundVolume(fxU3DEntity, soundVolume)
        }
    }

    /**
     * 音乐是否淡入淡出
     */
    protected fun setMusicFade(isFade: Boolean) {
        enMediaController?.let {
            it.setMusicFade(isFade)
        }
    }

    /**
     * 音乐音量
     */
    protected fun refreshMusicVolume(soundEntity: SoundEntity) {
        enMediaController?.let {
            it.refreshMusicVolume(soundEntity)
        }
    }

    /**
     * 所有音乐的音量
     */
    protected fun refreshAllMusicVolume(mediaDatabase: MediaDatabase, volume: Int) {
        enMediaController?.let {
            it.refreshAllMusicVolume(mediaDatabase, volume)
        }
    }

    /**
     * 删除所有音乐
     */
    protected fun deleteAllMusic() {
        // The controller is required here even though the database is being edited, so with no
        // controller the music list in mMediaDB is left as it is.
        val enMediaController = enMediaController ?: return
        mMediaDB?.deleteAllMusic(enMediaController)
    }

    /**
     * 音效音量
     */
    protected fun refreshSoundEffectVolume(soundEntity: SoundEntity) {
        enMediaController?.let {
            it.refreshSoundVolume(soundEntity)
        }
    }

    /**
     * 设置所有视频的音量
     */
    protected fun refreshAllVideoVolume(videoVolume: Int) {
        enMediaController?.let {
            it.refreshAllVideoVolume(videoVolume)
        }
    }

    /**
     * 更新 VideoVolume
     */
    protected fun refreshVideoVolume(mediaClip: MediaClip, videoVolume: Int) {
        enMediaController?.let {
            it.refreshVideoVolume(mediaClip, videoVolume)
        }
    }

    /**
     * 以单个片段初始化 MediaDatabase 和 MediaController
     */
    protected fun initMediaControllerAndMediaDB(
        iMediaListener: IMediaListener,
        outputWidth: Int, outputHeight: Int,
        mediaClip: MediaClip
    ) {
        // The new single-clip database is local; mMediaDB is not replaced by this overload.
        rl_fx_openglview ?: return
        val mediaDatabase = MediaDatabase()
        mediaDatabase.addSingleClip(mediaClip)
        enMediaController = EnFxManager.mediaController
        if (enMediaController == null) {
            // A new controller is sized from the companion glViewWidth/glViewHeight, while an
            // existing one is reset with the outputWidth/outputHeight arguments, so the two
            // branches can render at different sizes.
            enMediaController = EnMediaController(
                rl_fx_openglview!!, glViewWidth, glViewHeight, iMediaListener
            )
        } else {
            enMediaController?.resetMediaParams(
                rl_fx_openglview!!, outputWidth, outputHeight,
                iMediaListener
            )
        }
        // Both branches then load the single-clip database in full.
        enMediaController?.let { controller ->
            controller.refreshAllData(mediaDatabase)
        }
    }

    /**
     * 初始化 MediaController
     */
    protected fun initMediaControllerAndMediaDB(
        iMediaListener: IMediaListener,
        outputWidth: Int, outputHeight: Int,
    ) {
        // Delegates to initMediaController, which works from mMediaDB and the companion sizes.
        initMediaController(iMediaListener)
    }

    /**
     * 初始化 MediaController
     */
    protected fun initMediaController(iMediaListener: IMediaListener) {
        // Needs both a database and a render view; if either is missing the controller field is
        // left as it was.
        val mediaDatabase = mMediaDB ?: return
        val glView = rl_fx_openglview ?: return
        // Three paths follow. With no shared controller, one is created and loaded in full. With a
        // shared controller and isRefreshAll set, it is reset and reloaded. Otherwise it is only
        // bound to the current data. For example, with a shared controller and isRefreshAll false,
        // bind runs and refreshAllData does not.
        enMediaController = EnFxManager.mediaController
        if (enMediaController == null) {
            enMediaController = EnMediaController(glView, glViewWidth, glViewHeight, iMediaListener)
            enMediaController?.let { controller ->
                controller.refreshAllData(mediaDatabase)
            }
        } else if (isRefreshAll) {
            // The flag is cleared again below on every path, so each request for a full reload is
            // used up by one init call.
            isRefreshAll = false
            enMediaController?.resetMediaParams(glView, glViewWidth, glViewHeight, iMediaListener)
            enMediaController?.let { controller ->
                controller.refreshAllData(mediaDatabase)
            }
        } else {
            enMediaController?.let { controller ->
                controller.bind(mediaDatabase, glView, iMediaListener)
            }
        }
        isRefreshAll = false
    }

    /**
     * 刷新渲染数据
     */
    protected fun refreshAllData() {
        // Pushes all of mMediaDB into the controller; call after changing the database outside the
        // wrappers that already update the controller.
        val mDB = mMediaDB ?: return
        enMediaController?.let { controller ->
            controller.refreshAllData(mDB)
        }
    }

    /**
     * 解绑定 MediaController
     */
    protected fun unbindMediaController() {
        // Keeps the controller reference, unlike releaseMediaController, so a later
        // initMediaController can bind it again.
        enMediaController?.unbind()
    }

    /**
     * 释放 MediaController
     */
    protected fun releaseMediaController() {
        enMediaController?.release()
        // Clearing the field turns every wrapper in this class into a no-op until an init method
        // assigns a controller again.
        enMediaController = null
    }

    /**
     * 刷新片段中的文字缓存
     */
    protected fun releaseTextCache(isSave: Boolean) {
        mMediaDB?.releaseTextCache(isSave)
    }

    /**
     * 播放或暂停视频
     */
    protected fun playOrPauseVideo(isPlay: Boolean) {
        // With no controller, neither play nor pause runs and startAudioService is not called.
        enMediaController ?: return
        if (isPlay) {
            startAudioService()
            enMediaController?.play()
        } else {
            enMediaController?.pause()
        }
    }

    @Synchronized
    protected fun startAudioService() {
    }

    @Synchronized
    protected fun stopAudioService() {
    }

    /**
     * 删除附加片段
     */
    protected fun removeAppendClip() {
        val mediaDatabase = mMediaDB ?: return
        // The returned value is the length removed; 0 means nothing was removed and the render
        // time is kept.
        val appendTime = mediaDatabase.removeAppendClip(enMediaController, true)
        if (appendTime == 0) {
            return
        }
        // Shifts the render position back by the removed length and clamps it at 0. For example, a
        // render time of 5000 with 2000 removed gives 3000, and a render time of 1500 gives 0.
        editorRenderTime = if (editorRenderTime > appendTime) {
            editorRenderTime - appendTime
        } else {
            0
        }
    }

    /**
     * 添加附加片段
     */
    protected fun addAppendClip() {
        val mediaDatabase = mMediaDB ?: return
        // Unlike removeAppendClip, this leaves editorRenderTime unchanged.
        mediaDatabase.addAppendClip(enMediaController)
    }

    /**
     * 根据时间点获取对应的 MediaClip 的 index
     */
    protected fun getMediaClipIndexByTime(time: Int): Int {
        // Returns 0 when mMediaDB is null, which is the same value as the first clip's index.
        return mMediaDB?.getMediaClipIndexByTime(time) ?: 0
    }

    /**
     * 根据时间点获取 MediaClip
     */
    protected fun getMediaClipByTime(time: Int): MediaClip? {
        return mMediaDB?.getMediaClipByTime(time)
    }

    /**
     * 片段位置改变
     */
    protected fun clipPositionChange() {
        // Both the database and the controller are required; if either is missing, nothing is
        // reordered.
        val mediaDatabase = mMediaDB ?: return
        val mediaController = enMediaController ?: return
        mediaDatabase.clipPositionChange(mediaController)
    }

    /**
     * 恢复预览effect特效渲染
     */
    protected fun restoreFxEffect(isRestore: Boolean) {
        // restoreEffect takes positional booleans, and each wrapper below sets exactly one
        // position: Fx is first, and later wrappers pass false for every earlier position.
        enMediaController?.let {
            it.restoreEffect(isRestore)
        }
    }

    /**
     * Text is the second position.
     */
    protected fun restoreTextEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, isRestore)
        }
    }

    protected fun restoreStickerEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, isRestore)
        }
    }

    protected fun restoreDrawEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, isRestore)
        }
    }

    protected fun restoreGifEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, isRestore)
        }
    }

    /**
     * Video is the sixth position.
     */
    protected fun restoreVideoEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, isRestore)
        }
    }

    protected fun restoreMarkEffect(isRestore: Boolean) {
        enMediaController?.let {
            // Sets only the seventh flag.
            it.restoreEffect(false, false, false, false, false, false, isRestore)
        }
    }

    protected fun restoreMosaicEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, false, false, isRestore)
        }
    }

    /**
     * Music is the ninth position, after mark and mosaic.
     */
    protected fun restoreMusicEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, false, false, false, isRestore)
        }
    }

    protected fun restoreSoundEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, false, false, false, false, isRestore)
        }
    }

    protected fun restoreFilterEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, false, false, false, false, false, isRestore)
        }
    }

    /**
     * Trans is the twelfth and last position used in this class, after sound and filter.
     */
    protected fun restoreTransEffect(isRestore: Boolean) {
        enMediaController?.let {
            it.restoreEffect(false, false, false, false, false, false, false, false, false, false, false, isRestore)
        }
    }
}
