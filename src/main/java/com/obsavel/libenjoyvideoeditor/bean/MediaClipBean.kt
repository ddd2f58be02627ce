package com.obsavel.libenjoyvideoeditor.bean

import hl.productor.fxlib.MediaType

/**
 * Size of one clip as RenderViewManager weighs it for the output aspect; orientationType 0 =
 * landscape, 1 = portrait.
 */
class MediaClipBean {
    var width: Int = 0
    var height: Int = 0
    var rotation: Int = 0
    var mediaType: MediaType? = null
    var orientationType: Int = 0
}
