/*
 * Immutable value holding one text layer's content and style: fill and stroke switches and colors,
 * font, size, stroke width, justification and an integer time.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

data class TextAttrs(
    val applyFill: Boolean,
    val applyStroke: Boolean,
    val fillColor: Vec3,
    val font: String,
    val fontSize: Float,
    val justification: Int,
    val strokeColor: Vec3,
    val strokeOverFill: Boolean,
    val strokeWidth: Int,
    val text: String,
    val time: Int
){
    /**
     * Integer codes for the justification field, 0 to 6; the constructor accepts any Int without
     * checking it against them.
     */
    companion object{
        const val LEFT_JUSTIFY = 0
        const val RIGHT_JUSTIFY = 1
        const val CENTER_JUSTIFY = 2
        const val FULL_JUSTIFY_LASTLINE_LEFT = 3
        const val FULL_JUSTIFY_LASTLINE_RIGHT = 4
        const val FULL_JUSTIFY_LASTLINE_CENTER = 5
        const val FULL_JUSTIFY_LASTLILNE_FULL = 6
    }
}
