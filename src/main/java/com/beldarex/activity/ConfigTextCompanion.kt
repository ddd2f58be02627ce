package com.beldarex.activity

/**
 * State of the text editor screen that other screens may read.
 */
object ConfigTextCompanion {
    /** True while the text preview is paused. */
    var isTextPreviewPause: Boolean = false
}
