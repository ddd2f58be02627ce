package com.obsavel.libenjoyvideoeditor.database.entity

/**
 * @property markAlpha Int 贴纸透明度
 * @property moveDragList ArrayList<FxMoveDragEntity>
 * @property id Int
 * @property path String?
 * @property resId Int
 * @property startTime Float
 * @property endTime Float
 * @property stickerType String?
 * @property stickerPosX Float
 * @property stickerPosY Float
 * @property stickerWidth Float
 * @property stickerHeight Float
 * @property stickerRotation Float
 * @property rotate_init Float
 * @property stickerModifyViewWidth Float
 * @property stickerModifyViewHeight Float
 * @property matrix_value FloatArray
 * @property border IntArray?
 * @property uuid Int
 */
data class FxStickerEntity(
    var uuid: Int = 1,
    @JvmField var id: Int = 0,

    @JvmField internal var sort:Int=0,

    @JvmField var path: String? = null,
    internal var originalPath:String?=null,

    @JvmField var resId: Int = 0,

    @JvmField var resName: String? = null,

    @JvmField var startTime: Float = 0f,

    @JvmField var endTime: Float = 0f,

    @JvmField internal var stickerType: String? = null,

    @JvmField var stickerPosX: Float = 0f,

    @JvmField var stickerPosY: Float = 0f,

    @JvmField var stickerWidth: Float = 0f,

    @JvmField var stickerHeight: Float = 0f,

    @JvmField var stickerRotation: Float = 0f,

    @JvmField var rotate_init: Float = 0f,

    @JvmField var stickerModifyViewWidth: Float = 0f,

    @JvmField var stickerModifyViewHeight: Float = 0f,

    @JvmField var matrix_value: FloatArray = FloatArray(9),

    var border: IntArray? = null,

    @JvmField var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList(),

    @JvmField var mirrorType: Int = 0,

    @JvmField var volume: Float = 1f,

    @JvmField var markAlpha: Int = 100,
    //start time of trimmed fx sticker
    @JvmField internal var trimStartTime: Float = 0f,
    //end time of trimmed fx sticker
    @JvmField internal var trimEndTime: Float = 0f,
    @JvmField internal var duration: Long = 0,

    //新建贴纸的所只能编辑的开始时间
    @JvmField var fxStartTime: Float = 0f,
    //新建贴纸的所只能编辑的结束时间
    @JvmField var fxEndTime: Float = 0f,
) : BaseEntity() {
    /**
     * Returns the move-drag entry to use at time, or null when moveDragList is empty. Expects
     * entries sorted by time and not overlapping.
     */
    fun getMoveDragEntity(time: Float): FxMoveDragEntity? {
        moveDragList.apply {
            if (moveDragList.size > 0) {
                moveDragList.first().apply {
                    // Times before the first entry clamp to the first entry.
                    if (time <= startTime) {
                        return@getMoveDragEntity this
                    }
                }
                var befTime: Float = moveDragList.first().startTime
                // Times at or past the last entry's end clamp to the last entry.
                moveDragList.last().apply {
                    if (time >= endTime) {
                        return@getMoveDragEntity this
                    }
                }
                // Each entry covers from the previous entry's endTime up to its own endTime, so a
                // gap between entries goes to the later one. For example, with [1,2] and [3,4],
                // time 2.5 returns [3,4].
                forEach {
                    if (time >= befTime && time < it.endTime) {
                        return@getMoveDragEntity it
                    }
                    befTime = it.endTime
                }
            }
        }
        return null
    }
}
