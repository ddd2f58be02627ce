/*
 * Loads an effect template's JSON config into an EEFxConfig and turns its slots into EESlotSetting
 * objects. readAEEffectConfigByPath reads the file and passes its folder to readAEEffectConfig,
 * which records that folder as localFolder. setupSlotConfig later resolves built-in and text media
 * against localFolder. parseTextData and AeTextPainter turn each text slot into a PNG whose path
 * becomes the slot material. Parse failures in either reader are caught and return null.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.TimeUtil
import hl.productor.aveditor.effect.EESlotSetting
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun isAeConfig(jsObj: JSONObject): Boolean {
    return jsObj.has("compositeWidth") && jsObj.has("fxType")
}

@Throws(JSONException::class)
fun isAeTemplateConfig(jsObj: JSONObject): Boolean {
    // This compares against the enum ordinal, so it depends on the declaration order of EEFxType;
    // a non-integer fxType makes getInt throw JSONException.
    return isAeConfig(jsObj) && jsObj.getInt("fxType") == EEFxType.Template.ordinal
}

fun readAEEffectConfigByPath(configPath: String, fxThemeId: Int = -1): EEFxConfig? {
    try {
        val configFile = File(configPath)
        // Returns null when the path is not a regular file, when reading yields null, or on any
        // Throwable; the file's parent folder becomes the base for slot media paths.
        if (!configFile.isFile) return null
        val jsonStr = FileUtil.read(configPath) ?: return null
        return readAEEffectConfig(jsonStr, configFile.parent!!, fxThemeId)
    } catch (t: Throwable) {
        t.printStackTrace()
        return null
    }
}

fun setupSlotConfig(config: EEFxConfig): ArrayList<EESlotSetting> {
    val slotSettings = ArrayList<EESlotSetting>()
    for (slotConfig in config.slotList) {
        val slot =
            EESlotSetting().setTime(
                TimeUtil.getMsToUs(slotConfig.getStartTime().toLong()),
                TimeUtil.getMsToUs(slotConfig.getEndTime().toLong())
            )
                .setNum(slotConfig.slotNum)
        // A slot whose type matches none of the four constants is left out, so the result can be
        // shorter than slotList.
        when (slotConfig.type) {
            EESlotConfig.TYPE_BUILD_IN -> {
                // mediaSource already starts with "/" from readAEEffectConfig, so the folder "/fx"
                // and the source "/bg.mp4" give "/fx//bg.mp4".
                slotSettings.add(
                    slot.setMaterial(config.localFolder + "/" + slotConfig.mediaSource)
                        .setMaterialLayoutMode(slotConfig.layoutmode)
                        .setPremultied(slotConfig.premultied)
                        .keepSize(slotConfig.keepResolution)
                        .setDecMode(slotConfig.softDecode, slotConfig.swDecThreads)
                )
            }
            EESlotConfig.TYPE_SOLID -> {
                slotSettings.add(slot.setColor(0))
            }
            EESlotConfig.TYPE_USER -> {
                slotSettings.add(slot.setUser())
            }
            EESlotConfig.TYPE_TEXT -> {
                val textDataPath = config.localFolder + "/" + slotConfig.mediaSource
                // A text slot whose data file does not parse to a result is skipped by continue
                // rather than added.
                val textConfig = parseTextData(textDataPath) ?: continue
                val textPainter = AeTextPainter(textConfig)
                // The text is rendered once, at time 0 and at the composite size; the saved PNG
                // path is null if saving failed.
                val bitmap =
                    textPainter.drawPaint(config.compositeWidth, config.compositeHeight)
                val path =
                    textPainter.saveBitmapToFile(bitmap)
                slotSettings.add(
                    slot.setMaterial(path)
                )
            }
        }
    }
    return slotSettings
}

const val TAG = "EEFxConfig"

fun readAEEffectConfig(
    jsonStr: String, localFolderPath: String, fxThemeId: Int = -1
): EEFxConfig? {
    try {
        val configJson = JSONObject(jsonStr)
        // The music block is optional. Inside it, id, trimStartTime and trimEndTime default to ""
        // and 0, while musicType, path and playMode are required and throw JSONException when
        // absent.
        val musicConfig: MusicConfig? = if (configJson.has("music")) {
            val musicJson = configJson.getJSONObject("music")
            var musicId = ""
            if (musicJson.has("id")) {
                musicId = musicJson.getString("id")
            }
            var trimStartTime = 0
            if (musicJson.has("trimStartTime")) {
                trimStartTime = musicJson.getInt("trimStartTime")
            }
            var trimEndTime = 0
            if (musicJson.has("trimEndTime")) {
                trimEndTime = musicJson.getInt("trimEndTime")
            }
            val musicType = musicJson.getInt("musicType")
            val musicPath = musicJson.getString("path")
            val playMode = musicJson.getInt("playMode")
            MusicConfig(
                type = musicType,
                path = musicPath,
                playMode = playMode,
                id = musicId,
                startTime = trimStartTime,
                endTime = trimEndTime
            )
        } else {
            null
        }
        // These six top-level keys are required; a missing one throws, and the catch below returns
        // null for the whole config.
        val path = configJson.getString("path")
        val supportedSize = configJson.getInt("supportedSize")
        val fxType = configJson.getInt("fxType")
        val duration = configJson.getInt("duration")
        val compositeWidth = configJson.getInt("compositeWidth")
        val compositeHeight = configJson.getInt("compositeHeight")
        val eeFxConfig = EEFxConfig(
            fxId = fxThemeId,
            path = path,
            supportedSize = supportedSize,
            fxType = fxType,
            duration = duration,
            compositeWidth = compositeWidth,
            compositeHeight = compositeHeight,
            music = musicConfig
        )
        eeFxConfig.localFolder = localFolderPath
        if (configJson.has("slotList")) {
            val slotJsonList = configJson["slotList"] as? JSONArray
            if (slotJsonList != null) {
                var i = 0
                val l = slotJsonList.length()
                if (l > 0) {
                    do {
                        // A non-object entry stops the loop, so the slots after it are dropped and
                        // those before it are kept.
                        val slotJson = slotJsonList[i++] as? JSONObject ?: break
                        // startTime, endTime, slotNum, ratio and type are required; layoutmode
                        // defaults to an empty string and the two flags to false.
                        val startTime = slotJson.getInt("startTime")
                        val endTime = slotJson.getInt("endTime")
                        val slotNum = slotJson.getInt("slotNum")
                        val ratio = slotJson.getDouble("ratio").toFloat()
                        val type = slotJson.getString("type")
                        val layoutmode = slotJson.optString("layoutmode")
                        val keepResolution = slotJson.optBoolean("keepResolution")
                        val premultied = slotJson.optBoolean("premultied")
                        val slotConfig = EESlotConfig(
                            startTime = startTime,
                            endTime = endTime,
                            slotNum = slotNum,
                            ratio = ratio,
                            type = type,
                            layoutmode = layoutmode,
                            keepResolution = keepResolution,
                            premultied = premultied
                        )
                        if (slotJson.has("mediaSource")) {
                            // The stored value carries the leading slash, which also makes it
                            // non-empty for the user-slot count below.
                            val source = "/" + slotJson.getString("mediaSource")
                            slotConfig.mediaSource = source
                        }
                        eeFxConfig.slotList.add(slotConfig)
                    } while (i < l)
                }
            }
        }
        // Without userSlotNum, each slot lacking a mediaSource counts as a user clip; for example,
        // three slots with one mediaSource add 2 to userClipsNum.
        if (configJson.has("userSlotNum")) {
            eeFxConfig.userClipsNum = configJson.getInt("userSlotNum")
        } else {
            for (config in eeFxConfig.slotList) {
                if (!(TextUtils.isEmpty(config.mediaSource))) {
                    continue
                }
                eeFxConfig.userClipsNum = eeFxConfig.userClipsNum + 1
            }
        }
        return eeFxConfig
    } catch (t: Throwable) {
        // Any exception, including JSONException from a required key, is printed and gives null.
        t.printStackTrace()
        return null
    }
}
