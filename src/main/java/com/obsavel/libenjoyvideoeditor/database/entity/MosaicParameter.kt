/*
 * Holds one mosaic region's size, position, view dimensions, transform matrix, timing and an
 * ordered list of move-drag segments, as a data class on top of BaseEntity. The center properties
 * keep offset_x/offset_y and the top-left corner in step, and getMoveDragEntity picks the segment
 * that applies at a given time.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

data class MosaicParameter(
    var uuid: Int = 1,

    @JvmField
    var id: Int = 0,
    @JvmField
    var mosaicWidth: Float = 500f,
    @JvmField
    var mosaicHeight: Float = 250f,
    @JvmField
    var mosaicOriginWidth: Float = 500f,
    @JvmField
    var mosaicOriginHeight: Float = 250f,
    @JvmField
    var mosaicTopleftX: Float = 500f,
    @JvmField
    var mosaicTopleftY: Float = 12f,
    @JvmField
    internal var mosaicCneterX: Float = 500f,
    @JvmField
    internal var mosaicCneterY: Float = 500f,

    @JvmField
    internal var viewWidth: Float = 607f,
    @JvmField
    internal var viewHeight: Float = 1080f,
    @JvmField
    var matrix_value: FloatArray = FloatArray(9) { 0f },
    @JvmField
    internal var mosaicMoveStr: String? = null,
    @JvmField
    internal var mosaicMoveArr: Array<FloatArray>? = null,
    @JvmField
    internal var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList<FxMoveDragEntity>(),
    @JvmField
    internal var mosaicModifyViewWidth: Float = 0f,
    @JvmField
    internal var mosaicModifyViewHeight: Float = 0f,

    @JvmField
    var startTime: Float = 0f,
    @JvmField
    var endTime: Float = 0f,
    @JvmField
    var effectMode: Int = 0,
    @JvmField
    var offset_x: Float = 0f,
    @JvmField
    var offset_y: Float = 0f,
    var border: IntArray? = null,
) : BaseEntity() {

    // Scales BaseEntity's gVideoStartTime down by 1000; the startTime field declared here is not
    // read.
    fun getStartTimeSec(): Float {
        return gVideoStartTime / 1000f;
    }

    fun getEndTimeSec(): Float {
        return gVideoEndTime / 1000f;
    }

    // The center is stored in offset_x. Setting it also moves mosaicTopleftX using the current
    // mosaicWidth, so the width must be set first. For example, width 500 and center 300 give a
    // top-left X of 50.
    var mosaicCenterX: Float
        get() = offset_x
        set(x) {
            offset_x = x
            mosaicTopleftX = x - mosaicWidth / 2
        }

    var mosaicCenterY: Float
        get() = offset_y
        set(y) {
            offset_y = y
            mosaicTopleftY = y - mosaicHeight / 2
        }

    // Returns null on an empty list. Otherwise it clamps to the first or last segment, and a time
    // that falls in a gap maps to the following segment.
    fun getMoveDragEntity(mShowTimeSec: Float): FxMoveDragEntity? {
        var mFxMoveDragEntity: FxMoveDragEntity? = null
        if (moveDragList.size == 0) {
            return mFxMoveDragEntity
        }
        var preEnd = 0f;
        //取在之前的片段
        if (mShowTimeSec <= moveDragList[0].startTime) {
            mFxMoveDragEntity = moveDragList[0]
            return mFxMoveDragEntity;
        } else {
            preEnd = moveDragList[0].startTime;
        }
        //取在之后的片段
        if (mShowTimeSec >= moveDragList[moveDragList.size - 1].endTime) {
            mFxMoveDragEntity = moveDragList[moveDragList.size - 1]
            return mFxMoveDragEntity;
        }

        // With segments [1,2) and [3,4) and time 2.5, the first fails because 2.5 ≥ 2, preEnd then
        // becomes 2, and the second matches.
        for (item in moveDragList) {
            if (mShowTimeSec >= preEnd && mShowTimeSec < item.endTime) {
                mFxMoveDragEntity = item;
                return mFxMoveDragEntity
            }
            preEnd = item.endTime
        }
        return mFxMoveDragEntity;
    }

}
