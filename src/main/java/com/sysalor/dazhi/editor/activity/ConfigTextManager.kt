package com.sysalor.dazhi.editor.activity

/**
 * Each updater returns silently unless the database, controller and selected text all exist.
 * isUserOperated is set before the setting is written.
 */
fun ConfigTextActivity.updateTextFontType(fontType: String) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true
    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        fontsType_ = fontType
    ).apply {
        // Only font type changes also refresh the free cell in freePuzzleView.
        freePuzzleView.updateTextFreeCellFontType(enMediaController, findText)

        // A new setting on a speech-to-text entry is copied to every speech-to-text entry so they
        // stay consistent. The called function repeats the same null checks.
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextBold(isBold: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        isBold_ = isBold
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextSkew(isSkew: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        is_skew = isSkew
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextShadow(isShadow: Boolean) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        is_shader_ = isShadow
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextAlign(subtitleTextAlign: Int) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        subtitleTextAlign_ = subtitleTextAlign
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

/**
 * The textAlign parameter is passed as fontAlpha.
 */
fun ConfigTextActivity.updateTextAlpha(textAlign: Int) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        fontAlpha = textAlign
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextColor(
    textColor: Int,
    startColor: Int,
    endColor: Int
) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB,
        enMediaController,
        findText,
        fontColor_ = textColor,
        fontColor_start_ = startColor,
        fontColor_end_ = endColor
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

/**
 * textColor is passed as outline_alpha, not as a color.
 */
fun ConfigTextActivity.updateTextOutlineColor(
    textColor: Int,
    outline_startcolor: Int,
    outline_endcolor: Int
) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        outline_alpha = textColor,
        outline_startcolor = outline_startcolor,
        outline_endcolor = outline_endcolor
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

fun ConfigTextActivity.updateTextOutlineWidth(outlineWidth: Int) {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextSetting(
        mMediaDB, enMediaController, findText,
        outline_width_ = outlineWidth
    ).apply {
        if (findText.isStt()) {
            settingApplyAllSttText()
        }
    }
}

/**
 * Copies the selected text's settings to all texts. It skips the isStt check that the
 * single-setting updaters use.
 */
fun ConfigTextActivity.settingApplyAllText() {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.settingApplyAllText(
        mMediaDB, enMediaController,
        findText
    )
}

/**
 * Copies the selected speech-to-text entry's settings to all speech-to-text entries. The update
 * functions above call it after each change.
 */
fun ConfigTextActivity.settingApplyAllSttText() {
    val mMediaDB = mMediaDB ?: return
    val enMediaController = enMediaController ?: return
    val findText = findText ?: return
    isUserOperated = true

    com.obsavel.libenjoyvideoeditor.database.mediamanager.settingApplyAllSttText(
        mMediaDB, enMediaController,
        findText
    )
}
