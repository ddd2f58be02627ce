/*
 * Stores editing drafts in two places: a row in the DraftEntity table (through EnStoreDb) and a
 * project file that holds the entity serialized as JSON. Adding a draft fills in its cover path,
 * duration, timestamp, name and file path from the attached MediaDatabase. It then writes the
 * file, and inserts the row only if the write succeeded. Loading goes the other way: it reads the
 * file, falling back to a ".tmp" backup, parses it with Gson, then drops clips, sounds, texts and
 * stickers whose resources are no longer on disk. Query, update and delete pass straight to
 * EnStoreDb with the caller's scope and callback.
 */
package com.obsavel.libenjoyvideoeditor.draftdb

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obsavel.libenjoystore.db.EnDbIResultBack
import com.obsavel.libenjoystore.db.EnStoreDb
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.clearTheme
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import com.obsavel.libgeneral.EnToolJson
import com.obsavel.libgeneral.log.EnToolLog

import java.io.File
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope

object DraftDbManager {
    /**
     * Suffix of every project file path built in addDraftEntity; saveDraftBoxFile adds ".tmp"
     * after it for the backup copy.
     */
    private const val DRAFTBOX_FILE_EXT = ".xprj"

    private const val AUTO_SAVE_DRAFT_NAME = "AutoDraft"

    fun queryAllDraftEntity(
        mainScope: CoroutineScope,
        callback: EnDbIResultBack<DraftEntity>
    ) {
        val sql = "select * from DraftEntity"
        EnStoreDb(DraftDbService::class.java).queryMulti(mainScope, sql, callback)
    }

    /**
     * Requires a non-null mediaDatabase, otherwise onError is called. If the clip list is empty,
     * nothing is saved and the callback is never invoked.
     */
    fun addDraftEntity(
        mainScope: CoroutineScope,
        draftEntity: DraftEntity,
        callback: EnDbIResultBack<Long>? = null,
    ) {

        draftEntity.mediaDatabase?.let {
            if (it.clipList.size > 0) {
                val curLongTime = System.currentTimeMillis()
                // getClip(0)!! cannot fail because the size was checked above. When the first clip
                // is an append clip the cover comes from the second clip, and it is null if there
                // is no second clip.
                if (it.getClip(0)!!.isAppendClip) {
                    draftEntity.showPicPath = it.getClip(1)?.path
                } else {
                    draftEntity.showPicPath = it.getClip(0)?.path
                }
                // Scaled by 1000 and truncated, e.g. a mediaTotalTime of 12.5 gives 12500.
                draftEntity.draftDuration = (it.mediaTotalTime * 1000).toLong()
                draftEntity.showTime = curLongTime
                draftEntity.draftName = getDraftBoxFileName(curLongTime)
                draftEntity.filePath =
                    EnFileManager.getDraftDirPathJsonPrj() + draftEntity.draftName + DRAFTBOX_FILE_EXT
                // The file is written before the insert, so a row is only added once its project
                // file exists on disk.
                val saveFileBol = saveDraftBoxFile(draftEntity)
                if (saveFileBol) {
                    EnStoreDb(DraftDbService::class.java).insertData(
                        mainScope,
                        draftEntity,
                        callback
                    )
                } else {
                    callback?.onError("保存草稿失败")
                }
            }
        } ?: kotlin.run {
            callback?.onError("媒体数据集为空")
        }
    }

    private fun getDraftBoxFileName(longTime: Long): String {
        return AUTO_SAVE_DRAFT_NAME + "_" + TimeUtil.getDate(longTime, false)
    }

    /**
     * Updates only the table row; the project file on disk is not rewritten here.
     */
    fun updateDraftEntity(
        mainScope: CoroutineScope,
        draftEntity: DraftEntity,
        callback: EnDbIResultBack<Int>? = null,
    ) {
        EnStoreDb(DraftDbService::class.java).update(mainScope, draftEntity, callback)
    }

    /**
     * Deletes only the table row; the project file at filePath is left on disk.
     */
    fun deleteDraftEntity(
        mainScope: CoroutineScope,
        draftEntity: DraftEntity,
        callback: EnDbIResultBack<Int>? = null,
    ) {
        EnStoreDb(DraftDbService::class.java).delete(mainScope, draftEntity, callback)
    }

    /**
     * Backs up any existing file to "<path>.tmp", overwrites the file, restores the backup if
     * writing throws, and deletes the backup after a successful write. Returns whether the write
     * succeeded.
     */
    private fun saveDraftBoxFile(newEntity: DraftEntity): Boolean {
        val tmpFilePath = newEntity.filePath + ".tmp"
        var copyFlag = false
        try {
            // When no file exists yet at this path, copyFlag stays false, so a failed write below
            // has nothing to restore.
            copyFlag = FileUtil.copyFile(newEntity.filePath, tmpFilePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Opened with append = false, so the file is truncated. The JSON bytes are wrapped by
            // ObjectOutputStream (stream header plus block data), so readers must unwrap them with
            // ObjectInputStream, as conversionMediaDbDataByPath does.
            FileOutputStream(newEntity.filePath, false).use { fos ->
                ObjectOutputStream(fos).use { oos ->

                    val jsonStr = EnToolJson.beanToJson(newEntity)
                    val mByte = jsonStr.toByteArray(Charset.forName("UTF-8"))
                    oos.write(mByte)
                    fos.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (copyFlag) {
                try {
                    FileUtil.copyFile(tmpFilePath, newEntity.filePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        } catch (e: Error) {
            if (copyFlag) {
                try {
                    FileUtil.copyFile(
                        tmpFilePath, newEntity.filePath
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }
        // The backup is removed only after a successful write. If the delete fails, the leftover
        // ".tmp" file is what the reader falls back to.
        if (copyFlag) {
            try {

                val tmpFile = File(tmpFilePath)


                if (tmpFile.exists()) tmpFile.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    // ==================== MediaDb data checking and verification =================================
    fun getMediaDatabaseByPath(filePath: String?): DraftEntity? {
        val conversionEntity = conversionMediaDbDataByPath(filePath) ?: return null
        return checkDraftBoxData(conversionEntity)
    }

    /**
     * Returns the parsed entity without any validation, or null if nothing could be read.
     */
    private fun conversionMediaDbDataByPath(filePath: String?): DraftEntity? {
        filePath ?: return null
        var mFilePath = filePath
        var draftBoxNewEntity: DraftEntity? = null
        val gson = Gson()
        var isTmp = false
        var file = File(mFilePath)
        // File.length() is 0 for a missing file, so this branch runs whenever the main file is
        // absent. Only the ".tmp" backup is then tried.
        if (!file.exists() && file.length() <= 0) {
            isTmp = true
            mFilePath += ".tmp"
            file = File(mFilePath)
            if (!file.exists()) {
                return null
            }
        }
        try {
            val btime = System.currentTimeMillis()
            // Read failures are only logged; draftBoxNewEntity stays null and the fallback below
            // decides what happens next.
            EnjoyFileInputStream.getFileInputStream(mFilePath).use { fis ->
                ObjectInputStream(fis).use { ois ->
                    val jsonStr = FileUtil.readStream(ois)
                    val type1 = object : TypeToken<DraftEntity?>() {}.type
                    draftBoxNewEntity = gson.fromJson(jsonStr, type1)
                }
            }
            EnToolLog.i(EnVideoEditor.logCategory, "DraftBoxEntity", mFilePath)
            EnToolLog.i(
                EnVideoEditor.logCategory,
                "DraftBoxEntity",
                "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis() - btime)
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // The main file existed but did not parse (for example, it was truncated by an interrupted
        // save), so the backup left by saveDraftBoxFile is tried once.
        if (draftBoxNewEntity == null && !isTmp) {
            mFilePath += ".tmp"
            val file = File(mFilePath)
            if (!file.exists()) {
                return null
            }
            try {
                val btime = System.currentTimeMillis()
                EnjoyFileInputStream.getFileInputStream(mFilePath).use { fis ->
                    ObjectInputStream(fis).use { ois ->
                        val jsonStr = FileUtil.readStream(ois)
                        val type: Type = object : TypeToken<DraftEntity?>() {}.type
                        draftBoxNewEntity = gson.fromJson(jsonStr, type)
                    }
                }
                EnToolLog.i(EnVideoEditor.logCategory, "DraftBoxEntity", mFilePath)
                EnToolLog.i(
                    EnVideoEditor.logCategory,
                    "DraftBoxEntity",
                    "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis() - btime)
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return draftBoxNewEntity
    }

    /**
     * Edits newEntity's MediaDatabase in place, replacing each list with a filtered copy. The clip
     * list is replaced only when at least one usable clip remains.
     */
    private fun checkDraftBoxData(newEntity: DraftEntity): DraftEntity? {
        val mediaDatabase: MediaDatabase = newEntity.mediaDatabase ?: return null
        val clipArray = mediaDatabase.clipList
        val clipArrayTmp = ArrayList<MediaClip>()
        if (clipArray.size > 0) {
            // A theme whose folder no longer contains config.json is cleared; without a theme id
            // above 0 no check is made.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity()?.fxThemeId ?: 0 > 0) {
                if (!FileUtil.isExistFile(
                        "${
                            mediaDatabase.getFxThemeU3DEntity()?.u3dThemePath
                        }config.json"
                    )
                ) {
                    mediaDatabase.clearTheme()
                }
            }
            var index = 0
            // Append clips are always kept and never numbered. Other clips are dropped if flagged
            // addMadiaClip == 1, if the path is empty, if the file is missing, or if they are
            // videos whose recorded fileSize differs from the file on disk. Survivors are
            // renumbered from 0, e.g. [append, A ok, B missing, C ok] becomes [append, A index 0,
            // C index 1].
            for (i in 0..clipArray.size - 1) {
                val mediaClip = clipArray[i]
                if (!mediaClip.isAppendClip) {
                    if (mediaClip.addMadiaClip == 1 || mediaClip.path == "") {
                        continue
                    }
                    val clipFile = File(mediaClip.path)
                    if (!clipFile.exists()) {
                        continue
                    }
                    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        if (mediaClip.fileSize > 0 && mediaClip.fileSize != clipFile.length()) {
                            continue
                        }
                    }
                    mediaClip.index = index
                    index++
                }
                clipArrayTmp.add(mediaClip)
            }

            if (mediaDatabase.soundList.size > 0) {
                val soundList: ArrayList<SoundEntity> =
                    java.util.ArrayList<SoundEntity>()
                for (soundEntity: SoundEntity in mediaDatabase.soundList) {
                    if (!FileUtil.isExistFile(soundEntity.path)) {
                        // Background sounds with a missing file are still kept when music_type is
                        // 2; all other sounds need their file.
                        if (soundEntity.music_type != 2) continue
                    }
                    soundList.add(soundEntity)
                }
                mediaDatabase.soundList = soundList
            }
            if (mediaDatabase.voiceList.size > 0) {
                val soundList: ArrayList<SoundEntity> =
                    java.util.ArrayList<SoundEntity>()
                for (soundEntity: SoundEntity in mediaDatabase.voiceList) {
                    if (!FileUtil.isExistFile(soundEntity.path)) {
                        continue
                    }
                    soundList.add(soundEntity)
                }
                mediaDatabase.voiceList = soundList
            }
            if (mediaDatabase.totalTextList.size > 0) {
                val textList = ArrayList<TextEntity>()
                for (textEntity: TextEntity in mediaDatabase.totalTextList) {
                    // Only texts with effectMode 1 depend on a config.json under subtitleU3dPath;
                    // other texts are always kept.
                    if (textEntity.effectMode == 1) {
                        if (!FileUtil.isExistFile("${textEntity.subtitleU3dPath}config.json")) {
                            continue
                        }
                    }
                    textList.add(textEntity)
                }
                mediaDatabase.totalTextList = textList
            }
            if (mediaDatabase.stickerList.size > 0) {
                val keptStickers = java.util.ArrayList<FxStickerEntity>()
                for (stickerEntity: FxStickerEntity in mediaDatabase.stickerList) {
                    // Stickers with a non-zero resId are kept without a file check; only resId 0
                    // stickers need their path to exist.
                    if (stickerEntity.resId == 0) {
                        if (!FileUtil.isExistFile(stickerEntity.path)) {
                            continue
                        }
                    }
                    keptStickers.add(stickerEntity)
                }
                mediaDatabase.stickerList = keptStickers
            }
            if (mediaDatabase.drawStickerList.size > 0) {
                val keptStickers = java.util.ArrayList<FxStickerEntity>()
                for (stickerEntity: FxStickerEntity in mediaDatabase.drawStickerList) {
                    if (!FileUtil.isExistFile(stickerEntity.path)) {
                        continue
                    }
                    keptStickers.add(stickerEntity)
                }
                mediaDatabase.drawStickerList = keptStickers
            }
            if (mediaDatabase.videoStickerList.size > 0) {
                val keptStickers = java.util.ArrayList<FxStickerEntity>()
                for (stickerEntity: FxStickerEntity in mediaDatabase.videoStickerList) {
                    if (!FileUtil.isExistFile(stickerEntity.path)) {
                        continue
                    }
                    keptStickers.add(stickerEntity)
                }
                mediaDatabase.videoStickerList = keptStickers
            }
            // index counts surviving non-append clips, so a draft containing only append clips is
            // rejected. The filtering above has already modified newEntity's lists by this point.
            if (index == 0) {
                //获取不到一个可用的视频或图片
                return null
            }
            mediaDatabase.clipList = clipArrayTmp
            return newEntity
        } else {
            return null
        }
    }

}
