/*
 * Applies immersive status-bar and display-cutout settings to an AppCompatActivity, choosing the
 * calls by API level and by EnOSUtil vendor checks, and reports whether the device has a cutout.
 * setImmersiveMode hides the action bar, then calls EnStatusBarUtil for the transparent bar and
 * icon colour, and then setNotchMode. setNotchMode delegates to
 * EnNotchThirdUtil.setNotchModeforApi28 on API 28 and above, and to Huawei- or Xiaomi-specific
 * calls below it. isHasCutout computes its answer once and keeps it in two object-level fields
 * shared for the whole process.
 */
package com.obsavel.libgeneral.notch

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

/**
 * 设置刘海屏
 * 包括 小米刘海屏、华为刘海屏、oppo刘海屏、vivo刘海屏、三星刘海屏，以及android P 的刘海处理
 */
object EnNotchUtil {
    private var isInitCutout: Boolean = false        //是否已经初始化刘海屏
    private var isHasCutout: Boolean = false

    /**
     * 刘海模式
     *
     * @param context         context
     * @param isUseCutout     是否使用刘海屏
     * @param isLightMode     是否深色字体
     * @param cutout          刘海区域模式
     */
    fun setImmersiveMode(context: Context, isUseCutout: Boolean, isLightMode: Boolean, cutout: Int) {
        // Always passes true for immersive bars and 0 for the colour, so this entry point takes
        // the branch that hides the action bar, makes the bar transparent and sets the cutout
        // mode.
        setImmersiveBarsMode(context, true, isUseCutout, isLightMode, cutout, 0)
    }

    private fun setImmersiveBarsMode(app: Context, isUseImmersiveBars: Boolean, isUseCutout: Boolean, isLightMode: Boolean, cutout: Int, color: Int) {
        // Any context that is not an AppCompatActivity is ignored without an error.
        if (app !is AppCompatActivity) {
            return
        }
        if (isUseImmersiveBars == true) {
            if (app.supportActionBar != null) {
                app.supportActionBar!!.hide()
            }
            //设置状态栏透明
            EnStatusBarUtil.transparencyBar(app)
            //设置黑白图标
            setLightMode(app, isLightMode)
            //设置刘海区域内容是否渲染
            setNotchMode(app, isUseCutout, cutout)
        } else {
            // This branch restores the bar with the given colour, sets the icon colour, and then
            // picks the cutout call by API level.
            EnStatusBarUtil.restoreBar(app, color)//恢复bar
            //设置黑白图标
            setLightMode(app, isLightMode)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                EnNotchThirdUtil.setNotchModeforApi28(app, isUseImmersiveBars, isUseCutout, cutout)
            } else {
                EnNotchThirdUtil.setNormalMode(app)
            }
        }
    }


    /**
     * 设置状态栏黑白前景色
     */
    private fun setLightMode(app: AppCompatActivity, isLightMode: Boolean) {
        if (isLightMode) {
            //设置状态栏黑白前景色
            EnStatusBarUtil.statusBarLightMode(app)
        } else {
            //设置状态栏黑白前景色
            EnStatusBarUtil.statusBarDarkMode(app)
        }
    }

    /**
     * 设置刘海屏样式，按系统版本和机型分别处理
     */
    private fun setNotchMode(app: AppCompatActivity, isUseCutout: Boolean, cutout: Int) {
        // Branch order matters: on API 28 and above the vendor checks are skipped, and below it
        // only EMUI and MIUI devices are handled, so any other device is left unchanged.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> EnNotchThirdUtil.setNotchModeforApi28(app, true, isUseCutout, cutout)
            EnOSUtil.isEmui()                                 //华为手机
            -> if (EnNotchThirdUtil.hasNotchInScreenAtHuawei(app)) {
                when {
                    isUseCutout -> {
                        EnNotchThirdUtil.setFullScreenWindowLayoutInDisplayCutout(app.window)
                    }
                    else -> EnNotchThirdUtil.setNotFullScreenWindowLayoutInDisplayCutout(app.window)
                }
            }
            // Only MIUI devices not also reported as Oppo or Vivo get here; when
            // isHideNotchScreen4Xiaomi is true, setNormalMode is called and the extra flag is left
            // untouched.
            !EnOSUtil.isOppo() && !EnOSUtil.isVivo() && EnOSUtil.isMiui()          //小米手机
            -> if (EnNotchThirdUtil.isHideNotchScreen4Xiaomi(app)) {
                EnNotchThirdUtil.setNormalMode(app)
            } else if (EnNotchThirdUtil.hasNotchInScreenAtXiaomi()) {
                when {
                    isUseCutout -> EnNotchThirdUtil.addExtraFlag(app)
                    else -> EnNotchThirdUtil.clearExtraFlag(app)
                }
            }
        }
    }

    /**
     * 是否存在刘海
     */
    fun isHasCutout(app: AppCompatActivity): Boolean {
        // The first result is kept for the life of the process, so later calls return it whatever
        // activity is passed.
        if (isInitCutout) {
            return isHasCutout
        }
        isInitCutout = true
        // The first matching check wins, so a device reporting EMUI is never tested as Oppo, Vivo,
        // MIUI or Samsung, and a device matching none gives false.
        isHasCutout = when {
            EnOSUtil.isEmui() -> EnNotchThirdUtil.hasNotchInScreenAtHuawei(app)
            EnOSUtil.isOppo() -> EnNotchThirdUtil.hasNotchInScreenAtOppo(app)
            EnOSUtil.isVivo() -> EnNotchThirdUtil.hasNotchInScreenAtVivo(app)
            EnOSUtil.isMiui() -> EnNotchThirdUtil.hasNotchInScreenAtXiaomi()
            "706SH" == Build.MODEL -> true
            EnOSUtil.isSamsung() -> EnNotchThirdUtil.hasNotchInScreenAtSamsung(app)
            else -> false
        }

        return isHasCutout
    }
}
