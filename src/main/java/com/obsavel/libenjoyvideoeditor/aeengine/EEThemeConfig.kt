/*
 * Builds an AEThemeConfig from the config.json file inside a theme folder. parseThemeConfigFile
 * reads the required top-level fields first (eeVersion, supportAspect and music). It then hands
 * the optional sections to the private helpers: header and tail go to optEffectConfig, filter and
 * transition to optClipEffectConfig, and each sticker-style array entry to optStickerEffectConfig.
 * Any exception thrown while reading or parsing is caught and the function returns null, so
 * callers get either a complete config or nothing.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.File
import java.io.FileInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns null when the tag is missing or is not an object; once it is present, "configPath" is
 * required, and a missing one throws, so the whole theme parse returns null.
 */
private fun optEffectConfig(itemConfig: JSONObject, tag: String): EffectConfig? {
    itemConfig.optJSONObject(tag)?.let { objData ->
        return EffectConfig().apply {
            this.configPath = objData.getString("configPath")
        }
    }
    return null
}

/**
 * Every key is read with a getter that throws, so one incomplete entry fails the whole theme; the
 * constructor's default for repeat is never used here.
 */
private fun optStickerEffectConfig(itemConfig: JSONObject): StickerEffectConfig {
    return StickerEffectConfig(
        itemConfig.getInt("startTime"),
        itemConfig.getInt("endTime"),
        itemConfig.getBoolean("repeat"),
        itemConfig.getBoolean("editable")
    ).apply {
        this.configPath = itemConfig.getString("configPath")
    }
}

/**
 * Returns null if the tag or its "pathList" array is absent; "applyMode" is then required, and the
 * result is returned even if every path was filtered out, leaving paths empty.
 */
private fun optClipEffectConfig(itemConfig: JSONObject, tag: String): ClipEffectConfig? {
    itemConfig.optJSONObject(tag)?.let { objData ->
        objData.optJSONArray("pathList")?.let { pathArray ->
            val tempConfig = ClipEffectConfig(objData.getString("applyMode"))
            repeat(pathArray.length()) { index ->
                pathArray.getJSONObject(index).getString("configPath")?.let { configPath ->
                    // entries under "/200" and "/299" are skipped
                    if (!configPath.contains("/200") && !configPath.contains("/299")) {
                        tempConfig.paths.add(configPath)
                    }
                }
            }
            return tempConfig
        }
    }
    return null
}

fun parseThemeConfigFile(themePath: String, themeId: Int): AEThemeConfig? {
    return try {
        // The file must sit directly under themePath with the exact name config.json.
        val themeConfig = JSONObject(FileUtil.readStream(FileInputStream(File("$themePath/config.json"))))

        val aeEngineVersionCode = themeConfig.getInt("eeVersion")

        val configData = AEThemeConfig(aeEngineVersionCode, themePath, themeId)

        //parse support aspect
        themeConfig.getJSONArray("supportAspect").apply {
            // Aspects are appended in array order, and each entry must have both "aspect" and
            // "path".
            repeat(length()) { index ->
                with(getJSONObject(index)) {
                    configData.supportAspect.add(
                        SupportAspect(getString("aspect"), getString("path"))
                    )
                }
            }
        }

        // The music object itself is required, as are musicType, path and playMode; if id is
        // absent it becomes an empty string, and missing trim times become 0.
        themeConfig.getJSONObject("music").apply {
            var musiId = ""
            if (has("id")) {
                musiId = getString("id")
            }
            var trimsStartTime = 0
            if (has("trimStartTime")) {
                trimsStartTime = getInt("trimStartTime")
            }
            var trimEndTime = 0
            if (has("trimEndTime")) {
                trimEndTime = getInt("trimEndTime")
            }

            configData.music = MusicConfig(
                getInt("musicType"),
                getString("path"),
                getInt("playMode"),
                musiId,
                trimsStartTime,
                trimEndTime
            )
        }


        //parse header config
        configData.header = optEffectConfig(themeConfig, "header")

        //parse tail config
        configData.tail = optEffectConfig(themeConfig, "tail")

        //parse filter filters
        configData.filter = optClipEffectConfig(themeConfig, "filter")

        //Parse the clip transition
        configData.transition = optClipEffectConfig(themeConfig, "transition")

        // parse global sticker list
        if (themeConfig.has("global")) {
            // If "global" is present, "sticker" is never read, even when "global" is an empty
            // array; an empty array leaves globalList unchanged.
            themeConfig.getJSONArray("global").apply {
                val total = length()
                if (total > 0) {
                    if (configData.globalList == null) {
                        configData.globalList = ArrayList()
                    }
                    repeat(total) { index ->
                        with(getJSONObject(index)) {
                            configData.globalList?.add(
                                optStickerEffectConfig(this)
                            )
                        }
                    }
                }
            }
        } else if (themeConfig.has("sticker")) {
            // "sticker" is read only when "global" is missing; it fills the same globalList,
            // replacing that list with a new one before appending.
            themeConfig.getJSONArray("sticker").apply {
                val total = length()
                if (total > 0) {
                    configData.globalList = ArrayList()
                    repeat(total) { index ->
                        with(getJSONObject(index)) {
                            configData.globalList?.add(
                                optStickerEffectConfig(this)
                            )
                        }
                    }
                }
            }
        }

        // parse global sticker list
        if (themeConfig.has("global_sticker")) {
            // These entries go into globalStickerList, which is separate from globalList; an
            // existing list is appended to rather than replaced.
            themeConfig.getJSONArray("global_sticker").apply {
                val total = length()
                if (total > 0) {
                    if (configData.globalStickerList == null) {
                        configData.globalStickerList = ArrayList()
                    }
                    repeat(total) { index ->
                        with(getJSONObject(index)) {
                            configData.globalStickerList?.add(
                                optStickerEffectConfig(this)
                            )
                        }
                    }
                }
            }
        }

        // parse pip list
        if (themeConfig.has("pip")) {
            // Unlike global_sticker, a non-empty pip array always starts a new pipList.
            themeConfig.getJSONArray("pip").apply {
                val total = length()
                if (total > 0) {
                    configData.pipList = ArrayList()
                    repeat(total) { index ->
                        with(getJSONObject(index)) {
                            configData.pipList?.add(
                                optStickerEffectConfig(this)
                            )
                        }
                    }
                }
            }
        }
        configData
    } catch (e: Throwable) {
        // Catching Throwable means that even missing-file errors yield null instead of
        // propagating.
        e.printStackTrace()
        null
    }
}
