/*
 * Vendor cutout (notch) detection and window setup. The detection checks each use one vendor's
 * mechanism: reflection for Huawei and Vivo, a system feature for Oppo, a system property for
 * Xiaomi and a framework resource for Samsung. Reflection failures give false. The Huawei and
 * Xiaomi flag setters also go through reflection and quietly do nothing on other systems. The
 * window methods act only when the context is an AppCompatActivity and otherwise return at once.
 */
package com.obsavel.libgeneral.notch

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Cutout (notch) handling per vendor, and the API 28 display-cutout mode.
 */
object EnNotchThirdUtil {
    // Huawei: layout into the notch area
    private const val FLAG_NOTCH_SUPPORT_HUAWEI = 0x00010000
    // Xiaomi: portrait and landscape use the notch area
    private const val FLAG_NOTCH_XIAOMI = 0x00000100 or 0x00000200 or 0x00000400
    // Vivo: the device has a notch
    private const val VIVO_NOTCH = 0x00000020

    /**
     * API 28: [cutout] is a WindowManager.LayoutParams layoutInDisplayCutoutMode; without the
     * cutout in use the content stays out of it.
     */
    fun setNotchModeforApi28(context: Context, isUseImmersiveBars: Boolean, isUseCutout: Boolean, cutout: Int) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices return without
        // touching the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val window = (context as? AppCompatActivity)?.window ?: return
        val params = window.attributes
        // The given mode is used only when both switches are on; for example, immersive bars on
        // but cutout off gives NEVER, whatever cutout holds.
        params.layoutInDisplayCutoutMode = if (isUseImmersiveBars && isUseCutout) cutout
        else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        // Assigning the attributes back is what makes the window apply the changed mode.
        window.attributes = params
    }

    fun setNormalMode(context: Context) {
        val window = (context as? AppCompatActivity)?.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun hasNotchInScreenAtHuawei(context: Context): Boolean = try {
        val cls = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        // hasNotchInScreen is static, so the receiver passed to invoke is not used; a missing
        // class or method, or a result that is not Boolean, ends in the catch and gives false.
        cls.getMethod("hasNotchInScreen").invoke(cls) as Boolean
    } catch (e: Exception) {
        false
    }

    fun hasNotchInScreenAtOppo(context: Context): Boolean =
        context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")

    fun hasNotchInScreenAtVivo(context: Context): Boolean = try {
        @SuppressLint("PrivateApi")
        val cls = context.classLoader.loadClass("android.util.FtFeature")
        // Asks FtFeature whether feature VIVO_NOTCH is supported; any reflection failure counts as
        // no notch.
        cls.getMethod("isFeatureSupport", Int::class.javaPrimitiveType).invoke(cls, VIVO_NOTCH) as Boolean
    } catch (e: Exception) {
        false
    }

    /**
     * Only the value 1 counts as a notch; an absent property is read with 0.
     */
    fun hasNotchInScreenAtXiaomi(): Boolean = EnSystemProperties.getInt("ro.miui.notch", 0) == 1

    fun hasNotchInScreenAtSamsung(context: Context): Boolean {
        // getIdentifier gives 0 when the framework has no such resource; a non-empty cutout string
        // means the display declares one.
        val id = context.resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android")
        return id > 0 && context.resources.getString(id).isNotEmpty()
    }

    /** True when the user hid the notch in the Xiaomi settings. */
    fun isHideNotchScreen4Xiaomi(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "force_black", 0) == 1

    fun setFullScreenWindowLayoutInDisplayCutout(window: Window) = setHuaweiFlag(window, true)

    fun setNotFullScreenWindowLayoutInDisplayCutout(window: Window) = setHuaweiFlag(window, false)

    private fun setHuaweiFlag(window: Window, add: Boolean) {
        try {
            val params = window.attributes
            val cls = Class.forName("com.huawei.android.view.LayoutParamsEx")
            // Wraps the window's current params in LayoutParamsEx, so the flag change lands on
            // those params; updateViewLayout then lays the decor view out again to show it.
            val ex = cls.getConstructor(WindowManager.LayoutParams::class.java).newInstance(params)
            cls.getMethod(if (add) "addHwFlags" else "clearHwFlags", Int::class.javaPrimitiveType)
                .invoke(ex, FLAG_NOTCH_SUPPORT_HUAWEI)
            window.windowManager.updateViewLayout(window.decorView, window.decorView.layoutParams)
        } catch (e: Exception) {
            // not a Huawei system
        }
    }

    fun addExtraFlag(activity: AppCompatActivity) = setXiaomiFlag(activity, "addExtraFlags")

    fun clearExtraFlag(activity: AppCompatActivity) = setXiaomiFlag(activity, "clearExtraFlags")

    private fun setXiaomiFlag(activity: AppCompatActivity, method: String) {
        try {
            // The caller picks addExtraFlags or clearExtraFlags on Window with all three Xiaomi
            // flags; where the method does not exist, reflection throws and the window stays as it
            // was.
            Window::class.java.getMethod(method, Int::class.javaPrimitiveType)
                .invoke(activity.window, FLAG_NOTCH_XIAOMI)
        } catch (e: Exception) {
            // not a Xiaomi system
        }
    }
}
