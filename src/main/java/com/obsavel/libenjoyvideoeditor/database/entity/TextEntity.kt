/*
 * Mutable subtitle record that holds a caption's text, timing, font styling, gradient and outline
 * colours, transform values and engine-specific subtitle settings, all public or module-internal
 * fields with defaults, so Java callers can read them directly through @JvmField. Timed movement
 * is kept in moveDragList, and getMoveDragEntity picks the segment of that list that applies at a
 * given playback time. Fields marked internal are reachable from outside the module only through
 * accessors such as getSubtitleGravity.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import android.graphics.Color

/**

 * 描述：字幕实体类

 */
data class TextEntity(
    var uuid:Int = 1,
    @JvmField var id: Int = 0,
    @JvmField var sort: Int = 0,
    @JvmField var TextId: Int = 0,
    @JvmField var isCoverText: Boolean = false,
    @JvmField var isMarkText: Boolean = false,
    @JvmField var title: String = "",
    @JvmField var startTime: Float = 0F,
    @JvmField var endTime: Float = 0F,
    @JvmField var spacing: Float = 0F,
    @JvmField var size: Float = 0F,
    @JvmField var color: Int = Color.WHITE,
    @JvmField var color_process: Int = 0,
    @JvmField var outline_width: Int = 9,
    @JvmField var outline_color: Int = Color.BLACK,
    @JvmField var text_width: Int = 0,
    @JvmField var text_height: Int = 0,
    @JvmField var font_type: String = "0",
    @JvmField var scale_sx: Float = 1.0f,
    @JvmField var scale_sy: Float = 1.0f,
    @JvmField var offset_x: Float = 0F,
    @JvmField var offset_y: Float = 0F,
    @JvmField internal var change_x: Float = 0F,
    @JvmField internal var change_y: Float = 0F,
    @JvmField internal var rotate: Float = 0F,
    @JvmField var rotate_rest: Float = 0F,
    @JvmField var rotate_init: Float = 0F,
    @JvmField internal var rotate_degrees: Float = 0F,
    @JvmField internal var config_offset_x: Float = 0F,
    @JvmField internal var config_offset_y: Float = 0F,
    @JvmField internal var config_size: Float = 0F,
    @JvmField var matrix_value: FloatArray = FloatArray(9), //用于旋转刷新边框等信息
    @JvmField var cellWidth: Float = 0F,
    @JvmField var cellHeight: Float = 0F,
    @JvmField var hightLines: Int = 0,
    @JvmField var border: IntArray = IntArray(4),//由xml配置,需要写死的数据 left,top,right,bottom
    @JvmField internal var textModifyViewPosX: Float = 0F,
    @JvmField internal var textModifyViewPosY: Float = 0F,
    @JvmField internal var textModifyViewWidth: Float = 0F,
    @JvmField internal var textModifyViewHeight: Float = 0F,
    @JvmField var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList(),
    @JvmField var effectMode: Int = 0,//fish字幕特效  0:无特效; 1:打字机; 2:段落; 3:页面; 4:滚动;5：气泡弹幕;6:静态单屏
    @JvmField var subtitleU3dId: Int? = 0,
    @JvmField var subtitleU3dPath: String? = null,
    @JvmField internal var subtitleDuration: Float = 0F,
    @JvmField internal var subtitleEditorTime: Float = 0F,
    @JvmField internal var subtitleWidth: Float = 0F,
    @JvmField internal var subtitleHeight: Float = 0F,
    @JvmField var subtitleTextPath: String? = null,
    @JvmField internal var subtitleTextWidth: Float = 0F,
    @JvmField internal var subtitleTextHeight: Float = 0F,
    @JvmField var subtitleTextAlign: Int = 0,//左中右
    @JvmField internal var subtitleTextAlignInit: Int = 0,//左中右初始值
    @JvmField var subtitleIsFadeShow: Int = 0,//是否渐显
    @JvmField var subtitleScale: Float = 0F,//字幕大小
    @JvmField internal var subtitleInitScale: Float = 0F,//字幕大小初始值
    @JvmField internal var subtitleInitGravity: Int = 0, //上中下
    @JvmField internal var subtitleInitIsGravity: Int = 0,  //上中下初始值
    @JvmField internal var subtitleScale_init_new: Float = 0F,
    @JvmField internal var subtitleScale_size_new: Float = 0F,
    @JvmField var isBold: Boolean = false,        //是否加粗
    @JvmField var isShadow: Boolean = false,      //是否阴影
    @JvmField var isSkew: Boolean = false,        //是否斜体
    @JvmField var textAlpha: Int = 255,                  //透明度
    @JvmField var mirrorType: Int = 0,                    //0代表不镜像，1代表旋转180度，2代表左右镜像，3代表上下镜像
    @JvmField var fxDynalTextEntity:FxDynalTextEntity? = null,//字幕预设样式
    @JvmField var startColor: Int = 0,                    // 字体渐变起始颜色
    @JvmField var endColor: Int = 0,                      // 字体渐变结束颜色
    @JvmField internal var direction: Int = 0,                     // 字体渐变方向
    @JvmField var outline_startcolor: Int = 0,            // 描边渐变起始颜色
    @JvmField var outline_endcolor: Int = 0,              // 描边渐变结束颜色
    @JvmField internal var outline_direction: Int = 0,             // 描边渐变方向
    var isStt: Boolean = false,                 //是否是语音转字幕的字幕
    var isSelect: Boolean = false,               //当前的字幕是否被选中
    var isSelectEd: Boolean = false,             // 当前字幕是否被编辑过
    var engineType: Int = 0,                   //0:原来C++引擎，1:ffmpeg滤镜引擎
    @JvmField internal var textRotation: Int = 0,                   //字幕旋转角度，角度为0、90、180、270
    @JvmField var scale: Float = 0.052f //字体大小占屏幕高度的随时间变化的变量r 0.052是占屏幕高度的固定比例（基于配置文的字体大小进行缩放）
):BaseEntity() {
    /**

     * 渐变色的方向

     */
    enum class GRADIENTS_DIRECTION {
        /**
         * Ordinals run 0 to 7 in this declaration order, so reordering the constants changes any
         * value derived from ordinal().
         */
        LEFT_TO_RIGHT,              // 从左到右
        RIGHT_TO_LEFT,              // 从右到左
        LEFTTOP_TO_RIGHTBOTTOM,         // 左上到右下
        LEFTBOTTOM_TO_RIGHTTOP,           // 左下到右上
        RIGHTTOP_TO_LEFTBOTTOM,       // 右上到左下
        RIGHTBOTTOM_TO_LEFTTOP,     // 右下到左上
        TOP_TO_BOTTOM,              // 由上到下
        BOTTOM_TO_TOP               // 由下到上
    }


    // Returns the movement segment that applies at time, clamping to the first or last segment
    // outside the list's span; it returns null for an empty list.
    fun getMoveDragEntity(time: Float): FxMoveDragEntity? {
        if (moveDragList.size > 0) {
            // Any time at or before the first segment's start, including negative times, resolves
            // to the first segment.
            if (time <= moveDragList[0].startTime) {
                return moveDragList[0]
            }
            // The search window opens at the first start time and afterwards at the previous
            // segment's end, so a time falling in a gap between segments is assigned to the
            // following segment.
            var beforEndTime = moveDragList[0].startTime
            // Times at or past the last end are clamped to the last segment before the loop runs,
            // so the loop only sees times inside the list's span.
            if (time >= moveDragList[moveDragList.size - 1].endTime) {
                return moveDragList[moveDragList.size - 1]
            }
            for (entity in moveDragList) {
                // The window is half-open. For segments [0,2) and [3,5) at time 2.5, the first
                // fails because 2.5 is not below 2, the window moves to start at 2, and the second
                // matches.
                if (time >= beforEndTime && time < entity.endTime) {
                    return entity
                }
                // Advancing to this segment's end makes the windows contiguous, so the checks
                // depend on the list being ordered by time.
                beforEndTime = entity.endTime
            }
        }
        return null
    }
    // Exposes the module-internal subtitleInitGravity as a plain Int getter for code outside the
    // module.
    fun getSubtitleGravity(): Int {
        return subtitleInitGravity
    }
}
