/*
 * Central registry of numeric effect IDs for the video editor, split by range: global effects
 * below 1000, global filters 1001–1006, and local transitions from 2001. Lookup functions turn an
 * ID into a filter or transition key string or into a z-order layer, and map transition menu
 * positions to transition IDs. getALLValuesThemeTrans builds a per-clip sequence of transition
 * indices by shuffling whole rounds and filling the remainder at random, with help from getSquence
 * and checkValues. The object also holds shared mutable state (the GL view size and an optional
 * EnMediaController) and helpers that build resource file names.
 */
package com.obsavel.libenjoyvideoeditor.manager

import com.obsavel.libenjoyvideoeditor.EnMediaController

import java.io.File
import java.util.Random

import kotlin.jvm.JvmStatic

/**
 * Kotlin object, so every constant and the mutable fields below are process-wide singletons shared
 * by all callers.
 */
object EnFxManager {

    enum class AutoOperate {
        FX_AUTO, //自动效果
        TR_AUTO  //自动过度
    }

    enum class AutoOperateType {
        SET_ALL_AUTO_VALUES,//设置所有的自动值
        SET_ALL_SELECT_VALUES,//设置所有选中的值
        SET_ONE_SELECT_VALUES, //设置一个选中的值
        SET_ALL_NULL, //全部清空
        SET_ONE_SELECT_NULL //一个清空的值
    }


    /**
     * Fixed name for resource ID 1; getEngine2PathName builds the same shape for any ID but uses
     * File.separator instead of a literal slash.
     */
    const val Engine_2_PATH_NAME = "/1.videofx"

    const val Engine_2_PATH_WEBP_NAME = "/1.webp"

    /**
     * 无效id 0
     */
    const val FX_ID_NONE = 0
    /**
     * Distinct from FX_ID_NONE, but getFilterKey and getTransKey return null for both, and
     * getFxTransIdByPosition returns this value for any position it has no branch for.
     */
    const val FX_ID_INVALID = -1
    const val FX_ID_GLOBAL_EFFECT_EDGE = 1
    const val FX_ID_GLOBAL_EFFECT_GRAY = 2
    const val FX_ID_GLOBAL_EFFECT_WAVE = 3

    const val FX_ID_GLOBAL_EFFECT_TEXT = 4     //文字水印
    const val FX_ID_GLOBAL_EFFECT_STICKER = 5   //表情贴图水印
    const val FX_ID_GLOBAL_EFFECT_GIF_STICKER = 48  //gif贴图水印

    const val FX_ID_GLOBAL_EFFECT_DYNAL_TEXT = 50 //动态歌词文字贴纸


    const val FX_ID_GLOBAL_EFFECT_DRAW_STICKER = 6   //涂鸦/gif动画
    const val FX_ID_GLOBAL_EFFECT_WATERMARK_STICKER = 7 //三级菜单旧式水印
    const val FX_ID_GLOBAL_EFFECT_THEME_STICKER = 8
    const val FX_ID_GLOBAL_EFFECT_VIDEO_STICKER = 53 //giphy视频贴纸

    const val FX_ID_GLOBAL_EFFECT_SUBTITLE_STYLE = 55 //字幕样式
    const val FX_ID_GLOBAL_EFFECT_PROTECTWATERMARK = 56 //校正视频旋转水印


    const val FX_ID_GLOBAL_EFFECT_THEME_U3D = 46 //u3d主题属性特效
    const val FX_ID_GLOBAL_EFFECT_FX_U3D = 47 //u3d字幕属性特效

    const val FX_ID_GLOBAL_EFFECT_MOSAIC = 49

    const val FX_ID_GLOBAL_EFFECT_MARK = 51

    const val FX_ID_GLOBAL_EFFECT_SEPIA = 9
    const val FX_ID_GLOBAL_EFFECT_SKETCH = 10
    const val FX_ID_GLOBAL_EFFECT_GEORGIA = 11
    const val FX_ID_GLOBAL_EFFECT_SAHARA = 12
    const val FX_ID_GLOBAL_EFFECT_POLAROID = 13
    const val FX_ID_GLOBAL_EFFECT_RETRO = 14
    const val FX_ID_GLOBAL_EFFECT_FLASHWHITE = 15
    const val FX_ID_GLOBAL_EFFECT_FLASHBLACK = 16
    const val FX_ID_GLOBAL_EFFECT_MONOCHROME = 17
    const val FX_ID_GLOBAL_EFFECT_VIGNETTE = 19
    /**
     * LOOKUP is 18 and VIGNETTE is 19 even though they are declared in the opposite order; code
     * keys on the value, not on the order of this list.
     */
    const val FX_ID_GLOBAL_EFFECT_LOOKUP = 18
    const val FX_ID_GLOBAL_EFFECT_TONECURVE = 20
    const val FX_ID_GLOBAL_EFFECT_OILPAINTING = 21
    const val FX_ID_GLOBAL_EFFECT_EDGEEMBOSS = 22
    const val FX_ID_GLOBAL_EFFECT_PINKEFFECT = 23
    const val FX_ID_GLOBAL_EFFECT_JAPANSTYLEEFFECT = 24
    const val FX_ID_GLOBAL_EFFECT_OLDPHOTOEFFECT = 25
    const val FX_ID_GLOBAL_EFFECT_STANDARDEMBOSSEFFECT = 26
    const val FX_ID_GLOBAL_EFFECT_BLOCKEFFECT = 27
    const val FX_ID_GLOBAL_EFFECT_HDREFFECT = 28
    const val FX_ID_GLOBAL_EFFECT_OLDTVEFFECT = 29
    const val FX_ID_GLOBAL_EFFECT_NASHVILLEEFFECT = 30
    const val FX_ID_GLOBAL_EFFECT_LORDKEVINEFFECT = 31
    const val FX_ID_GLOBAL_EFFECT_F1977EFFECT = 32
    const val FX_ID_GLOBAL_EFFECT_XPROIIEFFECT = 33
    const val FX_ID_GLOBAL_EFFECT_WALDENEFFECT = 34
    const val FX_ID_GLOBAL_EFFECT_LOMOEFFECT = 35
    const val FX_ID_GLOBAL_EFFECT_VALENCIAEFFECT = 36
    const val FX_ID_GLOBAL_EFFECT_AMAROEFFECT = 37
    const val FX_ID_GLOBAL_EFFECT_HUDSONEFFECT = 38
    const val FX_ID_GLOBAL_EFFECT_RISEEFFECT = 39
    const val FX_ID_GLOBAL_EFFECT_SIERRAEFFECT = 40
    const val FX_ID_GLOBAL_EFFECT_BRANNANEFFECT = 41
    const val FX_ID_GLOBAL_EFFECT_EARLYBIRDEFFECT = 42
    const val FX_ID_GLOBAL_EFFECT_SUTROEFFECT = 43
    const val FX_ID_GLOBAL_EFFECT_TOASTEREFFECT = 44
    const val FX_ID_GLOBAL_EFFECT_HEFEEFFECT = 45
    const val FX_ID_GLOBAL_EFFECT_ADJUST_FILTER = 52

    const val FX_ID_GLOBAL_EFFECT_IMAGE_BK = 54

    const val FX_ID_GLOBAL_EFFECT_GLOBAL_FILTER = 57 //全局滤镜
    const val FX_ID_GLOBAL_EFFECT_MOSAIC_FX = 58 //马赛克特效

    /**
     * Sits above the other global effect IDs but still below FX_ID_GLOBAL_EFFECT_END;
     * getFxOrderFromId has no case for it, so it falls to FX_ZORDER_EFFECT.
     */
    const val FX_ID_GLOBAL_EFFECT_VIDEOENHANCE_FILTER = 90 //视频增强滤镜

    /**
     * Upper bound of the global-effect range; global filter IDs start just after it at 1001 and
     * stay below FX_ID_GLOBAL_FILTER_END.
     */
    const val FX_ID_GLOBAL_EFFECT_END = 1000

    const val MAX_TEXT_OUTLINE_VALUE = 24

    const val FX_ID_GLOBAL_FILTER_GEORGIA = 1001
    const val FX_ID_GLOBAL_FILTER_POLAROID = 1002
    const val FX_ID_GLOBAL_FILTER_RETRO = 1003
    const val FX_ID_GLOBAL_FILTER_SEPIA = 1004
    const val FX_ID_GLOBAL_FILTER_SKETCH = 1005
    const val FX_ID_GLOBAL_FILTER_SAHARA = 1006
    const val FX_ID_GLOBAL_FILTER_END = 2000

    /**
     * Local transition IDs run from 2001 to 2015 but are not declared in numeric order; for
     * example SLIDE_LR is 2006 while FLASHBLACK is 2008.
     */
    const val FX_ID_LOCAL_TRANS_FADE = 2001
    const val FX_ID_LOCAL_TRANS_BILLBOARD = 2002
    const val FX_ID_LOCAL_TRANS_BAIYECHUANG = 2003
    const val FX_ID_LOCAL_TRANS_FLIP = 2004
    const val FX_ID_LOCAL_TRANS_SHANBAI = 2005
    const val FX_ID_LOCAL_TRANS_ZOOM_IN = 2007
    const val FX_ID_LOCAL_TRANS_SHANHEI = 2011
    const val FX_ID_LOCAL_TRANS_DISSOLVE = 2010
    const val FX_ID_LOCAL_TRANS_SLIDE_RL = 2009
    const val FX_ID_LOCAL_TRANS_FLASHBLACK = 2008
    const val FX_ID_LOCAL_TRANS_SLIDE_LR = 2006

    const val FX_ID_LOCAL_TRANS_CLOCK_SHOW = 2014

    const val FX_ID_LOCAL_TRANS_ROUND_SHOW = 2015

    const val FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS = 2012
    const val FX_ID_LOCAL_TRANS_DISSOLVE_BLIND = 2013


    /**
     * 程序过度主题
     */
    const val THEME_TYPE_FILE_FXTHEMEID_FADE = 1
    /**
     * 3D过度主题
     */
    const val THEME_TYPE_3D_FXTHEMEID_NONE = 0


    /**
     * Calls only the parameterless clear methods; the overload that takes a path is not reached
     * from here.
     */
    fun init() {
        clearThemeFromU3dPath()
        clearSubtitleFxFromU3dPath()
    }

    @JvmField
    var glViewWidth = 0
    @JvmField
    var glViewHeight = 0
    const val FX_MODE_NORMAL = 0
    const val FX_MODE_U3D = 1

    /**
     * 全局滤镜类特效的层级
     */
    const val FX_ZORDER_GLOBALEFFECT = 0

    /**
     * Layer values returned by getFxOrderFromId; no effect ID maps to FX_ZORDER_LOGO there, so
     * that layer is reached only when a caller uses the constant directly.
     */
    const val FX_ZORDER_EFFECT = 1 //特效
    const val FX_ZORDER_LOGO = 2 //LOGO
    const val FX_ZORDER_DRAW_STICKER = 3 //涂鸦
    const val FX_ZORDER_STICKER = 4 //表情等
    const val FX_ZORDER_GIF_STICKER = 5  //gif
    const val FX_ZORDER_SUBTITLE_STYLE = 6 //字幕贴纸
    const val FX_ZORDER_TEXT = 7 //文字
    const val FX_ZORDER_FX_U3D = 8 // u3d字幕

    const val FX_ZORDER_THEME_STICKER = 9 //3D表情与滤镜
    const val FX_ZORDER_THEME_U3D = 10 //u3d主题模板

    const val FX_ZORDER_DYNAL_TEXT = 11 //歌词

    const val FX_ZORDER_MARK_STICKER = 12 //摩天轮

    const val FX_ZORDER_WATERMARK_STICKER = 13 //旧式三级菜单水印

    const val FX_ZORDER_MOSAIC = 14 //马赛克

    const val FX_ZORDER_VIDEO_STICKER = 15 //giphy视频贴纸

    const val FX_ZORDER_IMAGEBK = 16 //背景画

    const val FX_ZORDER_PROTECTWATERMARK = 17 //校正视频旋转 水印


    // u3d特效类型
    // 主题
    const val FX_U3D_THEME_TYPE = 0
    // 字幕，
    const val FX_U3D_SUBTITLE_TYPE = 1

    // 字幕特效，u3d特效类型
    const val FX_U3D_FX_TYPE = 2
    // 字幕特效，u3d,2D采用u3d的内部路径 渲染 特效类型
    const val FX_U3D_FX_LOCAL_TYPE = 3

    /**
     * 随机效果
     */
    const val MOVE_RANDOM = 1

    /**
     * 不移动
     */
    const val MOVE_NONE = 0

    /**
     * 不规则随机运动(色彩特效)
     */
    const val MOVE_RANDOM_NOT_SQUARE = 2

    /**
     * 全部从左到右
     */
    const val MOVE_ALLLEFT = 3

    /**
     * 色彩音效
     */
    const val FX_SOUND_TYPE_GLOBAL = 1

    /**
     * 转场音效
     */
    const val FX_SOUND_TYPE_LOCAL = 2

    /**
     * 马赛克音效
     */
    const val FX_SOUND_TYPE_MOSAIC = 4

    /**
     * Shared controller slot that stays null until some caller assigns it; nothing in this object
     * reads it.
     */
    var mediaController: EnMediaController? = null
    /**
     * 根据true type fx ID 获取 filter key
     *
     * @param effectId true type fx ID
     * @return filter key
     */
    fun getFilterKey(effectId: Int): String? {
        // FLASHBLACK and VIGNETTE share the "vignette" key. Global effects without a case here,
        // such as EDGE, GRAY, WAVE, the sticker and text IDs and every FX_ID_GLOBAL_FILTER_ value,
        // return null just like NONE and INVALID.
        return when (effectId) {
            FX_ID_NONE, FX_ID_INVALID -> null
            FX_ID_GLOBAL_EFFECT_SEPIA -> "sepia"
            FX_ID_GLOBAL_EFFECT_SKETCH -> "sketch"
            FX_ID_GLOBAL_EFFECT_GEORGIA -> "georgia"
            FX_ID_GLOBAL_EFFECT_SAHARA -> "sahara"
            FX_ID_GLOBAL_EFFECT_POLAROID -> "polaroid"
            FX_ID_GLOBAL_EFFECT_RETRO -> "retro"
            FX_ID_GLOBAL_EFFECT_FLASHWHITE -> "flashwhite"
            FX_ID_GLOBAL_EFFECT_FLASHBLACK, FX_ID_GLOBAL_EFFECT_VIGNETTE -> "vignette"
            FX_ID_GLOBAL_EFFECT_MONOCHROME -> "monochrome"
            FX_ID_GLOBAL_EFFECT_LOOKUP -> "lookup"
            FX_ID_GLOBAL_EFFECT_TONECURVE -> "tonecurve"
            FX_ID_GLOBAL_EFFECT_OILPAINTING -> "oilpainting"
            FX_ID_GLOBAL_EFFECT_EDGEEMBOSS -> "edge"
            FX_ID_GLOBAL_EFFECT_PINKEFFECT -> "pink"
            FX_ID_GLOBAL_EFFECT_JAPANSTYLEEFFECT -> "japenstyle"
            FX_ID_GLOBAL_EFFECT_OLDPHOTOEFFECT -> "oldphoto"
            FX_ID_GLOBAL_EFFECT_STANDARDEMBOSSEFFECT -> "stdemboss"
            FX_ID_GLOBAL_EFFECT_BLOCKEFFECT -> "block"
            FX_ID_GLOBAL_EFFECT_HDREFFECT -> "hdr"
            FX_ID_GLOBAL_EFFECT_OLDTVEFFECT -> "oldtv"
            FX_ID_GLOBAL_EFFECT_NASHVILLEEFFECT -> "nashville"
            FX_ID_GLOBAL_EFFECT_LORDKEVINEFFECT -> "lordkevin"
            FX_ID_GLOBAL_EFFECT_F1977EFFECT -> "f1977"
            FX_ID_GLOBAL_EFFECT_XPROIIEFFECT -> "xproii"
            FX_ID_GLOBAL_EFFECT_WALDENEFFECT -> "walden"
            FX_ID_GLOBAL_EFFECT_LOMOEFFECT -> "lomo"
            FX_ID_GLOBAL_EFFECT_VALENCIAEFFECT -> "valencia"
            FX_ID_GLOBAL_EFFECT_AMAROEFFECT -> "amaro"
            FX_ID_GLOBAL_EFFECT_HUDSONEFFECT -> "hudson"
            FX_ID_GLOBAL_EFFECT_RISEEFFECT -> "rise"
            FX_ID_GLOBAL_EFFECT_SIERRAEFFECT -> "sierra"
            FX_ID_GLOBAL_EFFECT_BRANNANEFFECT -> "brannan"
            FX_ID_GLOBAL_EFFECT_EARLYBIRDEFFECT -> "earlybird"
            FX_ID_GLOBAL_EFFECT_SUTROEFFECT -> "sutro"
            FX_ID_GLOBAL_EFFECT_TOASTEREFFECT -> "toaster"
            FX_ID_GLOBAL_EFFECT_HEFEEFFECT -> "hefe"
            else -> null
        }
    }

    /**
     * 根据true type trans ID 获取 trans key
     *
     * @param effectId true type trans ID
     * @return trans key
     */
    fun getTransKey(effectId: Int): String? {
        // Only nine transitions have keys; FADE, BILLBOARD, FLIP, SLIDE_LR, FLASHBLACK and
        // DISSOLVE_BLIND fall to else and return null, and it is BAIYECHUANG, not DISSOLVE_BLIND,
        // that yields "dissolveblind".
        return when (effectId) {
            FX_ID_NONE, FX_ID_INVALID -> null
            FX_ID_LOCAL_TRANS_DISSOLVE -> "dissolve"
            FX_ID_LOCAL_TRANS_SHANHEI -> "flashblack"
            FX_ID_LOCAL_TRANS_SHANBAI -> "flashwhite"
            FX_ID_LOCAL_TRANS_BAIYECHUANG -> "dissolveblind"
            FX_ID_LOCAL_TRANS_ZOOM_IN -> "zoomin"
            FX_ID_LOCAL_TRANS_SLIDE_RL -> "sliderl"
            FX_ID_LOCAL_TRANS_CLOCK_SHOW -> "clockshow"
            FX_ID_LOCAL_TRANS_ROUND_SHOW -> "dissolveround"
            FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS -> "dissolvemosaic"
            else -> null
        }
    }


    @JvmStatic
    fun getFxOrderFromId(effectId:Int):Int {
        return when (effectId) {
            FX_ID_GLOBAL_EFFECT_DYNAL_TEXT->FX_ZORDER_DYNAL_TEXT
            FX_ID_GLOBAL_EFFECT_DRAW_STICKER->FX_ZORDER_DRAW_STICKER
            FX_ID_GLOBAL_EFFECT_MARK->FX_ZORDER_MARK_STICKER
            FX_ID_GLOBAL_EFFECT_MOSAIC->FX_ZORDER_MOSAIC
            FX_ID_GLOBAL_EFFECT_WATERMARK_STICKER->FX_ZORDER_WATERMARK_STICKER
            FX_ID_GLOBAL_EFFECT_TEXT->FX_ZORDER_TEXT
            FX_ID_GLOBAL_EFFECT_STICKER->FX_ZORDER_STICKER
            FX_ID_GLOBAL_EFFECT_VIDEO_STICKER->FX_ZORDER_VIDEO_STICKER
            FX_ID_GLOBAL_EFFECT_THEME_STICKER->FX_ZORDER_THEME_STICKER
            FX_ID_GLOBAL_EFFECT_THEME_U3D->FX_ZORDER_THEME_U3D
            FX_ID_GLOBAL_EFFECT_FX_U3D->FX_ZORDER_FX_U3D
            FX_ID_GLOBAL_EFFECT_SUBTITLE_STYLE->FX_ZORDER_SUBTITLE_STYLE

            FX_ID_GLOBAL_EFFECT_IMAGE_BK->FX_ZORDER_IMAGEBK
            FX_ID_GLOBAL_EFFECT_PROTECTWATERMARK->FX_ZORDER_PROTECTWATERMARK
            FX_ID_GLOBAL_EFFECT_FLASHWHITE,
            FX_ID_GLOBAL_EFFECT_FLASHBLACK,
            FX_ID_LOCAL_TRANS_FADE,
            FX_ID_LOCAL_TRANS_SLIDE_RL,
            FX_ID_LOCAL_TRANS_DISSOLVE,
            FX_ID_LOCAL_TRANS_CLOCK_SHOW,
            FX_ID_LOCAL_TRANS_ROUND_SHOW,
            FX_ID_LOCAL_TRANS_DISSOLVE_BLIND,
            FX_ID_LOCAL_TRANS_BILLBOARD,
            FX_ID_LOCAL_TRANS_SHANBAI,
            FX_ID_LOCAL_TRANS_FLASHBLACK,
            FX_ID_LOCAL_TRANS_BAIYECHUANG,
            FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS,
            FX_ID_LOCAL_TRANS_FLIP,
            FX_ID_LOCAL_TRANS_SLIDE_LR
            ->FX_ZORDER_EFFECT
            FX_ID_GLOBAL_EFFECT_EDGE,
            FX_ID_GLOBAL_EFFECT_GRAY,
            FX_ID_GLOBAL_EFFECT_WAVE,
            FX_ID_GLOBAL_EFFECT_SEPIA,
            FX_ID_GLOBAL_EFFECT_SKETCH,
            FX_ID_GLOBAL_EFFECT_GEORGIA,
            FX_ID_GLOBAL_EFFECT_SAHARA,
            FX_ID_GLOBAL_EFFECT_POLAROID,
            FX_ID_GLOBAL_EFFECT_RETRO,
            FX_ID_GLOBAL_EFFECT_MONOCHROME,
            FX_ID_GLOBAL_EFFECT_LOOKUP,
            FX_ID_GLOBAL_EFFECT_VIGNETTE,
            FX_ID_GLOBAL_EFFECT_TONECURVE,
            FX_ID_GLOBAL_EFFECT_OILPAINTING,
            FX_ID_GLOBAL_EFFECT_EDGEEMBOSS,
            FX_ID_GLOBAL_EFFECT_PINKEFFECT,
            FX_ID_GLOBAL_FILTER_POLAROID,
            FX_ID_GLOBAL_FILTER_RETRO,
            FX_ID_GLOBAL_FILTER_SEPIA,
            FX_ID_GLOBAL_FILTER_SKETCH,
            FX_ID_GLOBAL_FILTER_GEORGIA,
            FX_ID_GLOBAL_FILTER_SAHARA,
            FX_ID_GLOBAL_EFFECT_ADJUST_FILTER
            ->FX_ZORDER_GLOBALEFFECT
            FX_ID_GLOBAL_EFFECT_GIF_STICKER-> FX_ZORDER_GIF_STICKER
            else -> FX_ZORDER_EFFECT
        }
    }

    @JvmStatic
    fun clearThemeFromU3dPath() {

    }

    fun clearSubtitleFxFromU3dPath(effectPath: String?) {

    }

    fun clearSubtitleFxFromU3dPath() {

    }

    /**
     * 根据位置获取转场fxid
     */
    fun getFxTransIdByPosition(position: Int): Int {
        // Starts as FX_ID_INVALID, so any position without a branch returns INVALID: 0, negatives,
        // 2 through 11, 13 and 14. Example: position 18 gives 2009 (SLIDE_RL).
        var fxId = FX_ID_INVALID
        when (position) {
            12 -> fxId = FX_ID_LOCAL_TRANS_BAIYECHUANG
            15 -> fxId = FX_ID_LOCAL_TRANS_CLOCK_SHOW
            20 -> fxId = FX_ID_LOCAL_TRANS_SHANBAI
            21 -> fxId = FX_ID_LOCAL_TRANS_SHANHEI
            1 -> fxId = FX_ID_LOCAL_TRANS_DISSOLVE
            18 -> fxId = FX_ID_LOCAL_TRANS_SLIDE_RL
            16 -> fxId = FX_ID_LOCAL_TRANS_ROUND_SHOW
            19 -> fxId = FX_ID_LOCAL_TRANS_ZOOM_IN
            17 -> fxId = FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS
            0 -> fxId = FX_ID_INVALID
        }
        return fxId
    }

    /**
     * 为每个片段生成转场序号，整组部分打乱顺序，余下部分随机取值
     */
    fun getALLValuesThemeTrans(clipCount: Int, trCount: Int): IntArray {
        // With no transition types there is nothing to cycle through, so a one-element array [1]
        // is returned whatever clipCount is.
        if (trCount == 0) {
            return intArrayOf(1)
        }
        // One slot per clip: the first nCount*trCount slots hold full rounds of 1..trCount, and
        // the last nMod slots get random values.
        var allValues = IntArray(clipCount)
        // This sentinel keeps both zoomin branches below inactive for any trCount under 999.
        val zoomInPostion = 999//不再随机加zoomin
        // Example: clipCount 7 with trCount 3 gives nCount 2 full rounds and nMod 1 leftover slot.
        // If clipCount is smaller than trCount, nCount is 0 and the random part fills every slot.
        val nCount = clipCount / trCount
        val nMod = clipCount % trCount
        if (nCount > 0) {
            var i = 0
            while (i < nCount) {
                var j = 0
                while (j < trCount) {
                    if (j + 1 >= zoomInPostion) {
                        allValues[i * trCount + j] = j + 2
                    } else {
                        // Fills round i with 1..trCount, so with trCount 3 the first six slots
                        // become 1,2,3,1,2,3 before shuffling.
                        allValues[i * trCount + j] = j + 1
                    }
                    j++
                }
                i++
            }
        }
        // Shuffles only the full-round prefix, so each value still appears exactly nCount times
        // there; the tail is untouched and still holds zeros.
        allValues = getSquence(allValues, nCount * trCount)
        if (nMod == 0) {
            return allValues
        }
        var lastValues = IntArray(nMod)
        var i = 0
        val r = Random()
        while (true) {
            // nextInt(trCount) gives 0..trCount-1 and 0 is skipped, so tail values lie in
            // 1..trCount-1 and trCount itself is never drawn for the tail.
            var x = r.nextInt(trCount)
            if (x >= zoomInPostion) x++
            if (x == 0) continue
            // checkValues(1, ...) compares only against lastValues[0]. That slot is 0 before the
            // first pick, so the first nonzero x is always taken, and each later pick only has to
            // differ from the first. Example: trCount 3, nMod 2, first pick 2, so only 1 is
            // accepted next.
            if (checkValues(1, x, lastValues)) {
                lastValues[i] = x
                i++
            }
            // The exit check comes after the append, so exactly nMod values are collected.
            if (i == nMod) break
        }
        if (nMod > 0) {
            i = 0
            while (i < nMod) {
                // Copies the tail right after the shuffled rounds; in the 7/3 example slot 6
                // receives the single random value, either 1 or 2.
                allValues[nCount * trCount + i] = lastValues[i]
                i++
            }
        }
        var i1 = 0
        while (i1 < allValues.size) {
            val allV = allValues[i1]
            ++i1
        }
        return allValues
    }

    /**
     * 随机打乱前size个元素
     * @param allValues
     * @param size
     * @return
     */
    private fun getSquence(allValues: IntArray, size: Int): IntArray {
        // Visits each index below size once and swaps it with a random index in the same prefix.
        // The array is changed in place and the same reference is returned; size 0 does nothing,
        // and entries at or beyond size are never moved.
        val r = Random()
        var i = 0
        while (i < size) {
            val x = r.nextInt(size)
            val temp = allValues[i]
            allValues[i] = allValues[x]
            allValues[x] = temp //一次交换即可实现
            ++i
        }
        return allValues
    }

    /**
     * Returns false for a null or empty array and true when maxreplication is 0. Otherwise it
     * returns true only when the element at index maxreplication-1 differs from paramValue; a
     * maxreplication larger than the array size makes that indexing throw.
     */
    private fun checkValues(maxreplication: Int, paramValue: Int, currentValues: IntArray?): Boolean {
        var result = false
        if (currentValues == null || currentValues.size == 0) {
            return false
        }
        if (maxreplication == 0) {
            return true
        }
        if (currentValues[maxreplication - 1] != paramValue) {
            result = true
        }
        return result

    }

    /**
     * 获取某一种资源的压缩包名称
     *
     * @param materialType 资源ID
     */
    fun getEngine2PathName(materialType: Int): String {
        // Example: materialType 12 yields "/12.videofx" where the separator is a slash; no
        // directory is prepended, so callers append the result to a base path.
        return File.separator + materialType + ".videofx"
    }
    /**
     * 获取某一种资源的压缩包名称(webp格式图片)
     *
     * @param materialType 资源ID
     */
    fun getEngine2PathWebpName(materialType: Int): String {
        // Same shape as getEngine2PathName with a .webp extension; for example, 12 gives
        // "/12.webp".
        return File.separator + materialType + ".webp"
    }

}
