/*
 * Sets up app-wide services at startup and then holds shared state that other code reaches through
 * the static app reference. onCreate sets up key-value storage, the base directories, the video
 * editor library and package and screen info, then starts a background copy of bundled raw music
 * and a subtitle-style archive to storage. Fonts are collected lazily into fontTypeFaceMap from
 * bundled assets, downloaded font materials and a locally saved font list, and the merged map is
 * passed to EnVideoEditor. musicPreloadAllMap describes the preset music and is read by the
 * background copy to know which raw resource to write to which file.
 */
package com

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.beldarex.MaterialManager
import com.beldarex.gsonentity.Material
import com.beldarex.gsonentity.SiteInfoBean
import com.beldarex.manager.VidFileManager
import com.beldarex.materialdownload.DownloadListener
import com.beldarex.materialdownload.FileDownloader
import com.beldarex.tool.MySharePreference
import com.beldarex.tool.Prefs
import com.beldarex.tool.ThreadUtil
import com.beldarex.utils.DeviceUtil
import com.beldarex.utils.XZip
import com.lornelio.colorpicker.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.toast.ToastUtils
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.MathUtil
import com.obsavel.libgeneral.EnToolMmkv
import java.io.File
import java.util.Hashtable

/**
 * 程序运行总的入口类
 */
open class EditorApp : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Time in milliseconds of the last click accepted by isFastDoubleClick; 0 until the first
     * accepted click.
     */
    private var lastClickTime: Long = 0

    /**
     * Built with this application instance; initFontTypeFaceMap reads its downDb to find
     * downloaded font materials.
     */
    var downloader = FileDownloader(this@EditorApp)

    /**
     * 下载素材用的集合
     */
    var materialMap = Hashtable<String, Int>()

    /**
     * 任务集合
     */
    var taskList = Hashtable<String, SiteInfoBean>()
    var taskMaterialList = ArrayList<String>()

    var downloadlistener: DownloadListener? = null
    val downloadlisteners = ArrayList<DownloadListener>()

    //系统语言
    var language: String = "en-US"

    /**
     * Null until initFontTypeFaceMap runs; keys are bundled-font indices, material ids or font
     * names, all as strings.
     */
    var fontTypeFaceMap: LinkedHashMap<String, Typeface>? = null

    /**
     * Defaults stay in place if the package lookup in initPkgInfo fails.
     */
    var versionCode = 1
    var versionName = "1.0.0"

    var pkName: String = ""
    /**
     * Fallback screen size in pixels, replaced with display metrics by initPkgInfo.
     */
    var width = 1080
    var height = 1920

    var density = 1.0f
    override fun onCreate() {
        super.onCreate()
        // Assigned first so anything called below can already use EditorApp.app.
        app = this
        registerActivityLifecycleCallbacks(this)
        ToastUtils.init(this)
        if (!EnToolMmkv.isMMKVInited)
            EnToolMmkv.init(this)
        // Base directories are set up before getDirectoryPath is passed to the editor library on
        // the next call.
        VidFileManager.initBaseDirData(this)

        EnVideoEditor.initVideoEditor(
            this, VidFileManager.getDirectoryPath(),
            "dazhi"
        )
        initPkgInfo()

        // Only submits work to a thread pool, so the copy may still be running after onCreate
        // returns.
        saveMaterialRawToSd(true, true) // 保存raw文件到sd卡

        MaterialManager.initDBHelperFile(this)
    }

    private fun initPkgInfo() {
        // An exception stops the remaining assignments, so fields after the failing call keep
        // their defaults while earlier ones keep their new values.
        try {
            val packageInfo: PackageInfo = applicationContext.packageManager.getPackageInfo(packageName, 0)
            versionCode = packageInfo.versionCode
            versionName = packageInfo.versionName
            pkName = packageInfo.packageName

            language = DeviceUtil.getLanguage(this)
            val metric = resources.displayMetrics
            width = metric.widthPixels
            height = metric.heightPixels
            density = metric.density
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否是快速双击
     */
    val isFastDoubleClick: Boolean
        get() {
            val time = System.currentTimeMillis()
            val timeD = time - lastClickTime
            // A click is a repeat when it comes 1 to 499 ms after the last accepted one. Rejected
            // clicks do not move lastClickTime: with the last accepted click at 1000, taps at 1300
            // and 1600 give 300 (rejected) and 600 (accepted).
            return if (1 <= timeD && timeD < 500) {
                Log.i("app", "操作太频繁了，缓一下吧～")
                true
            } else {
                lastClickTime = time
                false
            }
        }

    fun getFontTypeFace(fontTypeKey: String?): Typeface {
        var fontTypeFace: Typeface? = null
        // Numeric keys build the map on demand; other keys are looked up only if it already
        // exists. An unknown key falls back to SANS_SERIF.
        if (MathUtil.isInteger(fontTypeKey)) {
            if (fontTypeFaceMap == null) {
                initFontTypeFaceMap()
            }
            if (fontTypeFaceMap!!.containsKey(fontTypeKey)) {
                fontTypeFace = fontTypeFaceMap!![fontTypeKey]
            }
        } else {
            if (fontTypeFaceMap != null) {
                if (fontTypeFaceMap!!.containsKey(fontTypeKey)) {
                    fontTypeFace = fontTypeFaceMap!![fontTypeKey]
                }
            }
        }
        if (fontTypeFace == null) {
            fontTypeFace = Typeface.SANS_SERIF
        }
        return fontTypeFace
    }

    fun initFontTypeFaceMap(): LinkedHashMap<String, Typeface>? {
        // Bundled fonts are loaded only when the map is null or empty, but the downloaded and
        // local fonts below are merged in on every call.
        if (fontTypeFaceMap == null || fontTypeFaceMap!!.size == 0) {
            fontTypeFaceMap = LinkedHashMap()

            val font_type = arrayOf(
                "pointy.ttf",
                "un-finished.ttf", "birth_of_a_hero.ttf"
            )
            // Keys are array indices, so pointy.ttf is "0" and birth_of_a_hero.ttf is "2"; an
            // asset that fails to load is mapped to SANS_SERIF under the same key.
            var i = font_type.size - 1
            while (i >= 0) {
                try {
                    fontTypeFaceMap!!.put(
                        i.toString(),
                        Typeface.createFromAsset(assets, "font/" + font_type[i])
                    )
                } catch (ex: Exception) {
                    fontTypeFaceMap!!.put(i.toString(), Typeface.SANS_SERIF)
                    ex.printStackTrace()
                }
                i--
            }
            // Added outside any try, so a failure to load this asset reaches the caller.
            fontTypeFaceMap!!.put(
                "3", Typeface.createFromAsset(
                    assets,
                    "font/Oswald-Bold.ttf"
                )
            )
        }
        // Each returned material's save_path is treated as a folder, and ids already in the map
        // are skipped.
        val data = downloader.downDb.queryMaterialView(25)
        val size = data.size
        for (i in 0 until size) {
            if (!fontTypeFaceMap!!.containsKey(data[i].id.toString())) {
                val file = File(data[i].save_path)
                val files = file.listFiles()
                if (files != null && files.isNotEmpty()) {
                    for (f in files) {
                        // Only the first .ttf or .otf file in a folder is tried. If it fails to
                        // load, the remaining files are skipped, the id stays unmapped and a later
                        // call tries again.
                        if (FileUtil.getExtensionName(f.absolutePath) == "ttf" || FileUtil.getExtensionName(
                                f.absolutePath
                            ) == "otf"
                        ) {
                            try {
                                val tf = Typeface.createFromFile(f)
                                fontTypeFaceMap!!.put(data[i].id.toString(), tf)
                                break
                            } catch (re: RuntimeException) {
                                re.printStackTrace()
                                break
                            }
                        }
                    }
                }
            }
        }
        // The list is stored as a JSON array of Material and is keyed by font_name, so an entry
        // replaces any earlier font with the same name.
        val localFontListStr = MySharePreference.getLocalFontList()
        if (!TextUtils.isEmpty(localFontListStr)) {
            val type = object : TypeToken<List<Material>>() {

            }.type
            val locallist = Gson().fromJson<ArrayList<Material>>(localFontListStr, type)
            locallist?.forEach {
                // Entries whose file is gone are skipped; a file that fails to load is still
                // mapped, to SANS_SERIF.
                if (!File(it.save_path).exists()) {
                    return@forEach
                }
                var tf: Typeface? = null
                try {
                    tf = Typeface.createFromFile(it.save_path)
                } catch (e: Exception) {
                    tf = Typeface.SANS_SERIF
                }
                if (tf == null) {
                    tf = Typeface.SANS_SERIF
                }
                fontTypeFaceMap?.put(it.font_name, tf)

            }
        }
        // The whole merged map is handed to the editor library on every call.
        EnVideoEditor.setFontTypeFaceMap(fontTypeFaceMap!!)
        return fontTypeFaceMap
    }

    //自定义音乐主题背景音乐信息
    private val musicPreloadAllMap = LinkedHashMap<String, Map<String, String>>()
    fun getMusicPreloadAllMap(): LinkedHashMap<String, Map<String, String>> {

        // Built once from parallel arrays indexed by i; each entry is keyed by file name and gets
        // songId 100000 + i, so the first is "100000".
        if (musicPreloadAllMap.isEmpty()) {
            var musicMap: MutableMap<String, String> = HashMap()
            val musicStrV2Arr =
                arrayOf(resources.getString(R.string.music_preload_romantic_moonlight))
            // Copies the names into a nullable array; a null name ends up as an empty musicName.
            val musicPreloadSetList: Array<String?> = arrayOfNulls(musicStrV2Arr.size)
            System.arraycopy(musicStrV2Arr, 0, musicPreloadSetList, 0, musicStrV2Arr.size)

            val fileNameArr = arrayOf("music_romantic_moonlight.aac")
            val durationArr = arrayOf("64608")
            val musicKeyArr = arrayOf("music_romantic_moonlight.aac")
            val rawIdArr = intArrayOf(
                R.raw.music_romantic_moonlight
            )
            for (i in musicPreloadSetList.indices) {
                musicMap = HashMap()
                musicMap.put("songId", "" + (100000 + i))
                musicMap.put("isShow", "1")
                musicMap.put("fileName", fileNameArr[i])
                musicMap.put("lang", "en")
                musicMap.put("artist", "artist")
                // The resource id is stored as a string and parsed back with Integer.valueOf when
                // the file is written.
                musicMap.put("rawId", "" + rawIdArr[i])
                musicMap.put("duration", durationArr[i])
                musicMap.put(
                    "musicName", musicPreloadSetList[i] ?: ""
                )
                musicPreloadAllMap.put(musicKeyArr[i], musicMap)
            }
        }
        return musicPreloadAllMap
    }

    /**
     * 保存raw到sd
     */
    fun saveMaterialRawToSd(isSubtitleStyle: Boolean, isMusic: Boolean) {
        // Any exception is only logged, which ends the rest of the task, including setting the
        // flag at the end.
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SMALL).submit {
            try {
                var dirPath: String
                if (isMusic) {
                    dirPath = VidFileManager.getMusicPreloadDir()
                    // Music is copied when the folder is missing or the flag for the current
                    // version code is unset, so this runs once per app version. Files that already
                    // exist are kept, because the helper writes a non-zip file only when it is
                    // absent.
                    if (!FileUtil.isExistFile(dirPath) || !Prefs.getIsSaveMusicThemeRawFlag(
                            DeviceUtil.getCurAppVerCode()
                        )
                    ) {
                        FileUtil.mkdirs(dirPath)
                        for (key in getMusicPreloadAllMap().keys) {
                            val musicMap: Map<String, String>? = getMusicPreloadAllMap().get(key)
                            if (musicMap == null || musicMap.isEmpty()) {
                                continue
                            }
                            val rawId = Integer.valueOf(musicMap["rawId"])
                            saveMaterialRawToSd(
                                rawId,
                                dirPath + musicMap["fileName"],
                                false
                            )
                        }
                    }
                }
                if (isSubtitleStyle) {
                    dirPath = VidFileManager.getSubtitleStyleDir()
                    // The style archive is also re-extracted when the marker file "1" is missing
                    // from the folder.
                    if (!FileUtil.isExistFile(dirPath)
                        || !FileUtil.isFile(dirPath + "1")
                        || !Prefs.getIsSaveMusicThemeRawFlag(
                            DeviceUtil.getCurAppVerCode()
                        )
                    ) {
                        FileUtil.mkdirs(dirPath)
                        saveMaterialRawToSd(
                            R.raw.subtitle_style_temp,
                            dirPath + "subtitle_style_temp.zip",
                            true
                        )
                    }
                }

                // Set only after both copies finish without an exception, so a failed run is
                // retried on the next launch. The cutout flag is reset to 0 at the same time.
                if (!Prefs.getIsSaveMusicThemeRawFlag(DeviceUtil.getCurAppVerCode())) {
                    Prefs.setIsSaveMusicThemeRawFlag(true, DeviceUtil.getCurAppVerCode())
                    //保存raw文件时，同时设置瀑布屏的状态
                    MySharePreference.setHasCutout(0)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * A non-zip file is written only if absent. A zip is always rewritten, extracted into its
     * parent folder and then deleted. On failure a partial zip is removed and the exception is
     * rethrown to the caller's catch.
     */
    private fun saveMaterialRawToSd(rawId: Int, rawFilePath: String, isZip: Boolean) {
        val file = File(rawFilePath)
        if (isZip || !file.exists()) {
            try {
                if (isZip && file.exists()) {
                    try {
                        FileUtil.deleteAll(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                FileUtil.saveVideoToSdcard(app, rawFilePath, rawId)
                if (isZip) {
                    XZip.releaseZipToFile(
                        rawFilePath,
                        file.parent,
                        true
                    )
                    // "1" is the marker file that the caller checks; when the archive provides it,
                    // this object's string form is written into it.
                    if (FileUtil.isFile(file.parent + File.separator + "1")) {
                        FileUtil.writeTextFile(
                            file.parent + File.separator + "1",
                            toString().toByteArray(), true
                        )
                    }
                    FileUtil.deleteAll(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (isZip) {
                    FileUtil.deleteAll(file)
                }
                throw e
            }

        }
    }

    /**
     * Registered in onCreate, but every lifecycle callback is left empty.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Assigned at the start of onCreate, and the private setter means only this class sets it;
         * reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var app: EditorApp
            private set
    }
}
