/*
 * Reads a JSON text-layer file into an AETextData, filling its attrs, constInfo and groupAttrs
 * lists from the "attrs", "const_info" and "group_attrs" arrays in file order. Each array is
 * optional. setupSlotConfig passes the result to AeTextPainter, which picks one attrs entry per
 * time to draw.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.File
import org.json.JSONObject

fun parseTextData(dataPath: String?): AETextData? {
    // Returns null for a null or empty path, for a path that is not a regular file, or for empty
    // content; malformed JSON is not caught here, so the JSONObject constructor throws
    // JSONException to the caller.
    if (TextUtils.isEmpty(dataPath)) return null
    val dataFile = File(dataPath!!)
    if (!dataFile.isFile) {
        return null
    }
    val jsonRaw = FileUtil.read(dataPath)
    if (TextUtils.isEmpty(jsonRaw)) {
        return null
    }
    val jsonObj = JSONObject(jsonRaw)
    val textData = AETextData()
    val attrName = "attrs"
    if (jsonObj.has(attrName)) {
        val attrJsonArray = jsonObj.getJSONArray(attrName)
        val count = attrJsonArray.length()
        // The count check is needed because a do-while runs its body once even for an empty array,
        // where index 0 does not exist.
        if (count > 0) {
            var i = 0
            do {
                val attrJson = attrJsonArray.optJSONObject(i++)
                // Missing keys fall back to org.json defaults: false for booleans, 0 for ints, an
                // empty string for strings, and NaN for font_size, which stays NaN after toFloat.
                val textAttr = TextAttrs(
                    applyFill = attrJson.optBoolean("apply_fill"),
                    applyStroke = attrJson.optBoolean("apply_stroke"),
                    fillColor = Vec3().apply {
                        setFromJsonArray(attrJson.optJSONArray("fill_color"))
                    },
                    font = attrJson.optString("font"),
                    fontSize = attrJson.optDouble("font_size").toFloat(),
                    justification = attrJson.optInt("justification"),
                    strokeColor = Vec3().apply {
                        setFromJsonArray(attrJson.optJSONArray("stroke_color"))
                    },
                    strokeOverFill = attrJson.optBoolean("stroke_over_fill"),
                    strokeWidth = attrJson.optInt("stroke_width"),
                    text = attrJson.optString("text"),
                    time = attrJson.optInt("time")
                )
                // Entries keep file order, and AeTextPainter.drawPaint relies on that order rising
                // by time.
                textData.attrs.add(textAttr)
            } while (i < count)
        }
    }

    val constName = "const_info"
    if (jsonObj.has(constName)) {
        val constJsonArray = jsonObj.getJSONArray(constName)
        val count = constJsonArray.length()
        if (count > 0) {
            var i = 0
            do {
                val constJson = constJsonArray.optJSONObject(i++)
                val constData = ConstInfo(
                    anchorPoint = constJson.optInt("anchor_point"),
                    fillStroke = constJson.optInt("fill_stroke"),
                    interCharBlending = constJson.optInt("inter_char_blending")
                )
                textData.constInfo.add(constData)
            } while (i < count)
        }
    }

    val groupName = "group_attrs"
    if (jsonObj.has(groupName)) {
        val groupJsonArray = jsonObj.getJSONArray(groupName)
        val count = groupJsonArray.length()
        if (count > 0) {
            var i = 0
            do {
                val groupJson = groupJsonArray.optJSONObject(i++)
                // value1 and value2 become NaN when absent, since optDouble returns NaN for a
                // missing key.
                val groupData = GroupAttr(
                    time = groupJson.optInt("time"),
                    value1 = groupJson.optDouble("value1").toFloat(),
                    value2 = groupJson.optDouble("value2").toFloat()
                )
                textData.groupAttrs.add(groupData)
            } while (i < count)
        }
    }
    return textData
}
