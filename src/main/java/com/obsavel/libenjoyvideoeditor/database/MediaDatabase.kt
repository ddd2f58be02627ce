/*
 * Holds one editing project as a serializable object: clips, audio, text, stickers, effects and
 * theme data live in an inner MediaCollection, and most list properties here read or replace those
 * collections directly. Clips enter through the addClip variants. They probe the file, turn away
 * unsupported or oversized media with numeric codes, stamp a serial UUID, then call updateIndex so
 * positions skip appended and cover clips. Image clips may also start a background thread that
 * writes a downscaled cache copy, tracked through cacheImageHashMap and samePathImageArr. The
 * other methods derive timeline length, room checks for new tracks, export size estimates and
 * codec flags from this state, and deepCopy duplicates the whole project.
 */
package com.obsavel.libenjoyvideoeditor.database

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.Gson
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.aeengine.AEThemeConfig
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.entity.FxEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxProtectWaterMarkEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshAllVideoVolume
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.getAppContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libenjoyvideoeditor.util.MediaInfoUtil
import com.obsavel.libgeneral.EnToolScreen
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.VideoSize
import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType
import hl.productor.mediacodec18.ExportBitrateHelper
import hl.productor.mediacodec18.ExportResolutionHelper

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 媒体库数据库管理器
 * 管理素材，转场，音乐，画中画，贴纸等资源
 */
class MediaDatabase : Serializable {
    @JvmField
    var background_color = 0
    private val TAG = "MediaDatabase"
    /**
     * 序号; each read hands out the next number, like getSerialUUID()
     */
    var serialUUID = 100000
        /**
         * Reading this property from Kotlin also increments it. The JVM getter is renamed to
         * nextSerialUUID because the default name would clash with the explicit getSerialUUID()
         * method declared further down.
         */
        @JvmName("nextSerialUUID") get() = field++
        private set
    internal var version = 0
    /**
     * 配乐长度
     */
    internal var musicTotalDuration = 0
    /**
     * 记录视频是否静音
     */
    @JvmField
    var isVideosMute = false
    /**
     * 记录视频是否改变视频缩放比
     */
    internal var isChangeVideoScale = false
    @JvmField
    var isOpenPIP = false
    /**
     * Three-state flag read by initVideoExportEnCode: -1 means no export has been prepared yet,
     * and 0 at entry there switches the next export to software decode and encode.
     */
    @JvmField
    var isDraftExportSuccessful = -1
    @JvmField
    var isDraftNewOpgl = true
    @JvmField
    var isComplete = false
    @JvmField
    var isDraft = false
    @JvmField
    var isCameraAudio = false
    @JvmField
    var isEditorClip = false
    @JvmField
    var isSWDecodeMode = false
    @JvmField
    var isSWEncodeMode = false
    //视频水印
    @JvmField
    var isSavedMark = false
    var isMusicFade = true//配乐默认打开淡入淡出效果
    @JvmField
    var translationType = 0     //全局转场效果
    @JvmField
    var durationBatchType =0
    @JvmField
    var isUpDurtion = false
    @JvmField
    var themeTitle: String? = null //视频制作模板标题
    @JvmField
    var themeTail: String? = null //视频制作模板文件路径
    var isOneClickEnhance = false
    var isOpenFromVcp = false
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @JvmField
    var fxProtectWaterMarkEntity: FxProtectWaterMarkEntity? = null
    internal var aeThemeConfig: AEThemeConfig? = null
    @JvmField
    var fxThemeU3DEntity: FxThemeU3DEntity? = null
    ////////////////////////////////////////////////////////////////////////////////////////////////
    var mediaTotalTime = 0f
    /**
     * Keyed by cache image path and holding the clip whose cache file is still being written.
     * Entries are removed when the background save ends, so an empty map means no cache work is
     * pending.
     */
    @JvmField
    val cacheImageHashMap = HashMap<String, MediaClip>()
    /**
     * Clips whose cache path was already pending when they were added wait here, so the one
     * background save for that path can copy its result to them as well.
     */
    @JvmField
    var samePathImageArr: ArrayList<MediaClip>? = null
    private var syncCacheFlag = false

    @JvmField
    var videoMode = -1
    @JvmField
    var autoNobgcolorModeCut = false
    @JvmField
    var videoModeSelect = -1
    @JvmField
    var isDraftMultEditor = true
    @JvmField
    var load_type = ""
    //视频原声大小
    var videoVolume = 100
    /**
     * Backing store for the project; the list properties below mostly pass straight through to its
     * fields, so replacing a list here replaces it in the collection.
     */
    @JvmField
    val mMediaCollection = MediaCollection()

    /**
     * Unlike the other setters, this one keeps the same clipArray instance and refills it.
     */
    var clipList: ArrayList<MediaClip>
        get() = mMediaCollection.clipArray
        set(list) {
            // Copying first matters when the caller passes clipArray itself: clearing before
            // copying would empty the source and leave the project with no clips.
            val items = ArrayList(list)
            mMediaCollection.clipArray.clear()
            mMediaCollection.clipArray.addAll(items)
        }

    // fxu3d 的声音列表
    val fxSoundEntityList: List<FxU3DSoundEntity>?
        get() {
            // Returns null when there are no fx entities at all, but an empty list when entities
            // exist and none carries sounds.
            if (mMediaCollection.fxU3DEntityList.size > 0) {
                val fxSoundList = ArrayList<FxU3DSoundEntity>()
                for (fxU3DEntity in mMediaCollection.fxU3DEntityList) {
                    if (fxU3DEntity.u3dFxSoundArr.isNotEmpty()) {
                        fxSoundList.addAll(fxU3DEntity.u3dFxSoundArr)
                    }
                }

                return fxSoundList
            } else {
                return null
            }
        }

    val mosaicFxList: ArrayList<FxU3DEntity>
        get() = mMediaCollection.fxMosaicList


    var fxU3DEntityList: ArrayList<FxU3DEntity>
        get() = mMediaCollection.fxU3DEntityList
        set(list) {
            mMediaCollection.fxU3DEntityList = list
        }

    var soundList: ArrayList<SoundEntity>
        get() = mMediaCollection.soundList
        set(list) {
            mMediaCollection.soundList = list
        }
    var voiceList: ArrayList<SoundEntity>
        get() = mMediaCollection.voiceList
        set(list) {
            mMediaCollection.voiceList = list
        }
    var totalTextList: ArrayList<TextEntity>
        get() {
            // In slideshow mode, text lives on each clip, so the getter gathers it in clip order.
            // The setter still writes only the collection's own text list.
            if (EnVideoEditor.isSlideShowEditor) {
                val textList = ArrayList<TextEntity>()
                for (clip in clipList) {
                    textList.addAll(clip.textList)
                }
                return textList
            }

            return mMediaCollection.textList
        }
        set(list) {
            mMediaCollection.textList = list
        }

    var stickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.stickerList
        set(list) {
            mMediaCollection.stickerList = list
        }
    // 所有的绘图模式
    var drawStickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.drawStickerList
        set(list) {
            mMediaCollection.drawStickerList = list
        }

    val mosaicList: ArrayList<MosaicParameter>
        get() = mMediaCollection.mosaicList

    val waterMarkStickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.waterMarkStickerList

    val themeStickerList: ArrayList<FxStickerEntity>?
        get() = null

    val gifStickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.gifStickerList
    val markStickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.markStickerList

    var videoStickerList: ArrayList<FxStickerEntity>
        get() = mMediaCollection.videoStickerList
        set(list) {
            mMediaCollection.videoStickerList = list
        }

    var filterList: ArrayList<FxFilterEntity>
        get() = mMediaCollection.filterList
        set(list) {
            mMediaCollection.filterList = list
        }

    var effectList: ArrayList<FxEffectEntity>? = null

    val themeId: Int
        get() {
            // The id of the U3D theme entity wins. Without one, the AE theme config supplies it,
            // and 0 is returned when neither is set.
            var themeId = fxThemeU3DEntity?.fxThemeId
            if (themeId == null) {
                themeId = if (aeThemeConfig == null) {
                    0
                } else {
                    aeThemeConfig!!.themeId
                }
            }
            return themeId!!
        }

    fun getFxProtectWaterMarkEntity(): FxProtectWaterMarkEntity? {
        return fxProtectWaterMarkEntity
    }

    fun getFxThemeU3DEntity(): FxThemeU3DEntity? {
        return fxThemeU3DEntity
    }

    fun deleteAllMusic() {
        soundList.clear()
    }

    /**
     * Each call returns the current number and then advances it, so clips added one after another
     * receive 100000, 100001 and so on from a fresh project.
     */
    fun getSerialUUID():Int{//调用时进行自递增
       return serialUUID++
    }

    /**
     * Copies the project by a Java serialization round trip, so every referenced object must be
     * Serializable. If any step throws, the Gson copy in deepClone is used instead. If readObject
     * yields null, the same instance is returned rather than a copy.
     */
    fun deepCopy(): MediaDatabase {
        EnToolLog.i(EnVideoEditor.getLogCategory(), "FxMediaDatabase", "deepCopy begin")
        try {
            val bos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(bos)
            oos.writeObject(this)
            val bis = ByteArrayInputStream(bos.toByteArray())
            val ois = ObjectInputStream(bis)
            val database = ois.readObject()
            if (database != null) {
                EnToolLog.i(EnVideoEditor.getLogCategory(), "FxMediaDatabase", "deepCopy end")
                return database as MediaDatabase
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return deepClone()
        }

        return this
    }

    /**
     * JSON round trip through Gson using the runtime class. It serves as the fallback when Java
     * serialization fails.
     */
    fun deepClone(): MediaDatabase {
        val gson = Gson()
        val jsonString = gson.toJson(this)
        return gson.fromJson(jsonString, javaClass)
    }


    /**
     * 获得clip
     * @param position
     * *
     * @return
     */
    fun getClip(position: Int): MediaClip? {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        return if (position < mMediaCollection.clipArray.size && position >= 0)
            mMediaCollection.clipArray[position]
        else
            null
    }

    /**
     * 添加clip
     *
     * @param path
     * * 视频或者图片的路径
     * *
     * @return 0=添加成功，其他为错误码
     */
    fun addClip(path: String, isSupport4K: Boolean): Int {
        //////判断当前素材格式是否支持///////////
        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            // Codes returned here: 3 for an unsupported format, 5 when 60 video clips already
            // exist, 4 when 500 clips of any kind exist and an image is being added, or any
            // non-zero code from checkVideoTypeWH. 0 means the clip was appended.
            return 3
        }
        // The probe helper is released on each video early return and after the clip is added.
        val mediaInfo = Tools.getMediaInfoHelper(path)
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            if (this.getClipsSize("video") >= 60) {
                mediaInfo.release()
                return 5
            }
            val retState = checkVideoTypeWH(path, mediaInfo, isSupport4K)
            if (retState != 0) {
                mediaInfo.release()
                return retState
            }
        } else {
            if (mMediaCollection.clipArray.size >= 500) {
                return 4
            }
        }
        val clip = if (MediaInfoUtil.isSupVideoFormat(path))
            initMediaClip(path, "video", mediaInfo, false)
        else
            initMediaClip(path, "image", mediaInfo, false)

        if (clip == null) return  2
        // The id and the serial UUID are the same number, taken from the project counter.
        clip.setSerialUUID(getSerialUUID())
        clip.id = clip.getSerialUUID()
        mMediaCollection.clipArray.add(clip)
        // Renumbers every clip after the append so index stays consecutive.
        updateIndex()
        mediaInfo.release()
        return 0
    }

    /**
     * 给幻灯片添加某个ClipImage
     *
     * @param path
     * @return
     */
    fun addClipToSlideShow(path: String): Int {
        // Only image formats are accepted. Slideshow images get a 15000 ms duration from
        // initMediaClip, against 2000 ms for ordinary images.
        if (!MediaInfoUtil.isSupImageFormat(path)) {
            return 3
        }
        val clip = initMediaClip(path, "image", null, true)
        if (clip == null) return  2
        clip.setSerialUUID(getSerialUUID())
        clip.id = clip.getSerialUUID()
        mMediaCollection.clipArray.add(clip)
        updateIndex()
        return 0
    }

    /**
     * 添加封面用
     * @param path
     * @return
     */
    fun addCoverClip(path: String): MediaClip? {
        // Inserted at position 0 with a 300 ms duration. isAppendCover makes updateIndex and the
        // duration helpers skip it when numbering and averaging clips.
        if (!MediaInfoUtil.isSupImageFormat(path)) return null
        val clip = initMediaClip(path, "image", null, false)
        clip.duration = 300
        clip.setSerialUUID(getSerialUUID())
        clip.id = clip.getSerialUUID()
        clip.isAppendCover = true
        mMediaCollection.clipArray.add(0, clip)
        updateIndex()
        return clip
    }

    fun addImageClipToGif(path: String, isSupport4K: Boolean): Int {
        // The check is strictly greater than 50, so a 51st clip is still passed on to addClip and
        // code 9 is returned only once 51 or more clips exist.
        if (mMediaCollection.clipArray.size > 50) {
            return 9
        }
        return addClip(path, isSupport4K)
    }

    /**
     * Builds an unlisted clip from the probed data. For video, rotation decides the display size:
     * a 1920x1080 stream with rotation 90 gives video_w 1080 and video_h 1920, while the _real
     * fields keep the raw 1920x1080.
     */
    private fun initMediaClip(path: String, loadType: String, mediaInfo: MediaInfoHelper?, isSlideShow: Boolean): MediaClip {
        val clip = MediaClip()
        clip.path = path
        clip.fileSize = FileUtil.getFileSize(path)
        if ("video" == loadType) {
            clip.mediaType = VideoEditData.VIDEO_TYPE
            clip.mediaClipType = MediaType.Video
            if (mediaInfo != null) {
                if (mediaInfo.getRotation() % 180 == 0) {
                    clip.video_w = mediaInfo.getWidth()
                    clip.video_h = mediaInfo.getHeight()
                } else {
                    clip.video_h = mediaInfo.getWidth()
                    clip.video_w = mediaInfo.getHeight()
                }
                clip.video_w_real = mediaInfo.getWidth()
                clip.video_h_real = mediaInfo.getHeight()
                clip.video_rotate = mediaInfo.getRotation()
                clip.duration = mediaInfo.getDurationMs()
            }
        } else if ("image" == loadType) {
            clip.mediaType = VideoEditData.IMAGE_TYPE
            clip.mediaClipType = MediaType.Image
            if (isSlideShow) {
                clip.duration = 15000
            } else {
                clip.duration = 2000
            }
            // The image info array is read as width, height and rotation at indices 0, 1 and 2.
            val imageInfo = GraphicUtil.getImageInfo(clip.path)
            clip.video_w_real = imageInfo[0]
            clip.video_h_real = imageInfo[1]
            clip.video_rotate = imageInfo[2]
            clip.startTime = 0
            clip.endTime = 0
            // Starts or joins the background cache-image save for this image.
            updateCacheImageInfo(clip)
        }
        return clip
    }

    /**
     * Counts by kind: "image/video" returns the whole list size, "image" or "video" count the
     * matching type, and any other non-null string returns both counts added. A null type or an
     * empty list gives 0.
     */
    fun getClipsSize(load_type: String?): Int {
        if (null == load_type || mMediaCollection.clipArray.size == 0) {
            return 0
        }
        if (load_type.equals("image/video", ignoreCase = true)) {
            return mMediaCollection.clipArray.size
        } else {
            var imgNum = 0
            var videoNum = 0
            for (mediaClip in mMediaCollection.clipArray) {
                if (mediaClip == null) continue
                if (mediaClip.mediaClipType == MediaType.Video) {
                    videoNum++
                } else {
                    imgNum++
                }
            }
            return if (load_type.equals("image", ignoreCase = true)) {
                imgNum
            } else if (load_type.equals("video", ignoreCase = true)) {
                videoNum
            } else {
                imgNum + videoNum
            }
        }
    }

    /**
     * 判断video的格式
     *
     * @param path          路径
     * @param mediaInfoHelper info
     * @return 0=验证OK,1=超过视频能处理的大小,2=不支持的视频格式
     */
    private fun checkVideoTypeWH(path: String, mediaInfoHelper: MediaInfoHelper, isSupport4K: Boolean): Int {

        // Validation order matters: format first, then a re-probe when the duration is unknown,
        // then pixel-count limits, then the largest side, then the 4K gate. The first failing
        // step's code is returned.
        var mediaInfoHelper = mediaInfoHelper
        ////////////////不支持的视频格式//////////////
        if (!MediaInfoUtil.isSupportVideoEnFormat(path, mediaInfoHelper)) {
            return 2
        }
        if (mediaInfoHelper.getDurationMs() <= 0) {
            // A non-positive duration triggers a second probe, and a negative width from it counts
            // as an unsupported format.
            mediaInfoHelper = GraphicUtil.getVideoMediaInfo(path, mediaInfoHelper)

            if (mediaInfoHelper.getWidth() < 0) {
                return 2
            }
        }
        // Pixel-count tiers: above the higher threshold the 4K playback support count is checked,
        // between the two thresholds the 1080p count is checked. Either count below 1 returns 8.
        if (mediaInfoHelper.getWidth() * mediaInfoHelper.getHeight() > 2088960) {
            val currentHw = FxConfig.MAX_4K_VIDEO_PLAY_SUPPORT_NUM
            if (currentHw < 1) {
                return 8
            }
        } else if (mediaInfoHelper.getWidth() * mediaInfoHelper.getHeight() > 921600) {
            val currentHw = FxConfig.MAX_1080P_VIDEO_PLAY_SUPPORT_NUM
            if (currentHw < 1) {
                return 8
            }
        }
        ///////////////大于限制的大小//////////////
        val maxWH = Math.max(mediaInfoHelper.getWidth(), mediaInfoHelper.getHeight())
        // Code 1 when the longer side exceeds the configured input limit, whatever the
        // orientation.
        if (maxWH > FxConfig.MAX_INPUT_VIDEO_HEIGHT) return 1
        //处理4k视频
        if (!isSupport4K) {
            val minWH = Math.min(mediaInfoHelper.getWidth(), mediaInfoHelper.getHeight())
            // Without 4K support, code 7 is returned when even the shorter side exceeds the 4K
            // threshold.
            if (minWH > FxConfig.MIN_4K_VIDEO_WH) return 7
        }
        return 0
    }

    /**
     * Sets the clip's cache path from its source path. If that file already exists, its size is
     * read at once. Otherwise the first clip for the path starts a save thread, and later clips
     * with the same path are queued in samePathImageArr.
     */
    private fun updateCacheImageInfo(clip: MediaClip) {
        clip.cacheImagePath = EnFileManager.getImageCachePath(clip.path)
        if (!FileUtil.isFile(clip.cacheImagePath)) {
            val cacheImagePath = clip.cacheImagePath
            // All map and queue changes happen under the map's lock, so the check for a pending
            // path and the insert are one step.
            synchronized(cacheImageHashMap) {
            if (!cacheImageHashMap.containsKey(cacheImagePath)) {
                cacheImageHashMap.put(cacheImagePath!!, clip)

                Thread(Runnable {
                    try {
                        synchronized(syncCacheFlag) {
                            // A missing entry means the map was cleared, for example by
                            // clearCachePictrueFinished, so the thread exits without saving.
                            val clipTmp = synchronized(cacheImageHashMap) { cacheImageHashMap[cacheImagePath] } ?: run {
                                synchronized(cacheImageHashMap) { cacheImageHashMap.remove(cacheImagePath) }
                                return@Runnable
                            }
                            val ret = saveImageToFile(clipTmp)
                            synchronized(cacheImageHashMap) {
                            // On success, the saved width and height go to this clip and to every
                            // queued clip whose cache path matches, ignoring case. Matches are
                            // removed from the queue walking backwards, so removal does not shift
                            // unvisited items.
                            if (ret[0] == 1) {
                                clipTmp.video_w_real_cache_image = ret[1]
                                clipTmp.video_h_real_cache_image = ret[2]
                                cacheImageHashMap.remove(cacheImagePath)

                                if (samePathImageArr != null) {

                                    if (samePathImageArr!!.size > 0) {
                                        for (i in samePathImageArr!!.size - 1 downTo 0) {
                                            val clipTmp2 = samePathImageArr!![i]
                                            if (clipTmp2.cacheImagePath != null
                                                    && clipTmp2.cacheImagePath.equals(cacheImagePath, ignoreCase = true)) {
                                                clipTmp2.video_w_real_cache_image = ret[1]
                                                clipTmp2.video_h_real_cache_image = ret[2]
                                                samePathImageArr!!.removeAt(i)

                                            }
                                        }
                                    }
                                }
                            } else {
                                // On failure, the cache path is cleared on this clip and on the
                                // matching queued clips, so callers see no cache image for them.
                                clipTmp.cacheImagePath = null
                                cacheImageHashMap.remove(cacheImagePath)

                                if (samePathImageArr != null) {

                                    if (samePathImageArr!!.size > 0) {
                                        for (i in samePathImageArr!!.size - 1 downTo 0) {
                                            val clipTmp2 = samePathImageArr!![i]
                                            if (clipTmp2.cacheImagePath != null
                                                    && clipTmp2.cacheImagePath.equals(cacheImagePath, ignoreCase = true)) {
                                                clipTmp2.cacheImagePath = null
                                                samePathImageArr!!.removeAt(i)

                                            }
                                        }
                                    }
                                }
                            }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception still removes the pending entry, so isCachePictrueFinished
                        // can become true.
                        synchronized(cacheImageHashMap) { cacheImageHashMap.remove(cacheImagePath) }
                        e.printStackTrace()
                    }
                }).start()
            } else {
                if (samePathImageArr == null) {
                    samePathImageArr = ArrayList<MediaClip>()
                }
                samePathImageArr!!.add(clip)
            }
            }
        } else {
            // An existing cache file is measured directly, and its rotation replaces the one read
            // from the source image.
            val imageInfo = GraphicUtil.getImageInfo(clip.cacheImagePath)
            clip.video_rotate = imageInfo[2]
            clip.video_w_real_cache_image = imageInfo[0]
            clip.video_h_real_cache_image = imageInfo[1]
            EnToolLog.i(EnVideoEditor.getLogCategory(), TAG, "CacheImage afterWidth-2:" + clip.video_w_real_cache_image + " afterHeight-2:" + clip.video_h_real_cache_image)
        }
    }

    /**
     * Returns [status, width, height]. Status 1 means the cache file was written at the reported
     * size. Any failure or missing bitmap returns [0, 1, 1].
     */
    private fun saveImageToFile(clip: MediaClip): IntArray {
        val ret = intArrayOf(0, 1, 1)
        val size: IntArray
        try {
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = false
            size = getCacheImageDownSampleSize(clip.video_w_real, clip.video_h_real)
            // Decodes with the power-of-sample factor from getCacheImageDownSampleSize. The bitmap
            // is then rescaled when its width still differs from the target, and the decoded
            // bitmap is recycled once the scaled copy exists.
            opt.inSampleSize = size[0]
            var previewBitmap = EnjoyBitmapFactory.decodeFile(clip.path, opt)
            if (previewBitmap != null && previewBitmap.width != size[1]) {
                val tmp = Bitmap.createScaledBitmap(previewBitmap,
                        size[1],
                        size[2],
                        true)

                if (!previewBitmap.isRecycled) {
                    previewBitmap.recycle()
                }
                previewBitmap = tmp
            }
            if (previewBitmap == null) {

                return ret
            }
            // PNG sources are saved as PNG and everything else as JPG, both with quality 85 and
            // the clip's rotation applied.
            if (FileUtil.getExtensionName(clip.path).equals("png", ignoreCase = true)) {
                FileUtil.saveBitmapToSdCardPNG(previewBitmap, clip.cacheImagePath, 85, clip.video_rotate)
            } else {
                FileUtil.saveBitmapToSdCardJPG(previewBitmap, clip.cacheImagePath, 85, clip.video_rotate)
            }

            if (!previewBitmap.isRecycled) {
                previewBitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ret
        }

        ret[0] = 1
        ret[1] = size[1]
        ret[2] = size[2]
        return ret
    }

    /**
     * 获取图片的缩放比例
     * @param width
     * @param height
     * @return
     */

    private fun getCacheImageDownSampleSize(width: Int, height: Int): IntArray {
        // Works in landscape terms: longer side against the longer limit. For a 4000x3000 image, a
        // 1920x1080 editor size and caps that do not lower them, the rates are 2 and 2, so the
        // sample size is 2. Then 1080 <= 3000/2 gives height 1080 and width 1440, and the result
        // is [2, 1440, 1080].
        val imageWidth = Math.max(width, height)
        val imageHeight = Math.min(width, height)
        var screenWidth = Math.max(EnVideoEditor.width, EnVideoEditor.height)
        var screenHeight = Math.min(EnVideoEditor.width, EnVideoEditor.height)
        val size = intArrayOf(1, 1, 1)
        val _maxOutPutWidth = FxConfig.getDefaultCachePictrueMaxWH(true)
        val _maxOutPutHeight = FxConfig.getDefaultCachePictrueMaxWH(false)
        val maxOutPutWidth = Math.max(_maxOutPutWidth, _maxOutPutHeight)
        val maxOutPutHeight = Math.min(_maxOutPutWidth, _maxOutPutHeight)
        // The configured maximum cache size caps the editor size before any rate is computed.
        screenWidth = Math.min(maxOutPutWidth, screenWidth)
        screenHeight = Math.min(maxOutPutHeight, screenHeight)
        // Integer truncation can give 0 for images smaller than the target, so the rate is forced
        // to at least 1. A non-positive target also yields 1.
        val widthRate = if (screenWidth > 0)
            if ((imageWidth * 1.0f / screenWidth).toInt() == 0) 1 else (imageWidth * 1.0f / screenWidth).toInt()
        else
            1
        val heightRate = if (screenHeight > 0)
            if ((imageHeight * 1.0f / screenHeight).toInt() == 0) 1 else (imageHeight * 1.0f / screenHeight).toInt()
        else
            1
        size[0] = Math.max(widthRate, heightRate)
        // Picks the target by comparing the sampled image with the target box: fit to the height
        // first, else to the width, else keep the sampled size. Aspect ratio is kept in each
        // branch.
        if (screenHeight <= imageHeight / size[0]) {
            size[2] = screenHeight
            size[1] = size[2] * imageWidth / imageHeight
        } else if (screenWidth <= imageWidth / size[0]) {
            size[1] = screenWidth
            size[2] = size[1] * imageHeight / imageWidth
        } else if (screenWidth > imageWidth / size[0]) {
            size[1] = imageWidth / size[0]
            size[2] = size[1] * imageHeight / imageWidth
        }
        // Portrait sources swap the computed width and height back, so the result matches the
        // clip's own orientation.
        if (width < height) {
            val tmp = size[1]
            size[1] = size[2]
            size[2] = tmp
        }
        return size
    }

    /**
     * Only regular clips are numbered. For [cover, A, appended, B], A gets 0 and B gets 1, while
     * the cover and the appended clip keep whatever index they had.
     */
    fun updateIndex() {
        try {
            var index = 0
            for (clip in mMediaCollection.clipArray) {
                if (!clip.isAppendClip && !clip.isAppendCover) {
                    clip.index = index
                    index++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 获取混音后视频的总的时间 用于显示
     * @return
     */
    fun getTotalDuration(): Int {
        // mediaTotalTime is in seconds. When set, it overrides the clip sum, so 12.5 gives 12500
        // ms. Otherwise the clip sum with transition times is used.
        return if (mediaTotalTime <= 0) {
            getTotalDuration(true).toInt()
        } else {
            (1000 * mediaTotalTime).toInt()
        }
    }

    fun getFilmolaEditor(): Int {
        // The music length replaces the timeline length only while both editor flags are on and a
        // positive music duration is recorded.
        return if (EnVideoEditor.isFilmolaEditor && musicTotalDuration > 0 && EnVideoEditor.isStartFilmolaEditor) {
            musicTotalDuration
        } else getTotalDuration()
    }

    /**
     * 返回图片素材的平均时间
     * @return
     */
    fun getImageClipAverageDuration(): Int {
        // Integer average over regular image clips only: 2000, 2000 and 2500 ms give 6500 / 3 =
        // 2166. No image clips, or a zero total, give 0.
        var totalDuration: Long = 0
        var imageClipSize = 0
        for (item in mMediaCollection.clipArray) {
            if (!item.isAppendClip && !item.isAppendCover && item.mediaClipType == MediaType.Image) {
                imageClipSize++
                totalDuration += item.duration
            }
        }
        if (totalDuration == 0L || imageClipSize == 0) return 0
        return totalDuration.toInt() / imageClipSize
    }

    /**
     * 判断是否可以添加新的多编条目，起始与结尾相隔0.5秒
     * render_time 编辑线位置
     * total_time计算的视频播放时间
     */
    fun requestMultipleSpace(render_time: Int, total_time: Int): Boolean {
        // True only when more than 500 ms remain after the edit line, for example render 9400 and
        // total 10000.
        return if (total_time - render_time > 500) true else false
    }

    /**
     * 判断是否可以添加新的3D转场条目，起始至结尾相隔0.2秒,特效开始时间不在已存在特效时间的更新中
     * render_time 编辑线位置
     * total_time计算的视频播放时间
     */
    fun requestFxU3DSpace(render_time: Int, total_time: Int): Boolean {
        // Requires more than 200 ms to the end. After that, the first entity in list order that
        // covers the edit line or ends after it decides the answer, so the result assumes the list
        // is ordered by time.
        if (total_time - render_time <= 200) {
            return false
        }
        if (mMediaCollection.fxU3DEntityList.size == 0) {
            return true
        }
        for (i in 0..mMediaCollection.fxU3DEntityList.size - 1) {
            val entity = mMediaCollection.fxU3DEntityList[i]
            if (render_time >= entity.gVideoStartTime && render_time <= entity.gVideoEndTime) {
                return false
            } else {
                if (entity.gVideoEndTime > render_time) {
                    // For render 3000 and an entity starting at 3150, the gap is 150 ms, which is
                    // at most 200, so no new entry fits.
                    if (entity.gVideoStartTime - render_time > 200) {
                        return true
                    } else {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 添加新的配乐条目，起始与结尾相隔0.5秒
     * render_time 编辑线位置
     * total_time计算的视频播放时间
     */
    fun requestMusicSpace(render_time: Int, total_time: Int): Boolean {
        // Same rule as requestFxU3DSpace with a 500 ms gap. Render 3000, total 10000 and a sound
        // at 3300–5000 give a gap of 300, so the result is false.
        if (total_time - render_time <= 500) {
            return false
        }
        if (soundList.size == 0) {
            return true
        }
        for (i in 0..soundList.size - 1) {
            val entity = soundList[i]
            if (render_time >= entity.gVideoStartTime && render_time <= entity.gVideoEndTime) {
                return false
            } else {
                if (entity.gVideoEndTime > render_time) {
                    if (entity.gVideoStartTime - render_time > 500) {
                        return true
                    } else {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 添加新的配音条目，起始与结尾相隔0.5秒
     * render_time 编辑线位置
     * total_time计算的视频播放时间
     */
    fun requestAudioSpace(render_time: Int, total_time: Int): Boolean {
        // Same rule and 500 ms gap as requestMusicSpace, but checked against the voice-over list.
        if (total_time - render_time <= 500) {
            return false
        }
        if (voiceList.size == 0) {
            return true
        }
        for (i in 0..voiceList.size - 1) {
            val entity = voiceList[i]
            if (render_time >= entity.gVideoStartTime && render_time <= entity.gVideoEndTime) {
                return false
            } else {
                if (entity.gVideoEndTime > render_time) {
                    if (entity.gVideoStartTime - render_time > 500) {
                        return true
                    } else {
                        return false
                    }
                }
            }
        }
        return true
    }



    /**
     * 计算总时间，混音,转场时间加入计算
     * @return
     */
    fun getTotalDuration(isTransTime: Boolean): Long {
        var totalDuration: Long = 0
        if (mMediaCollection.clipArray.size == 0) {
            return totalDuration
        }
        var clipIndex = -1
        //使用添加的clip判断
        val isHeadAppendClip = mMediaCollection.clipArray[0].isAppendClip
        val isTailAppendClip = mMediaCollection.clipArray[mMediaCollection.clipArray.size - 1].isAppendClip
        for (i in mMediaCollection.clipArray.indices) {
            val item = mMediaCollection.clipArray[i]
            // A video collage clip does not add to the total. It sets the total to the smaller of
            // the running total and its own length, or to its length when the total is still 0, so
            // its position in the list changes the result.
            if (item.isVideoCollageClip) {
                var durationTmp: Long = 0
                durationTmp += if (item.startTime == 0L && item.endTime == 0L) {
                    item.duration
                } else {
                    item.endTime - item.startTime
                }
                totalDuration = if (totalDuration == 0L) durationTmp else Math.min(totalDuration, durationTmp)
                continue
            }
            clipIndex++
            if (mMediaCollection.clipArray[i].mediaClipType == MediaType.Image) {
                totalDuration += item.duration
                // Transition time is added after an image, except at the first regular clip. Two
                // 2000 ms images where the second has a 1.0 s transition give 2000 + 2000 + 1000 =
                // 5000 ms.
                if ((!isHeadAppendClip && clipIndex > 0
                                || isHeadAppendClip && clipIndex > 1)
                        && (isTailAppendClip && clipIndex >= mMediaCollection.clipArray.size - 1).not()
                        && isTransTime == true) {
                    // Transition duration is in seconds, hence the multiplication by 1000. A
                    // transition counts when its id is above -1 or it has an effect path.
                    if (item.fxTransEntityNew != null && item.fxTransEntityNew!!.transId > -1 || item.fxTransEntityNew?.effectPath != null) {
                        totalDuration += (item.fxTransEntityNew!!.duration * 1000).toInt().toLong()
                    }
                }
            } else {
                if (item.startTime == 0L && item.endTime == 0L) {
                    totalDuration += item.duration
                } else {
                    totalDuration += item.endTime - item.startTime
                }
                // In double-play mode, a video transition overlaps its neighbour, so its time is
                // subtracted. Here the id must be above 0, unlike the image branch.
                if (isTransTime && FxConfig.isDoublePlayMode) {
                    if (item.fxTransEntityNew != null && item.fxTransEntityNew!!.transId > 0 || item.fxTransEntityNew?.effectPath != null) {
                        totalDuration = totalDuration - (item.fxTransEntityNew!!.duration * 1000).toInt()
                    }
                }
            }
        }

        return totalDuration
    }

    ///////////////////////图片缩略图处理//////////////////////////////////////
    /**
     * 在素材缓存的图片是否结束
     *
     * @return
     */
    fun isCachePictrueFinished(): Boolean {
        // True once no cache-image save is pending; see cacheImageHashMap.
        return if (cacheImageHashMap.size == 0) { //素材没有还在处理的图片
            true
        } else {
            false
        }
    }

    /**
     * 清除在素材缓存的图片
     */
    fun clearCachePictrueFinished() {
        // Clearing makes running save threads stop when they look up their entry, and the map then
        // reports finished at once.
        if (cacheImageHashMap.size > 0) { //素材还有处理的图片
            synchronized(cacheImageHashMap) { cacheImageHashMap.clear() }
        }
    }

    fun addClipEntity(path: String): MediaClip? {
        // Returns null at 60 clips of any kind, for unsupported formats, or for video whose pixel
        // count exceeds the input width times height limit. Images here get a 2000 ms duration and
        // no cache-image save.
        if (mMediaCollection.clipArray.size >= 60) {
            return null
        }
        val clip = MediaClip()
        clip.path = path
        clip.fileSize = FileUtil.getFileSize(path)
        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            //不支持的素材格式
            return null
        }
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            clip.mediaType = VideoEditData.VIDEO_TYPE
            clip.mediaClipType = MediaType.Video
            val mediaInfo = Tools.getMediaInfoHelper(clip.path)

            if (mediaInfo.getWidth() * mediaInfo.getHeight() > FxConfig.MAX_INPUT_VIDEO_HEIGHT * FxConfig.MAX_INPUT_VIDEO_WIDTH) {
                mediaInfo.release()
                return null
            }
            // Same rotation swap as initMediaClip: a rotation of 90 or 270 exchanges width and
            // height for display.
            if (mediaInfo.getRotation() % 180 == 0) {
                clip.video_w = mediaInfo.getWidth()
                clip.video_h = mediaInfo.getHeight()
            } else {
                clip.video_h = mediaInfo.getWidth()
                clip.video_w = mediaInfo.getHeight()
            }
            clip.video_w_real = mediaInfo.getWidth()
            clip.video_h_real = mediaInfo.getHeight()
            clip.video_rotate = mediaInfo.getRotation()
            clip.duration = mediaInfo.getDurationMs()
            mediaInfo.release()
        } else {
            clip.mediaType = VideoEditData.IMAGE_TYPE
            clip.mediaClipType = MediaType.Image
            clip.duration = 2000
            val imageInfo = GraphicUtil.getImageInfo(clip.path)
            clip.video_w_real = imageInfo[0]
            clip.video_h_real = imageInfo[1]
            clip.video_rotate = imageInfo[2]
            clip.startTime = 0
            clip.endTime = 0
        }
        clip.setSerialUUID(getSerialUUID())
        clip.id = clip.getSerialUUID()
        mMediaCollection.clipArray.add(clip)
        updateIndex()
        return clip
    }

    /**
     * Builds a clip without adding it or giving it a serial UUID. errCode 2 marks an unsupported
     * format and 1 a video above the pixel limit. Otherwise errCode keeps the clip's own default.
     */
    fun createMediaClip(path: String): MediaClip {
        val clip = MediaClip()
        clip.path = path
        clip.fileSize = FileUtil.getFileSize(path)
        if (!MediaInfoUtil.isSupMediaFormat(path)) {
            //不支持的素材格式
            clip.errCode = 2
            return clip
        }
        if (MediaInfoUtil.isSupVideoFormat(path)) {
            clip.mediaType = VideoEditData.VIDEO_TYPE
            clip.mediaClipType = MediaType.Video
            val mediaInfo = Tools.getMediaInfoHelper(clip.path)

            if (mediaInfo.getWidth() * mediaInfo.getHeight() > FxConfig.MAX_INPUT_VIDEO_HEIGHT * FxConfig.MAX_INPUT_VIDEO_WIDTH) {
                clip.errCode = 1
                mediaInfo.release()
                return clip
            }
            if (mediaInfo.getRotation() % 180 == 0) {
                clip.video_w = mediaInfo.getWidth()
                clip.video_h = mediaInfo.getHeight()
            } else {
                clip.video_h = mediaInfo.getWidth()
                clip.video_w = mediaInfo.getHeight()
            }
            clip.video_w_real = mediaInfo.getWidth()
            clip.video_h_real = mediaInfo.getHeight()
            clip.video_rotate = mediaInfo.getRotation()
            clip.duration = mediaInfo.getDurationMs()
            mediaInfo.release()
        } else {
            clip.mediaType = VideoEditData.IMAGE_TYPE
            clip.mediaClipType = MediaType.Image
            clip.duration = 2000
            val imageInfo = GraphicUtil.getImageInfo(clip.path)
            clip.video_w_real = imageInfo[0]
            clip.video_h_real = imageInfo[1]
            clip.video_rotate = imageInfo[2]
            clip.startTime = 0
            clip.endTime = 0
        }
        return clip
    }

    /**
     * 4 when 60 clips exist. Otherwise createMediaClip's errCode is passed through, and only a 0
     * code appends the clip and renumbers.
     */
    fun addClip(path: String): Int {
        if (mMediaCollection.clipArray.size >= 60) {
            return 4
        }
        val clip = createMediaClip(path)
        if (clip.errCode != 0) {
            return clip.errCode
        }
        clip.setSerialUUID(getSerialUUID())
        clip.id = clip.getSerialUUID()
        mMediaCollection.clipArray.add(clip)
        updateIndex()
        return 0
    }

    /**
     * Toggles the mute flag and then asks the controller to re-apply the current volume, which is
     * expected to honour the new flag.
     */
    fun setVideosMute(mMediaController: EnMediaController) {
        isVideosMute = !isVideosMute
        mMediaController.refreshAllVideoVolume(videoVolume)
    }

    /**
     * 获得导出视频需要多少空间
     * exportVideoQuality 导出视频质量
     * @return 返回KB
     */
    fun getExportVideoNeedSize(glViewWidth: Int, glViewHeight: Int, exportVideoQuality: Int): Long {
        // Estimates free space in KB. The GL view is scaled to fit the full screen in landscape
        // terms, the export size is picked from that, and then about 3.2 bytes per pixel-second
        // plus 40 KB per second are counted. At 1280x720 for 10 s: 29,491,200 + 409,600 =
        // 29,900,800 bytes, which is 29200 KB.
        if (glViewWidth == 0 || glViewHeight == 0) return 0
        val screenWidth = EnToolScreen.getScreenWidth(getAppContext())
        val screenHeight = EnToolScreen.getScreenHeight(getAppContext())
        val fullscreenWidth = Math.max(screenWidth, screenHeight)
        val fullscreenHeight = Math.min(screenWidth, screenHeight)
        val glViewWHRate = glViewWidth * 1f / glViewHeight
        val fullscreenWHRate = fullscreenWidth * 1f / fullscreenHeight
        var glWidth = 0
        var glHeight = 0
        // A view narrower than the screen ratio is scaled to the screen height, and a wider one to
        // the screen width.
        if (glViewWHRate <= fullscreenWHRate) {
            glWidth = glViewWidth * fullscreenHeight / glViewHeight
            glHeight = fullscreenHeight
        } else {
            glHeight = glViewHeight * fullscreenWidth / glViewWidth
            glWidth = fullscreenWidth
        }
        val exportVideoTotalTime = this.getTotalDuration() / 1000.0f
        val outSize = getBestOutSize(exportVideoQuality, glWidth, glHeight)
        val videoWidth = outSize.getWidth()
        val videoHeight = outSize.getHeight()
        var needSize: Long = (videoWidth * videoHeight * exportVideoTotalTime * 3.2).toLong()
        needSize += (40 * 1024 * exportVideoTotalTime).toLong()
        needSize /= 1024
        return needSize
    }

    /**
     * 获得导出视频的大小
     * @param glViewWidth
     * *
     * @param glViewHeight
     * *
     * @param frameRate
     * *
     * @param exportVideoQuality
     * *
     * @return
     */
    fun getExportVideoSize(glViewWidth: Int, glViewHeight: Int, frameRate: Int, exportVideoQuality: Int): Float {
        val outSize = getBestOutSize(exportVideoQuality, glViewWidth, glViewHeight)
        // Bitrate in bits per second divided by 8 gives bytes per second, which is then multiplied
        // by the timeline length in seconds.
        val byteSize = ExportBitrateHelper(outSize.getWidth(), outSize.getHeight(), frameRate, getVideoConquerRatio(this)).getBitrate() / 8
        val spendTime = getTotalDuration()
        return byteSize * spendTime / 1000.0f
    }

    /**
     * Share of the final length covered by video. For 8 s of trimmed video and a mediaTotalTime of
     * 10 s it gives 8 / 10 = 0.8. The divisor is at least 1 and the result at most 1.
     */
    private fun getVideoConquerRatio(database: MediaDatabase?): Float {
        if (database == null) return 0f
        var videoTotoalTime = 0f
        val totoalMergeAudioTime = database.mediaTotalTime
        val clipNum = database.clipList.size
        for (i in 0..clipNum - 1) {
            val mediaClip = database.clipList[i]
            // Untrimmed videos use fxDuration, which is assumed to be in seconds. Trimmed ones
            // convert their millisecond range to seconds, and negative values count as 0.
            if (mediaClip.mediaClipType == MediaType.Video) videoTotoalTime += if (mediaClip.startTime == 0L && mediaClip.endTime == 0L)
                Math.max(0f, mediaClip.fxDuration)
            else
                Math.max(0f, (mediaClip.endTime - mediaClip.startTime) / 1000.0f)
        }
        val videoConquerRatio = videoTotoalTime / Math.max(1f, Math.max(videoTotoalTime, totoalMergeAudioTime))
        return Math.min(1f, videoConquerRatio)
    }

    private fun getBestOutSize(exportVideoQuality: Int, view_width: Int, view_height: Int): VideoSize {
        // Only the aspect ratio of the view is passed on; the quality level chooses the actual
        // size.
        val ratio = view_width.toDouble() / view_height.toDouble()
        val bestQuality: Int = exportVideoQuality
        return ExportResolutionHelper(bestQuality, ratio, false, null).outSize
    }

    /**
     * 是否支持1080p导出
     */
    fun isSupport1080PExport(): Boolean {
        val screenWidth = EnToolScreen.getScreenWidth(getAppContext())
        val screenHeight = EnToolScreen.getScreenHeight(getAppContext())
        val isClip1080p = isClip1080PExist()
        // All three must hold: 1080p export enabled in config, at least one regular clip whose
        // shorter side is 1080 or more, and a screen whose shorter side is at least 1080.
        return FxConfig.IS_OPEN_EXPORT_1080P
                && isClip1080p
                && Math.min(screenWidth, screenHeight) >= 1080
    }

    fun isClip1080PExist(): Boolean {
        for (mediaClip in clipList) {
            if (!mediaClip.isAppendClip && !mediaClip.isAppendCover) {
                if (Math.min(mediaClip.video_w_real, mediaClip.video_h_real) >= 1080) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断是不是有视频的草稿
     * @return
     */
    fun hasVideo(): Boolean {
        // Appended and cover clips are ignored, so a project whose only video is an appended clip
        // reports no video.
        var isHasVideo = false

        for (mediaClip in clipList) {
            if (mediaClip != null) {
                if (!mediaClip.isAppendClip && !mediaClip.isAppendCover) {
                    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        isHasVideo = true
                        break
                    }
                }
            }
        }
        return isHasVideo
    }

    fun initVideoExportEnCode() {
        // The current hardware flags are backed up before this project's choice overwrites them.
        FxConfig.video_hw_encode_enable_bak = FxConfig.video_hw_encode_enable
        FxConfig.video_hw_decode_enable_bak = FxConfig.video_hw_decode_enable
        isSWDecodeMode = false
        isSWEncodeMode = false
        // The first preparation moves -1 to 0. A later call that still finds 0 switches this
        // export to software decode and encode.
        if (isDraftExportSuccessful == -1) {
            isDraftExportSuccessful = 0
        } else if (isDraftExportSuccessful == 0) {//更改编码格式
            isSWDecodeMode = true
            isSWEncodeMode = true
        }
        if (isSWDecodeMode == true) {
            FxConfig.video_hw_decode_enable = false
        }
        if (isSWEncodeMode == true) {
            FxConfig.video_hw_encode_enable = false
        } else {
            // With hardware encode still allowed, it stays on only if at least one clip is at
            // least 176 by 144 in either orientation. An empty clip list turns off both hardware
            // encode and decode.
            var minHWSupport = false//最小硬解是否支持
            val clips = clipList
            val size = clips.size
            if (size > 0) {
                for (i in 0..size - 1) {
                    val mediaClip = clips[i]
                    val mediaWidth = mediaClip.getMaxWidthHeight()
                    val mediaHeigth = mediaClip.getMinWidthHeight()
                    val MIN_HW_DECODER_ENCODER_WIDTH = 176
                    val MIN_HW_DECODER_ENCODER_HEIGHT = 144
                    val supportWidth = Math.max(MIN_HW_DECODER_ENCODER_WIDTH, MIN_HW_DECODER_ENCODER_HEIGHT)
                    val supportHeigth = Math.min(MIN_HW_DECODER_ENCODER_WIDTH, MIN_HW_DECODER_ENCODER_HEIGHT)
                    if (mediaWidth >= supportWidth && mediaHeigth >= supportHeigth) {
                        minHWSupport = true
                        break
                    }
                }
            }
            if (!minHWSupport) {
                FxConfig.video_hw_encode_enable = false
                FxConfig.video_hw_decode_enable = false
            }
        }
    }

    fun isChanged(): Boolean {
        // Returns false only for a single plain video clip that is unmuted, untrimmed, with no
        // transition, filter, speed, reverse, scale or rotation, and with no audio, stickers,
        // text, mosaic, effects or theme. Every other case returns true.
        if (mMediaCollection.clipArray.size == 1) {
            val clip = mMediaCollection.clipArray[0]
            if (!isEditorClip
                    && autoNobgcolorModeCut == false
                    && videoModeSelect != 3
                    && mMediaCollection.soundList.size <= 0
                    && mMediaCollection.voiceList.size <= 0
                    && mMediaCollection.markStickerList.size <= 0
                    && mMediaCollection.fxU3DEntityList.size <= 0
                    && (fxThemeU3DEntity == null || fxThemeU3DEntity!!.fxThemeId <= 0)) {
                if (clip.mediaType == VideoEditData.VIDEO_TYPE && !clip.isMute) {
                    // A transition on the only clip counts as a change, even when nothing else was
                    // edited.
                    if (clip.fxTransEntityNew != null && clip.fxTransEntityNew!!.transId != -1 || clip.fxTransEntityNew?.effectPath != null) {
                        return true
                    }
                    if (clip.fxFilterEntity.filterId == -1
                            && clip.fxFilterEntity.filterPath == ""
                            && clip.ffVideoRate == 0
                            && clip.isVideoReverse == false
                            && clip.getScale() == 1.0f
                            && clip.lastRotation == 0
                            && mMediaCollection.stickerList.size == 0
                            && mMediaCollection.gifStickerList.size == 0
                            && mMediaCollection.markStickerList.size == 0
                            && mMediaCollection.drawStickerList.size == 0
                            && mMediaCollection.textList.size == 0
                            && mMediaCollection.waterMarkStickerList.size == 0
                            && mMediaCollection.mosaicList.size == 0
                            && mMediaCollection.fxMosaicList.size == 0
                            && clip.endTime - clip.startTime == clip.duration) {
                        // When all videos are muted or the clip came from the camera, endTime is
                        // reset to the full duration and the method still reports a change.
                        if (isVideosMute || clip.isCameraClip) {
                            clip.endTime = clip.duration
                        } else {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }


}
