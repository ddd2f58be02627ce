/*
 * Holds process-wide editor configuration as a singleton: screen size, editor mode flags, filter
 * mode, font map, hardware codec flags, log switches and image cache settings. initVideoEditor
 * must run first with the Application, because it sets the app contexts, storage, file directories
 * and FxConfig that the rest of the library reads. The slideshow and Filmola entry points call it
 * and then adjust the mode flags. initImageCache applies the size stored by setImageCacheSize once
 * per initialization.
 */
package com.obsavel.libenjoyvideoeditor

import android.app.Application
import android.graphics.Typeface
import android.os.Build

import androidx.emoji2.text.EmojiCompat

import com.obsavel.libenjoystore.sp.EnStoreData
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.PrefsManager
import com.obsavel.libenjoyvideoeditor.scopestorage.EnScopedUtil
import com.obsavel.libenjoyvideoeditor.tool.FilterMode
import com.obsavel.libenjoyvideoeditor.util.setAppContext
import com.obsavel.libgeneral.EnToolScreen
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory

import hl.productor.aveditor.AVEditorEnvironment
import hl.productor.aveditor.TimelineContext
import hl.productor.aveditor.effect.subtitle.TextPainterAttribute
import hl.productor.aveditor.ffmpeg.ScopedStorageURI
import hl.productor.aveditor.utils.AppContextUtils
import hl.productor.fxlib.FxConfig

/**
 * edit video
 */
object EnVideoEditor : EnBaseLogSwitch() {
    internal var filterMode = FilterMode.CLIP_MODE

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_SCREEN
    }

    /**
     * Screen width and height are captured by initVideoEditor and stay zero until it runs.
     */
    var width = 0
    var height = 0
    var isDebug = false


    /**
     * Guards initImageCache so the cache size reaches TimelineContext only once, until
     * initVideoEditor resets the guard.
     */
    private var isSetImageCache=false
    private var imageCacheSize= 0L


    // slide show editor
    internal var isSlideShowEditor = false
    internal var isFilmolaEditor = false

    internal var isStartFilmolaEditor = false

    @JvmField
    var fontTypeFaceMap = LinkedHashMap<String, Typeface>()
    fun setFontTypeFaceMap(fontTypeFaceMap: LinkedHashMap<String, Typeface>) {
        this.fontTypeFaceMap = fontTypeFaceMap
        // The map is also pushed to TextPainterAttribute so text painting sees the same fonts.
        TextPainterAttribute.setFontTypeFaceMap(fontTypeFaceMap)
    }


    fun initVideoEditor(context: Application, directoryPath: String, workDirName: String) {
        setAppContext(context)

        width = EnToolScreen.getScreenWidth(context)
        height = EnToolScreen.getScreenHeight(context)
        AppContextUtils.setAppContext(context)
        EnStoreData.init(context)
        EnFileManager.initEditorDir(directoryPath, workDirName)

        FxConfig.init(width, height)
        // Scoped storage is switched off both in the engine and in EnScopedUtil, keeping the two
        // in agreement.
        ScopedStorageURI.enableScopedStorage(false)
        EnScopedUtil.setUseScope(false)

        // Logging starts off on every initialization; setEditorDebug turns it back on.
        setShowLog(false)
        isSetImageCache = false
        EmojiCompat.init(context)
    }

    /**
     * For slide show only
     */
    fun initSlideShowEditor(context: Application, directoryPath: String, workDirName: String) {
        initVideoEditor(context,directoryPath= directoryPath, workDirName = workDirName)
        setIsSlideShowEditor(true)
    }

    fun initFilmolaEditor(context: Application, directoryPath: String, workDirName: String) {
        initVideoEditor(context,directoryPath= directoryPath, workDirName = workDirName)
        // setIsSlideShowEditor resets isFilmolaEditor to false, so the Filmola flag must be set
        // after that call.
        setIsSlideShowEditor(true)
        isFilmolaEditor = true
    }


    /**
     * Set if it is a slideshow editor
     */
    fun setIsSlideShowEditor(isSlideShowEditor: Boolean) {
        isFilmolaEditor=false
        this.isSlideShowEditor = isSlideShowEditor
        PrefsManager.usePictureAnimationState = isSlideShowEditor

    }

    fun setFilmolaEditor() {
        setIsSlideShowEditor(true)
        isFilmolaEditor = true
    }

    fun getFilmolaEditor(): Boolean = isFilmolaEditor

    /**
     * Switch back to editing videos only
     */
    fun setVideoEditor() {
        setIsSlideShowEditor(false)
        isFilmolaEditor = false
    }

    fun getIsSlideShowEditor(): Boolean = isSlideShowEditor


    fun setFilterMode(mFilterMode: FilterMode) {
        filterMode = mFilterMode
    }

    fun getFilterMode(): FilterMode = filterMode

    /*
     * set use HardwareVideoEncode
     * */
    fun setVideoHardwareEncode(isHardwareCode: Boolean) {
        // One switch drives both the encode and decode flags, while getVideoHardwareEnCode reports
        // only the encode flag.
        FxConfig.video_hw_encode_enable = isHardwareCode
        FxConfig.video_hw_decode_enable = isHardwareCode
    }


    /*
 * whether HardwareVideoEncode is used
 * */
    fun getVideoHardwareEnCode(): Boolean {
        return FxConfig.video_hw_encode_enable
    }

    fun setEditorDebug(isDebug: Boolean) {
        this.isDebug = isDebug
        setShowLog(isDebug)
    }

    fun setLogDebug(isDebug: Boolean) {

        if (isDebug) {
            // Debug passes level 1 to the engine and otherwise level 3. This is separate from the
            // log switch set by setEditorDebug.
            AVEditorEnvironment.setLogLevel(1)
        } else {
            AVEditorEnvironment.setLogLevel(3)
        }
    }

    fun setImageCacheSize( cacheSize: Long){
        // The size is only stored here. It takes effect at the next initImageCache call that finds
        // the guard unset.
        this.imageCacheSize =  cacheSize
    }

    fun clearImageCache(){
        // On API levels below 23 this does nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            TimelineContext.clearImageCache()
        }
    }

    fun initImageCache(){
        if(!isSetImageCache){
            isSetImageCache=true
            TimelineContext.setImageCacheSize(imageCacheSize);
        }
    }

}
