/*
 * Works out the size of the preview drawing surface for a MediaDatabase project and prepares the
 * per-clip data that this sizing needs. calculateGlViewSizeDynamic calls getClipTypeInfo when no
 * fixed ratio is chosen, to learn whether the clips are landscape, portrait, mixed or square and
 * to get their orientation-normalized sizes. It then picks a width and height capped at
 * screenWidth. Picture-in-picture, or a theme whose supported ratios are checked through
 * getIsThemeSupportSize, may then override that size. Both functions write back into state they
 * read: videoMode and videoModeSelect, the global FxConfig.current_gause_background_enable flag,
 * and, in slideshow mode, each clip's crop offsets, adjusted size and lastMatrixValue.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Matrix

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.bean.MediaClipBean
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import com.obsavel.libgeneral.log.EnToolLog

import hl.productor.fxlib.FxConfig
import hl.productor.fxlib.MediaType

import kotlin.math.max
import kotlin.math.min

/**
 * Log tag for the timing message written just before calculateGlViewSizeDynamic returns.
 */
private const val TAG = "RenderViewManager"

/**
 * 计算界面长宽比尺寸（应根据素材类型合理设置）
 */
fun MediaDatabase.calculateGlViewSizeDynamic(
        glViewWidth: Int,
        glViewHeight: Int,
        screenWidth: Int
): IntArray {
    // Start time; the elapsed milliseconds are logged at the end.
    val startTime = System.currentTimeMillis()
    val clipArray = clipList
    // With no clips nothing is measured: clip type 0 is returned with the caller's width and
    // height unchanged, and videoMode, videoModeSelect and the background flag are left as they
    // were.
    if (clipArray.size == 0) {
        return intArrayOf(0, glViewWidth, glViewHeight)
    }

    // The parameters are shadowed by mutable copies so each branch below can reassign them; after
    // this the caller's values survive only in originVW/originVH in the fixed-ratio branch.
    var glViewWidth = glViewWidth
    var glViewHeight = glViewHeight
    // Resolves an unset selection (-1) before anything reads it: it becomes 3 when videoMode is
    // already 1, and 0 otherwise. The result is stored in the database, so later calls skip this
    // step. A value of 0 or below takes the automatic branch; positive values take the fixed-ratio
    // branch further down.
    if (videoModeSelect == -1) {
        if (videoMode == -1) {
            videoModeSelect = 0
        } else {
            if (videoMode == 1) {
                videoModeSelect = 3
            } else {
                videoModeSelect = 0
            }
        }
    }

    // Snapshot of the selection taken before the picture-in-picture and theme steps may overwrite
    // videoModeSelect. Those steps compare against this snapshot, so each "!= n" check before an
    // assignment uses the value at entry, not an updated one.
    val mVideoModeSelect = videoModeSelect
    var mVideoMode = videoMode
    // Stays 0 unless the automatic branch runs, so a fixed-ratio selection always returns clip
    // type 0 in the first slot of the result.
    var clipType = 0
    if ((mVideoModeSelect <= 0)) {
        // Element 0 is the clip type (0 mixed, 1 all landscape, 2 all portrait, 3 square without
        // landscape or slideshow editing) and element 1 is the normalized size list built by
        // getClipTypeInfo; the casts rely on that array layout.
        val clipTypeArray = getClipTypeInfo()
        clipType = clipTypeArray[0] as Int
        val clipSizeList = clipTypeArray[1] as ArrayList<MediaClipBean>

        // A mode is derived from the clip type only when none has been decided yet: mixed and
        // landscape give 0, portrait gives 2, square gives 1. A mode set earlier is kept as it is.
        if (mVideoMode == -1) {
            when (clipType) {
                0 -> {
                    //横竖兼顾
                    mVideoMode = 0
                }

                1 -> {
                    //横屏
                    mVideoMode = 0
                }

                2 -> {
                    //竖屏
                    mVideoMode = 2
                }

                3 -> {
                    //横竖屏都有并且有1:1
                    mVideoMode = 1
                }
            }
        }

        // Stores the derived mode, so the next call finds videoMode no longer -1 and reuses it
        // instead of reclassifying.
        this.videoMode = mVideoMode
        println("videoMode:$videoMode")
        // The when has only an else branch, so the sizing below runs for every clip count.
        when (clipArray.size) {
            else -> {
                when (mVideoMode) {
                    // Mode 0 fills the screen width. If every measured clip is portrait, a plain
                    // 16:9 surface is used and the background flag is left untouched. Otherwise
                    // the height follows the landscape entry with the widest ratio, and the
                    // blurred-background flag is turned on.
                    0 -> {
                        if (clipType == 2) {
                            glViewWidth = screenWidth
                            glViewHeight = screenWidth * 9 / 16
                        } else {
                            FxConfig.current_gause_background_enable = true
                            glViewWidth = screenWidth
                            val size = clipSizeList.size
                            if (size > 0) {
                                // Finds the index of the widest landscape entry, skipping entries
                                // with zero width and portrait entries. If no landscape entry
                                // exists, maxWIndex stays 0 and the first entry is used whatever
                                // its orientation, which can give a height above the width that is
                                // capped later.
                                var maxBi = 0f
                                var maxWIndex = 0
                                for (index in 0 until size) {
                                    val clipSize = clipSizeList[index]
                                    if (clipSize.width == 0) {
                                        continue
                                    }
                                    if (clipSize.orientationType == 0) {
                                        val tempBi =
                                            (1.0f * clipSize.width / clipSize.height)
                                        if (tempBi > maxBi) {
                                            maxBi = tempBi
                                            maxWIndex = index
                                        }
                                    }
                                }
                                val clipSize = clipSizeList[maxWIndex]
                                if (clipSize.width != 0) {
                                    // Integer arithmetic truncates; e.g. screenWidth 1080 and a
                                    // 2350x1000 clip give 1080*1000/2350 = 459.
                                    glViewHeight = (glViewWidth * clipSize.height / clipSize.width)
                                }
                                // Surfaces flatter than 16:9 are raised to 16:9: in the example
                                // 459/1080 ≈ 0.425 < 0.5625, so the height becomes 1080*9/16 =
                                // 607. An empty size list (all clips appended or null) skips all
                                // of this and keeps the caller's height.
                                if (glViewHeight.toFloat() / glViewWidth < (9f / 16)) {
                                    glViewHeight = screenWidth * 9 / 16
                                }
                            }
                        }
                    }

                    // Mode 1 is a square of screenWidth on each side, with the blurred background
                    // turned off.
                    1 -> {
                        glViewWidth = screenWidth
                        glViewHeight = glViewWidth
                        FxConfig.current_gause_background_enable = false
                    }

                    // Mode 2 fixes the height at screenWidth and derives the width from the widest
                    // entry of any orientation. E.g. with only a 1080x1920 portrait clip and
                    // screenWidth 1080 the width is 1080*1080/1920 = 607. A 1920x1080 landscape
                    // entry would instead give 1920, later capped to 1080.
                    2 -> {
                        glViewHeight = screenWidth
                        FxConfig.current_gause_background_enable = true
                        val size = clipSizeList.size
                        if (size > 0) {
                            var maxBi = 0f
                            var maxWIndex = 0
                            for (index in 0 until size) {
                                val clipSize = clipSizeList[index]
                                if (clipSize.height == 0) {
                                    continue
                                }
                                val tempBi = (1.0f * clipSize.width / clipSize.height)
                                if (tempBi > maxBi) {
                                    maxBi = tempBi
                                    maxWIndex = index
                                }
                            }
                            val clipSize = clipSizeList[maxWIndex]
                            if (clipSize.width != 0 && clipSize.height != 0) {
                                glViewWidth = (glViewHeight * clipSize.width / clipSize.height)
                            }
                        }
                    }
                }
            }
        }
    } else {
        // Caller's size, restored for selections outside 1..7.
        val originVW = glViewWidth
        val originVH = glViewHeight

        // Fixed ratios from the selection. Selections 1, 2, 3 and 6 fill the width (16:9, 4:3,
        // 1:1, 21:9); 4, 5 and 7 fix the height at screenWidth (3:4, 9:16, 6:7). toInt truncates,
        // so for screenWidth 1080, selection 6 gives a height of 462 and selection 7 a width of
        // 925.
        when (mVideoModeSelect) {
            1 -> {
                glViewWidth = screenWidth
                glViewHeight = (glViewWidth * 9.0f / 16).toInt()
            }

            2 -> {
                glViewWidth = screenWidth
                glViewHeight = (glViewWidth * 3.0f / 4).toInt()
            }

            3 -> {
                glViewWidth = screenWidth
                glViewHeight = (glViewWidth * 1.0f / 1).toInt()
            }

            4 -> {
                glViewHeight = screenWidth
                glViewWidth = (glViewHeight * 3.0f / 4).toInt()
            }

            5 -> {
                glViewHeight = screenWidth
                glViewWidth = (glViewHeight * 9.0f / 16).toInt()
            }

            6 -> {
                glViewWidth = screenWidth
                glViewHeight = (glViewWidth * 9.0f / 21).toInt()
            }

            7 -> {
                glViewHeight = screenWidth
                glViewWidth = (glViewHeight * 6.0f / 7).toInt()
            }

            else -> {
                glViewWidth = originVW
                glViewHeight = originVH
            }
        }
    }


    // Neither side may exceed screenWidth. The height is capped by the screen width too, so the
    // surface always fits in a square of screenWidth.
    if (glViewWidth > screenWidth) {
        glViewWidth = screenWidth
    }

    if (glViewHeight > screenWidth) {
        glViewHeight = screenWidth
    }

    // Picture-in-picture forces a square surface, but only while no positive selection exists. It
    // writes 3 into videoModeSelect, so later calls take the fixed-ratio path directly. An
    // existing positive selection keeps the size computed above.
    if (isOpenPIP) {
        //打开了画中画，画布比例为1:1
        if ((this.videoModeSelect) <= 0) {
            this.videoModeSelect = 3
            glViewWidth = screenWidth
            glViewHeight = (1.0f * glViewWidth / 1).toInt()
        }
    } else {
        //应用了主题时按主题支持的比例调整
        if (fxThemeU3DEntity?.fxThemeId?: 0 > 1) {
            // 检测当前视频加载时的方向模式
            val bi = (1.0f * glViewWidth / glViewHeight)
            // Runs only when the theme id is above 1 (a missing theme counts as 0). The current
            // ratio bi falls into one of seven buckets: below 9/14, below 0.8, below 0.9, up to
            // 10/9, up to 14/9, up to 2, and above 2. Each bucket first tries its own selection
            // (5, 4, 7, 3, 2, 1, 6 respectively). If the theme rejects it, a fixed fallback list
            // of other selections is walked, and if none is supported the size is left unchanged.
            // A zero height makes bi infinite or NaN, and both end in the last bucket.
            if (bi < (9f / 14)) {
                // Portrait narrower than 9/14, e.g. 607x1080 with bi ≈ 0.562. When 9:16 is not
                // supported, the fallbacks are 4, 7, 3, 2, 1 and 6 in that order.
                if (!getIsThemeSupportSize(5)) {
                    if (getIsThemeSupportSize(4)) {
                        glViewHeight = screenWidth
                        glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                        // videoModeSelect is written only when it differs from the entry snapshot,
                        // and each write stores the theme's chosen ratio for later calls.
                        if (mVideoModeSelect != 4) {
                            videoModeSelect = 4
                        }
                    } else {
                        if (getIsThemeSupportSize(7)) {
                            glViewHeight = screenWidth
                            glViewWidth = (glViewHeight * 6.0f / 7).toInt()
                            if (mVideoModeSelect != 7) {
                                videoModeSelect = 7
                            }
                        } else {
                            if (getIsThemeSupportSize(3)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                                if (mVideoModeSelect != 3) {
                                    videoModeSelect = 3
                                }
                            } else {
                                if (getIsThemeSupportSize(2)) {
                                    glViewWidth = screenWidth
                                    glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                                    if (mVideoModeSelect != 2) {
                                        videoModeSelect = 2
                                    }
                                } else {
                                    if (getIsThemeSupportSize(1)) {
                                        glViewWidth = screenWidth
                                        glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                                        if (mVideoModeSelect != 1) {
                                            videoModeSelect = 1
                                        }
                                    } else {
                                        if (getIsThemeSupportSize(6)) {
                                            glViewWidth = screenWidth
                                            glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                                            if (mVideoModeSelect != 6) {
                                                videoModeSelect = 6
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 9:16 is supported: the height is screenWidth and the width is 1080*9/16 =
                    // 607 for screenWidth 1080.
                    glViewHeight = screenWidth
                    glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                    if (mVideoModeSelect != 5) {
                        videoModeSelect = 5
                    }
                }
            } else if (bi < 0.8f) {
                // bi in [9/14, 0.8): prefers 3:4, otherwise tries 7, 3, 2, 1, 6 and finally 5.
                if (!getIsThemeSupportSize(4)) {
                    if (getIsThemeSupportSize(7)) {
                        glViewHeight = screenWidth
                        glViewWidth = (glViewHeight * 6.0f / 7).toInt()
                        if (mVideoModeSelect != 7) {
                            videoModeSelect = 7
                        }
                    } else {
                        if (getIsThemeSupportSize(3)) {
                            glViewWidth = screenWidth
                            glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                            if (mVideoModeSelect != 3) {
                                videoModeSelect = 3
                            }
                        } else {
                            if (getIsThemeSupportSize(2)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                                if (mVideoModeSelect != 2) {
                                    videoModeSelect = 2
                                }
                            } else {
                                if (getIsThemeSupportSize(1)) {
                                    glViewWidth = screenWidth
                                    glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                                    if (mVideoModeSelect != 1) {
                                        videoModeSelect = 1
                                    }
                                } else {
                                    if (getIsThemeSupportSize(6)) {
                                        glViewWidth = screenWidth
                                        glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                                        if (mVideoModeSelect != 6) {
                                            videoModeSelect = 6
                                        }
                                    } else {
                                        if (getIsThemeSupportSize(5)) {
                                            glViewHeight = screenWidth
                                            glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                                            if (mVideoModeSelect != 5) {
                                                videoModeSelect = 5
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For screenWidth 1080 this gives 810 wide by 1080 high.
                    glViewHeight = screenWidth
                    glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                    if (mVideoModeSelect != 4) {
                        videoModeSelect = 4
                    }
                }
            } else if (bi < 0.9f) {
                // bi in [0.8, 0.9): prefers 6:7, then 3, 2, 1, 6, 5; selection 4 is not in this
                // fallback list.
                if (!getIsThemeSupportSize(7)) {
                    if (getIsThemeSupportSize(3)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                        if (mVideoModeSelect != 3) {
                            videoModeSelect = 3
                        }
                    } else {
                        if (getIsThemeSupportSize(2)) {
                            glViewWidth = screenWidth
                            glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                            if (mVideoModeSelect != 2) {
                                videoModeSelect = 2
                            }
                        } else {
                            if (getIsThemeSupportSize(1)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                                if (mVideoModeSelect != 1) {
                                    videoModeSelect = 1
                                }
                            } else {
                                if (getIsThemeSupportSize(6)) {
                                    glViewWidth = screenWidth
                                    glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                                    if (mVideoModeSelect != 6) {
                                        videoModeSelect = 6
                                    }
                                } else {
                                    if (getIsThemeSupportSize(5)) {
                                        glViewHeight = screenWidth
                                        glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                                        if (mVideoModeSelect != 5) {
                                            videoModeSelect = 5
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    glViewHeight = screenWidth
                    glViewWidth = (glViewHeight * 6.0f / 7).toInt()
                    if (mVideoModeSelect != 7) {
                        videoModeSelect = 7
                    }
                }
            } else if (bi <= (10.0f / 9)) {
                // bi in [0.9, 10/9]: prefers square, then 2, 1, 6, 4, 5; selection 7 is not tried
                // here.
                if (!getIsThemeSupportSize(3)) {
                    if (getIsThemeSupportSize(2)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                        if (mVideoModeSelect != 2) {
                            videoModeSelect = 2
                        }
                    } else {
                        if (getIsThemeSupportSize(1)) {
                            glViewWidth = screenWidth
                            glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                            if (mVideoModeSelect != 1) {
                                videoModeSelect = 1
                            }
                        } else {
                            if (getIsThemeSupportSize(6)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                                if (mVideoModeSelect != 6) {
                                    videoModeSelect = 6
                                }
                            } else {
                                if (getIsThemeSupportSize(4)) {
                                    glViewHeight = screenWidth
                                    glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                                    if (mVideoModeSelect != 4) {
                                        videoModeSelect = 4
                                    }
                                } else {
                                    if (getIsThemeSupportSize(5)) {
                                        glViewHeight = screenWidth
                                        glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                                        if (mVideoModeSelect != 5) {
                                            videoModeSelect = 5
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    glViewWidth = screenWidth
                    glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                    if (mVideoModeSelect != 3) {
                        videoModeSelect = 3
                    }
                }
            } else if (bi <= (14.0f / 9)) {
                // bi in (10/9, 14/9]: prefers 4:3, e.g. 1080x810 with bi 1.333, then 1, 6, 3, 4,
                // 5.
                if (!getIsThemeSupportSize(2)) {
                    if (getIsThemeSupportSize(1)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                        if (mVideoModeSelect != 1) {
                            videoModeSelect = 1
                        }
                    } else {
                        if (getIsThemeSupportSize(6)) {
                            glViewWidth = screenWidth
                            glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                            if (mVideoModeSelect != 6) {
                                videoModeSelect = 6
                            }
                        } else {
                            if (getIsThemeSupportSize(3)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                                if (mVideoModeSelect != 3) {
                                    videoModeSelect = 3
                                }
                            } else {
                                if (getIsThemeSupportSize(4)) {
                                    glViewHeight = screenWidth
                                    glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                                    if (mVideoModeSelect != 4) {
                                        videoModeSelect = 4
                                    }
                                } else {
                                    if (getIsThemeSupportSize(5)) {
                                        glViewHeight = screenWidth
                                        glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                                        if (mVideoModeSelect != 5) {
                                            videoModeSelect = 5
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    glViewWidth = screenWidth
                    glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                    if (mVideoModeSelect != 2) {
                        videoModeSelect = 2
                    }
                }
            } else if (bi <= 2f) {
                // bi in (14/9, 2]: prefers 16:9, e.g. 1080x607 with bi ≈ 1.78, then 6, 2, 3, 4, 5.
                if (!getIsThemeSupportSize(1)) {
                    if (getIsThemeSupportSize(6)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                        if (mVideoModeSelect != 6) {
                            videoModeSelect = 6
                        }
                    } else {
                        if (getIsThemeSupportSize(2)) {
                            glViewWidth = screenWidth
                            glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                            if (mVideoModeSelect != 2) {
                                videoModeSelect = 2
                            }
                        } else {
                            if (getIsThemeSupportSize(3)) {
                                glViewWidth = screenWidth
                                glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                                if (mVideoModeSelect != 3) {
                                    videoModeSelect = 3
                                }
                            } else {
                                if (getIsThemeSupportSize(4)) {
                                    glViewHeight = screenWidth
                                    glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                                    if (mVideoModeSelect != 4) {
                                        videoModeSelect = 4
                                    }
                                } else {
                                    if (getIsThemeSupportSize(5)) {
                                        glViewHeight = screenWidth
                                        glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                                        if (mVideoModeSelect != 5) {
                                            videoModeSelect = 5
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    glViewWidth = screenWidth
                    glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                    if (mVideoModeSelect != 1) {
                        videoModeSelect = 1
                    }
                }
            } else {
                // bi above 2: prefers 21:9, then 1, 2, 3, 7, 4, 5 in a single if-else chain.
                if (!getIsThemeSupportSize(6)) {
                    if (getIsThemeSupportSize(1)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 9.0f / 16).toInt()
                        if (mVideoModeSelect != 1) {
                            videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(2)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 3.0f / 4).toInt()
                        if (mVideoModeSelect != 2) {
                            videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(3)) {
                        glViewWidth = screenWidth
                        glViewHeight = (glViewWidth * 1.0f / 1).toInt()
                        if (mVideoModeSelect != 3) {
                            videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(7)) {
                        glViewHeight = screenWidth
                        glViewWidth = (glViewHeight * 6.0f / 7).toInt()
                        if (mVideoModeSelect != 7) {
                            videoModeSelect = 7
                        }
                    } else if (getIsThemeSupportSize(4)) {
                        glViewHeight = screenWidth
                        glViewWidth = (glViewHeight * 3.0f / 4).toInt()
                        if (mVideoModeSelect != 4) {
                            videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(5)) {
                        glViewHeight = screenWidth
                        glViewWidth = (glViewHeight * 9.0f / 16).toInt()
                        if (mVideoModeSelect != 5) {
                            videoModeSelect = 5
                        }
                    }
                } else {
                    glViewWidth = screenWidth
                    glViewHeight = (glViewWidth * 9.0f / 21).toInt()
                    if (mVideoModeSelect != 6) {
                        videoModeSelect = 6
                    }
                }
            }
        }
    }
    println("after videoMode:" + videoMode)
    EnToolLog.d(
        TAG,
        "calculateGLViewSizeDynamic is  " + (System.currentTimeMillis() - startTime)
    )
    // Result layout is [clip type, width, height]. The clip type is the one found by
    // getClipTypeInfo in the automatic branch, and 0 otherwise.
    return intArrayOf(clipType, glViewWidth, glViewHeight)
}

/**
 * 获取素材信息
 */
fun MediaDatabase.getClipTypeInfo(): Array<Any> {
    // 根据包含的素材调整合适的界面尺寸
    val clipArray = clipList
    // Sizes of the measured clips, each normalized so that landscape entries have width >= height
    // and portrait entries width <= height; calculateGlViewSizeDynamic picks its reference clip
    // from this list.
    val clipSizeList = ArrayList<MediaClipBean>()
    if (clipArray.size == 0) {
        // Empty project: type 0, an empty list and no 1080p, and the slideshow preparation below
        // is skipped too.
        return arrayOf(0, clipSizeList, false)
    }

    val len = clipArray.size
    var clipType = 0
    // hasSquareClip表示是否包含1:1的素材
    var hasSquareClip = false
    // hasHoriClip表示是否包含横向的素材
    var hasHoriClip = false
    // isClip1080p表示是否包含不低于1080P的素材
    var isClip1080p = false
    // Per-index orientation flag, reused by the slideshow step below; indexes of null or appended
    // clips keep the default false.
    val clipisHorizen = BooleanArray(len)
    // Set when the first clip is an appended clip, so that the clip at index 1 seeds the type
    // instead.
    var isAppendClipStart = false
    val length = len
    if (length > 0) {
        var i = 0
        // i is advanced before the body runs, so the continue statements for null and appended
        // clips still move on to the next index instead of repeating it.
        do {
            val i1 = i
            i++
            var videoWidth: Int
            var videoHeight: Int
            var rotation: Int
            if (clipArray[i1] == null) {
                continue
            }
            // Appended clips are not measured and add no entry to the size list.
            if (clipArray[i1].isAppendClip) {
                if (i1 == 0) {
                    isAppendClipStart = true
                }
                continue
            }
            videoWidth = clipArray[i1].video_w_real
            videoHeight = clipArray[i1].video_h_real
            rotation = clipArray[i1].video_rotate
            val minWH = min(videoWidth, videoHeight)
            // Sticky flag set by any clip whose short side is at least 1080, e.g. 1920x1080 but
            // not 1280x720.
            if (!isClip1080p && minWH >= 1080) {
                isClip1080p = true
            }

            val mediaClipBean = MediaClipBean()
            mediaClipBean.width = videoWidth
            mediaClipBean.height = videoHeight
            mediaClipBean.rotation = rotation
            mediaClipBean.mediaType = clipArray[i1].mediaClipType
            // The first square clip sets hasSquareClip, and any other clip may set hasHoriClip.
            // Images are compared on raw width and height. Videos whose rotation is not a multiple
            // of 180 have the comparison swapped, so a 1080x1920 video rotated 90 counts as
            // landscape.
            if (mediaClipBean.width == mediaClipBean.height && !hasSquareClip) {
                hasSquareClip = true
            } else if (!hasHoriClip) {
                if (clipArray[i1].mediaClipType == MediaType.Image) {
                    if (mediaClipBean.width > mediaClipBean.height) {
                        hasHoriClip = true
                    }
                } else {
                    if (rotation % 180 == 0) {
                        if (mediaClipBean.width > mediaClipBean.height) {
                            hasHoriClip = true
                        }
                    } else {
                        if (mediaClipBean.height > mediaClipBean.width) {
                            hasHoriClip = true
                        }
                    }
                }

            }

            // Orientation used for the type and the normalization. With rotation a multiple of
            // 180, width >= height is landscape, so squares count as landscape. Otherwise width <
            // height is landscape, so a square rotated 90 counts as portrait. Images and videos
            // follow the same rule here.
            val isHorizen: Boolean
            if (clipArray[i1].mediaClipType == MediaType.Video) {
                if (rotation % 180 == 0) {
                    isHorizen = mediaClipBean.width >= mediaClipBean.height
                } else {
                    isHorizen = mediaClipBean.width < mediaClipBean.height
                }
            } else {
                if (rotation % 180 == 0) {
                    isHorizen = mediaClipBean.width >= mediaClipBean.height
                } else {
                    isHorizen = mediaClipBean.width < mediaClipBean.height
                }
            }


            clipisHorizen[i1] = isHorizen
            // The type is seeded from the first measured clip (1 landscape, 2 portrait) and drops
            // to 0 as soon as a clip disagrees; once 0 it never returns to 1 or 2. If index 0 is
            // null, or both index 0 and index 1 are appended clips, no seed happens and the type
            // stays 0.
            if (i1 == 0 || (isAppendClipStart && i1 == 1)) {
                clipType = if (isHorizen) {
                    1
                } else {
                    2
                }
            } else {
                if (isHorizen) {
                    if (clipType != 1) {
                        clipType = 0
                    }
                } else {
                    if (clipType != 2) {
                        clipType = 0
                    }
                }
            }



            // Normalized copy: e.g. a 1920x1080 video rotated 90 is portrait and is stored as 1080
            // wide and 1920 high, with orientationType 1.
            if (isHorizen) {
                mediaClipBean.orientationType = 0
                if (clipArray[i1].video_w_real >= clipArray[i1].video_h_real) {
                    //真的是横的..
                    mediaClipBean.width = clipArray[i1].video_w_real
                    mediaClipBean.height = clipArray[i1].video_h_real
                } else {
                    //反过来了..
                    mediaClipBean.width = clipArray[i1].video_h_real
                    mediaClipBean.height = clipArray[i1].video_w_real
                }
            } else {
                mediaClipBean.orientationType = 1
                if (clipArray[i1].video_w_real < clipArray[i1].video_h_real) {
                    //真的是竖的
                    mediaClipBean.width = clipArray[i1].video_w_real
                    mediaClipBean.height = clipArray[i1].video_h_real
                } else {
                    //反过来了..
                    mediaClipBean.width = clipArray[i1].video_h_real
                    mediaClipBean.height = clipArray[i1].video_w_real
                }
            }
            clipSizeList.add(mediaClipBean)
        } while (i < length)
    }

    // Square clips with no landscape clip give type 3, overriding the mixed or portrait result.
    if (hasSquareClip && !hasHoriClip) {
        clipType = 3
    }
    // Slideshow editing always reports type 3 and also prepares each clip's crop for display.
    if (EnVideoEditor.isSlideShowEditor) {
        clipType = 3
        var picWidth: Int
        var picHeight: Int
        //处理相册参数
        val mTempMatrix = Matrix()
        if (length > 0) {
            var i = 0
            do {
                val i1 = i
                i++
                val clip = clipArray[i1]

                // The matrix is reset for each clip so that scales and translations from the
                // previous clip do not accumulate.
                mTempMatrix.reset()
                if (!clip.isAppendClip) {
                    // Only clips never prepared before (adjustHeight or adjustWidth zero) are
                    // processed. Both fields are set to the short side below, so a later call
                    // skips the clip.
                    if (clip.adjustHeight == 0 || clip.adjustWidth == 0) {
                        //未缩放处理
                        picWidth = clip.video_w_real
                        picHeight = clip.video_h_real
                        // When either stored dimension is a multiple of 90, including 0, the real
                        // size is read again from the file at clip.path and written back to the
                        // clip.
                        if (picWidth % 90 == 0 || picHeight % 90 == 0) {
                            val imgInfo = GraphicUtil.getImageInfo(clip.path)
                            picWidth = imgInfo.get(0)
                            picHeight = imgInfo.get(1)
                            clip.video_w_real = picWidth
                            clip.video_h_real = picHeight
                        }
                        // From here on, picWidth holds the long side and picHeight the short side,
                        // whatever the orientation.
                        val longSide = max(picWidth, picHeight)
                        val shortSide = min(picWidth, picHeight)
                        picWidth = longSide
                        picHeight = shortSide

                        //范围值做下处理
                        if (clipisHorizen[i1]) {
                            //横向
                            clip.topleftXLoc = (picWidth - picHeight) / 2
                            clip.topleftYLoc = 0
                            // The scale factor is long/short, e.g. 1920x1080 gives 1.778. Scaling
                            // about the origin and then translating by
                            // -(scale-1)*EnVideoEditor.width/2 keeps the point at half of
                            // EnVideoEditor.width fixed. With a width of 1080 the shift is
                            // -0.778*540 ≈ -420, matching the crop offset (1920-1080)/2 = 420.
                            val xValue = (1f * picWidth / picHeight)
                            mTempMatrix.postScale(xValue, xValue)
                            val transX =
                                -(xValue - 1) * EnVideoEditor.width / 2
                            val transY = 0f
                            mTempMatrix.postTranslate(transX, transY)
                        } else {
                            //竖向
                            clip.topleftXLoc = 0
                            // Portrait: the centered crop offset goes on y, and the same
                            // long/short scale is centered along y, though the translation still
                            // uses EnVideoEditor.width as its reference length.
                            clip.topleftYLoc = (picWidth - picHeight) / 2
                            val xValue = (1f * picWidth / picHeight)
                            mTempMatrix.postScale(xValue, xValue)
                            val transX = 0f
                            val transY =
                                -(xValue - 1) * EnVideoEditor.width / 2
                            mTempMatrix.postTranslate(transX, transY)
                        }

                        // Both adjusted sides take the short side, giving a square of short-side
                        // length, while picWidth/picHeight keep the long and short sides.
                        clip.adjustHeight = picHeight
                        clip.adjustWidth = picHeight
                        clip.picWidth = picWidth
                        clip.picHeight = picHeight
                        // Copies the nine matrix values into clip.lastMatrixValue;
                        // Matrix.getValues needs that array to hold at least 9 floats.
                        mTempMatrix.getValues(clip.lastMatrixValue)
                    }
                }

            } while (i < length)
        }
    }
    // Array layout read by calculateGlViewSizeDynamic: [type as Int, ArrayList<MediaClipBean>,
    // isClip1080p as Boolean].
    return arrayOf(clipType, clipSizeList, isClip1080p)
}
