/*
 * Holds the saved editing state of one 3D effect clip, extending BaseEntity, with timing,
 * placement, scale, rotation, sounds and movement track kept as public mutable fields. Passing the
 * resource path through setU3dFxPath also recomputes engineType from the file on disk, so the path
 * should be set through that method, not the raw field, whenever engineType matters. canEditor
 * decides from fxType alone whether the clip can be edited.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import android.text.TextUtils
import hl.productor.fxlib.EngineType
import hl.productor.fxlib.Utility
import java.io.File

/**
 *
 * 3D 主要特效为编辑过程保存数据
 */
data class FxU3DEntity(
    var uuid: Int = 1,
    @JvmField internal var index: Int = -1,
    @JvmField var id: Int = 0,                 //id
    @JvmField internal var sort: Int = 0, //排序
    @JvmField var fxId: Int = 0, //id
    @JvmField internal var name: String = "",    //名称
    @JvmField var u3dFxPath: String? = null,
    @JvmField var startTime: Float = 0.0f,        //显示的起始时间
    @JvmField var endTime: Float = 0.0f,          //显示的结束时间
    @JvmField internal var duration: Int = 0,    //持续时间
    @JvmField var u3dFxSoundArr: ArrayList<FxU3DSoundEntity> = ArrayList(),  //声音
    @JvmField var fxType: Int = 1, //类型： 1、3d资源包 2、 3D贴纸 3、3d粒子特效 4、3d镜头特效

    @JvmField internal var fxEditorTime: Float = 0.0f,               //显示的编辑时长，秒
    @JvmField internal var fxWidth: Float = 0f,               //显示的编辑窗口的宽
    @JvmField internal var fxHeight: Float = 0f,            //显示的编辑窗口高
    @JvmField var fxIsFadeShow: Int = 0, //是否渐入渐出
    @JvmField var fxScale: Float = 0f,          //缩放倍数
    @JvmField internal var fxInitScale: Float = 0f,  //初始缩放大小
    @JvmField internal var fxInitGravity: Int = 0, // 初识重力
    @JvmField internal var fxInitIsGravity: Int = 0, // 初始是否添加重力
    @JvmField var offset_x: Float = 0f,           //移动距离，考虑到变换了视频背景后相应的x,y也需要变换，
        //所以以宽高为基准，适当转换为等同于Y的值，再配合Y值转换为openglview
    @JvmField var offset_y: Float = 0f,              //移动距离
    @JvmField internal var rotate: Float = 0f,           //渐入渐出时候编辑界面的转动角度
    @JvmField var rotate_rest: Float = 0f,      //渐入渐出生效时候角度是否有恢复
    @JvmField var rotate_init: Float = 0f,      //第一个点时候的角度
    @JvmField var fx_width: Int = 0,         //图片的宽
    @JvmField var fx_height: Int = 0,            //图片的高
    @JvmField var matrix_value: FloatArray = FloatArray(9), //对应imagematrix数值
    @JvmField var cellWidth: Float = 0f,  //该特效对应的播放器等比区域，保存宽，在预览界面绘制选择框
    @JvmField var cellHeight: Float = 0f, //该特效对应的播放器等比区域，保存高，在预览界面绘制选择框
    @JvmField var fxModifyViewWidth: Float = 1080f,
    @JvmField internal var fxModifyViewHeight: Float = 1080f,
    @JvmField internal var moveDragList: List<FxMoveDragEntity> = ArrayList(), //该u3d的移动轨迹
    @JvmField var normalizedOffsetX: Float = 0.5f, //归一化的offsetX
    @JvmField var normalizedOffsetY: Float = 0.5f, //归一化的offsetY
    /*
     * 使用的引擎类型，默认为0，代表没有设置
     * 1代表是新版本引擎
     * 2代表是旧版本引擎
     */
    @JvmField var engineType: Int = 0,
    /*
     * 归一化基准宽关联的y是关联旧版本引擎时候的宽度
     */
    @JvmField var normalizedWidth: Float = 0.5f, //归一化的宽度
    @JvmField var normalizedHeightAssociate: Float = 0.5f, //归一化的基准宽关联的y是关联旧版本引擎时候的高度
    @JvmField var normalizedHeight: Float = 0.5f,//归一化的高度

    ) : BaseEntity() {

    // Stores the path first and then derives engineType from it, so engineType follows the last
    // path passed here; writing u3dFxPath directly leaves engineType as it was.
    fun setU3dFxPath(u3dFxPath: String?) {
        this.u3dFxPath = u3dFxPath
        /**
         * 根据路径判断使用的引擎类型
         */
        val useEngineType = when {
            // TextUtils.isEmpty is true for null or empty text, so the !! is reached only with a
            // non-empty path; a path whose file does not exist also gives 0, even if an earlier
            // call had set 1 or 2.
            TextUtils.isEmpty(u3dFxPath) || !File(u3dFxPath!!).exists() -> {
                0
            }
            else -> {
                // Reads this.u3dFxPath, which holds the new path only because it was assigned at
                // the top of the method.
                val engineTypeValue = Utility.getEngineType(this.u3dFxPath, 3)
                // Any result other than ENGINE_TYPE_1 falls to 2, so every other value from
                // getEngineType is treated as the old engine.
                when (engineTypeValue == EngineType.ENGINE_TYPE_1) {
                    true -> {
                        1
                    }
                    else -> {
                        2
                    }
                }
            }
        }
        engineType = useEngineType
    }

    /*
        *  是否可以编辑
        */
    fun canEditor(): Boolean {
        // fxType 2 or 4 gives true; 1, 3 or any other value gives false, so a 3D resource pack (1)
        // is not editable.
        val canEditor = when {
            fxType == 2 -> {
                true
            }
            fxType == 4 -> {
                true
            }
            else -> false
        }
        return canEditor
    }

}
