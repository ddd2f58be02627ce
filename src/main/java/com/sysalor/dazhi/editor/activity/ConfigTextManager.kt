/*
 * Extension functions on ConfigTextActivity that change one style property of the text held in
 * findText by calling updateTextSetting on the media database. Every function first reads
 * mMediaDB, enMediaController and findText into locals and returns without effect if any of them
 * is null, then sets isUserOperated to true before updating. When findText.isStt is true, the
 * style setters follow the update with a call to settingApplyAllSttText, which passes the
 * database, the controller and the selected text on to the library function of that name.
 */
package com.sysalor.dazhi.editor.activity

import com.obsavel.libenjoyvideoeditor.database.mediamanager.settingApplyAllSttText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.settingApplyAllText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting

/**
 * Of the setters here, only this one also calls freePuzzleView.updateTextFreeCellFontType with the
 * same controller and text, before the stt step.
 */
fun ConfigTextActivity.updateTextFontType(fontType: String) {
    // The locals capture the nullable activity properties once, so the rest of the function works
    // on non-null values.
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    // Set before the update, even when the new value equals the old one.
    isUserOperated = true
    mMediaDB.updateTextSetting(
        enMediaController, findText,
        textFontType = fontType
    ).apply {
        freePuzzleView.updateTextFreeCellFontType(enMediaController, findText)

        // For text that is not stt, only the selected text is changed.
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextBold(isBold: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        isBold = isBold
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextSkew(isSkew: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        isSkew = isSkew
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextShadow(isShadow: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        isShadow = isShadow
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * The int is passed straight through; what each value means is decided by updateTextSetting.
 */
fun ConfigTextActivity.updateTextAlign(subtitleTextAlign: Int) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        subtitleTextAlign = subtitleTextAlign
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * textAlpha runs from 0 to 255.
 */
fun ConfigTextActivity.updateTextAlpha(textAlpha: Int) {
    // There is no clamping here, so a value outside 0..255 reaches updateTextSetting unchanged.
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        textAlpha = textAlpha
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * The colour and both gradient ends are sent in one updateTextSetting call, so all three are set
 * together.
 */
fun ConfigTextActivity.updateTextColor(
    textColor: Int,
    startColor: Int,
    endColor: Int
) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController,
        findText,
        textColor = textColor,
        startColor = startColor,
        endColor = endColor
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * textColor is the outline colour.
 */
fun ConfigTextActivity.updateTextOutlineColor(
    textColor: Int,
    outline_startcolor: Int,
    outline_endcolor: Int
) {
    // All three outline values are sent in a single updateTextSetting call.
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        outlineColor = textColor,
        outline_startcolor = outline_startcolor,
        outline_endcolor = outline_endcolor
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * The width is forwarded unchanged, with no range check here.
 */
fun ConfigTextActivity.updateTextOutlineWidth(outlineWidth: Int) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.updateTextSetting(
        enMediaController, findText,
        outlineWidth = outlineWidth
    ).apply {
        if (findText.isStt) {
            settingApplyAllSttText()
        }
    }
}

/**
 * Sets no single property; it hands the selected text to the MediaDatabase extension
 * settingApplyAllText, which the two-argument call on mMediaDB resolves to.
 */
fun ConfigTextActivity.settingApplyAllText() {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    mMediaDB.settingApplyAllText(
        enMediaController,
        findText
    )
}

/**
 * Repeats the null checks, so if it is called after a setter and any of the three properties has
 * become null, it does nothing.
 */
fun ConfigTextActivity.settingApplyAllSttText() {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    // Resolves to the imported MediaDatabase extension, since it is called on mMediaDB with two
    // arguments.
    mMediaDB.settingApplyAllSttText(
        enMediaController,
        findText
    )
}
