/*
 * Describes one theme package: its header, tail, filter, transition, sticker and
 * picture-in-picture lists and its music, plus the aspect ratios it supports.
 * selectAspectByWindowSize picks an aspect folder from the drawing-surface size, stores it in
 * selectAspect and returns an integer display-mode code. supportMode takes those codes back to
 * aspect strings and checks them against supportAspect. The path getters build
 * "themeFolder/aspect" plus a stored relative path, and they use selectAspect as their default
 * aspect, so the aspect should be selected before calling them with defaults.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.text.TextUtils
import java.io.File
import java.io.Serializable

/**
 * AE型素材的配置文件
 */
data class AEThemeConfig(val version:Int,
                         val themeFolder:String,
                         val themeId:Int,
                         val supportAspect:ArrayList<SupportAspect> = arrayListOf(),
                         var header: EffectConfig? = null,
                         var tail: EffectConfig? = null,
                         var filter : ClipEffectConfig? = null,
                         var transition : ClipEffectConfig? = null,
                         var globalList : ArrayList<StickerEffectConfig>? = null,
                         var globalStickerList : ArrayList<StickerEffectConfig>? = null,
                         var pipList : ArrayList<StickerEffectConfig>? = null,
                         var music: MusicConfig?= null):Serializable{
    val aspectChanged:Boolean = false
    /**
     * Starts at 1-1 and only selectAspectByWindowSize changes it. Every path getter uses it as the
     * default aspect.
     */
    var selectAspect = ASPECT_1_1
        private set
    /**
     * 选择宽高比
     * return 对应的显示模式
     */
    fun selectAspectByWindowSize(glWidth: Int =1080,glHeight:Int=1080):Int{
        val aspect:Int
        // Float division, so 1920x1080 gives about 1.778, which lands in the 16-9 branch with mode
        // 1. A height of 0 with a positive width gives Infinity, which takes the 21-9 branch. A
        // 0x0 size gives NaN, which fails every comparison and falls to the 1-1 default.
        val ratio = glWidth * 1f/glHeight
        var ap = ""
        // Branches are tested top to bottom and the first match wins. Ratios of 3-2, 2-3 and 9-21
        // return mode 0. A ratio below 0.42 is treated as 1-1 with mode 3.
        when{
            ratio >= 2.3-> {
                ap = ASPECT_21_9
                aspect = 6
            }
            ratio < 2.3 && ratio >= 1.77 -> {
                ap = ASPECT_16_9
                aspect = 1
            }
            ratio < 1.77 && ratio >= 1.5 -> {
                ap = ASPECT_3_2
                aspect = 0
            }
            ratio < 1.5 && ratio >= 1.33 ->{
                ap = ASPECT_4_3  //4-3
                aspect = 2
            }
            ratio < 1.33 && ratio >= 1.0 ->{
                ap = ASPECT_1_1
                aspect = 3
            }
            ratio < 1.0 && ratio >= 0.75  ->{
                ap = ASPECT_3_4
                aspect = 4
            }
            ratio < 0.75 && ratio >= 0.66  ->{
                ap = ASPECT_2_3
                aspect = 0
            }
            ratio < 0.66 && ratio >= 0.56  ->{
                ap = ASPECT_9_16
                aspect = 5
            }
            ratio < 0.56 && ratio >= 0.42  ->{
                ap = ASPECT_9_21
                aspect = 0
            }
            else -> {
                ap = ASPECT_1_1
                aspect = 3
            }
        }

        // 判断ap是否在支持列表里 如果在就选择ap，不在就选择supportAspect[0]
        if (selectAspectExist(ap)) {
            selectAspect = ap
        } else {
            // The fallback reads supportAspect[0], so the list must be non-empty here or indexing
            // throws.
            selectAspect = supportAspect[0].aspect
            // The returned code follows the fallback aspect, not the measured ratio. Example:
            // 1000x1500 gives about 0.667, which is 2-3 with mode 0. If 2-3 is unsupported and the
            // first entry is 9-16, the method returns 5. A fallback of 3-2, 2-3 or 9-21 has no
            // case here and returns the ratio's own code.
            when (selectAspect) {
                ASPECT_1_1 -> {
                    return 3
                }
                ASPECT_3_4 -> {
                    return 4
                }
                ASPECT_4_3 -> {
                    return 2
                }
                ASPECT_16_9 -> {
                    return 1
                }
                ASPECT_21_9 -> {
                    return 6
                }
                ASPECT_9_16 -> {
                    return 5
                }
            }
        }
        return aspect
    }

    /**
     * 判断是否支持该显示模式
     */
    fun supportMode(mode :Int):Boolean{
        // Codes 1 to 6 match the codes returned by selectAspectByWindowSize. Code 7 maps to the
        // literal "6-7", which has no constant. Any other code, including 0, returns false at
        // once.
        val modeStr = when(mode){
            1->{//16比9
                ASPECT_16_9
            }
            2->{// 4 比 3
                ASPECT_4_3
            }
            3->{//1:1
                ASPECT_1_1
            }
            4->{//3:4
                ASPECT_3_4
            }
            5->{//9:16
                ASPECT_9_16
            }
            6->{//21:9
                  ASPECT_21_9
            }
            7->{//6-7
                "6-7"
            }
            else->{
                return false
            }
        }
        return selectAspectExist(modeStr)

    }

    /**
     * 可选择的宽高比是否包含aps
     * 默认判断selectAspect是否包含
     */
    fun selectAspectExist(aps:String = selectAspect):Boolean{
        // Compares the string exactly against each entry. An empty supportAspect gives false.
        supportAspect.forEach {
            if (aps == it.aspect) {
                return true
            }
        }
        return false
    }

    /**
     * 获取滤镜的本地路径
     */
     fun getFilterPath(index:Int=0,aspect:String=selectAspect):String?{
        // Returns null when there is no filter or the index is at or past the end of paths. The
        // entry is appended right after the aspect, with no separator added.
        if (index >= (filter?.paths?.size?:0)) {
            return null
        }
        return "$themeFolder/$aspect${filter!!.paths[index]}"
    }

    /**
     *获取转场的本地路径
     */
     fun getTransPath(index:Int = 0,aspect:String=selectAspect,relativePath:String?=null):String?{
        if(relativePath == null){

            if ((transition?.paths?.size?:0) <= 0) {
                return null
            }

            // The index wraps modulo the list size, so index 5 with 3 paths reads paths[2].
            return "$themeFolder/$aspect${transition!!.paths[index%transition!!.paths.size]}"
        }else{
            // When relativePath is given, the transition list is ignored. The result is that
            // folder's config.json only if the path is an existing directory; otherwise it is
            // null.
            return  "$themeFolder/$aspect${relativePath}".let {
                val file = File(it)
                if (file.isDirectory) {
                    "${file}/config.json"
                } else null
            }
        }
    }

    /**
     *获取片头的本地路径
     */
     fun getHeaderPath(aspect:String=selectAspect):String?{
        // Returns null when there is no header.
        return header?.run {
             "$themeFolder/$aspect${this.configPath}"
         }
    }

    /**
     *获取片尾的本地路径
     */
     fun getTailPath(aspect:String=selectAspect):String?{
        return tail?.run {
            "$themeFolder/$aspect${this.configPath}"
        }
    }

    /**
     * 获取目录地址
     */
     fun getAspectFolder(aspect:String=selectAspect):String{
        return "$themeFolder/$aspect"
    }

    /**
     * 获取主轨贴纸的本地路径
     */
     fun getGlobalPath(stickerIndex:Int,aspect:String=selectAspect):String?{
        // Returns null when the list is absent or stickerIndex is greater than or equal to its
        // size. getStickerPath and getPipPath follow the same rule.
        return if ((globalList?.size?:0) <=stickerIndex) {
            null
        } else "$themeFolder/$aspect${globalList!![stickerIndex].configPath}"

    }


    /**
     * 获取全局贴纸的本地路径
     */
     fun getStickerPath(stickerIndex:Int,aspect:String=selectAspect):String?{
        return if ((globalStickerList?.size?:0) <=stickerIndex) {
            null
        } else "$themeFolder/$aspect${globalStickerList!![stickerIndex].configPath}"

    }

    /**
     * 画中画的本地路径
     */
     fun getPipPath(stickerIndex:Int,aspect:String=selectAspect):String?{
        return if ((pipList?.size?:0) <=stickerIndex) {
            null
        } else "$themeFolder/$aspect${pipList!![stickerIndex].configPath}"

    }


    /**
     * 获取背景音乐的地址
     */
     fun getMusicPath():String?{
        // TextUtils.isEmpty is true for a null or empty id, and then path is appended straight to
        // themeFolder with no separator. Otherwise the file is themeFolder/<id>.mp3.
        val filePath = if (TextUtils.isEmpty(music?.id)) {
            themeFolder + music?.path
        }else "$themeFolder${File.separator}${music?.id}.mp3"

        val file = File(filePath)
        // Gives the absolute path only if a regular file exists there; a missing file or a
        // directory yields null.
        return  if (file.isFile){
            file.absolutePath
        }else null
    }


    companion object{
        const val ASPECT_16_9 = "16-9"
        const val ASPECT_4_3 = "4-3"
        const val ASPECT_1_1 = "1-1"
        const val ASPECT_3_4 = "3-4"
        const val ASPECT_9_16 = "9-16"
        const val ASPECT_21_9 = "21-9"
        const val ASPECT_3_2 = "3-2"
        const val ASPECT_2_3 = "2-3"
        const val ASPECT_9_21 = "9-21"

        const val HEADER_TRANS_PATH = "/200"
        const val TAIL_TRANS_PATH = "/299"
    }

}

/**
 * 滤镜配置信息  ,转场特效配置信息
 */
data class ClipEffectConfig(
        val applyMode: String,
        val paths: ArrayList<String> = arrayListOf(),
        val perSecond : Int = 0) : Serializable

/**
 * 支持的宽高比
 */
data class SupportAspect(val aspect:String,
                         val scaleX:Float,
                         val scaleY:Float,
                         val tailTxtScale:Float,//片尾上下空隙占文字比例 默认是0表示不改变
                         val configPath:String?,
                         val focusPath:String?,
                         val effectiveTxtH: Float,//按照视频高计算 有效文本宽  默认是0表示不改变
                         val effectiveTxtV:Float) : Serializable {  //按照视频高计算 有效文本高 默认是0表示不改变
    /**
     * Uses unit scales, zero text ratios and a null focusPath, and stores path as configPath.
     */
    constructor(aspect: String, path: String) : this(aspect, 1f, 1f, 0f, path, null, 0f, 0f)
}


/**
 * 片头 片尾
 */
open class EffectConfig : Serializable {
    var configPath: String? = null
    var containSubtitle: Boolean = false
    /**
     * The reference is fixed, but the list contents can be changed.
     */
    val subtitleUserInput = ArrayList<String>()
}
