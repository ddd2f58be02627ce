/*
 * Holds the library's process-wide settings and three shared image engines. Call init before
 * anything reads the context, because context is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException. init stores the settings here, then copies the public key
 * into ServiceConfigs and passes the same base URL and debug flag to NetManager. isVip and
 * analytics are plain mutable fields that callers set directly, separate from init.
 */
package com.sysalor.aiservice

import android.content.Context
import com.sysalor.aiservice.anal.IAnalytics
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.image.lib.HumanMattingProcess
import com.sysalor.image.lib.RemoveObjectProcess
import com.sysalor.image.lib.SegmentProcess
import com.sysalor.net.NetManager
import java.io.File

object AIServiceLib {
    const val MODEL_ENCODER = "sam_encoder.onnx"
    const val MODEL_DECODER = "sam_decoder.onnx"

    const val MODEL_REMOVE = "retouch.onnx"

    const val MODEL_SEGMENT = "segment.onnx"

    var analytics: IAnalytics? = null

    var baseUrl = "https://api.aiservice.example/"

    internal lateinit var context: Context

    var isDebug = false

    var isVip = false

    var isBucketEnable: Boolean = true

    internal var appId = ""

    /**
     * The engines are created when the object is first touched, and the getters below always
     * return these same instances.
     */
    internal val imageEngine = SegmentProcess()

    internal val removeEngine = RemoveObjectProcess()

    internal val segmentEngine = HumanMattingProcess()

    @JvmStatic
    fun getImageEngine(): SegmentProcess {
        return imageEngine
    }

    @JvmStatic
    fun getSegmentEngine(): HumanMattingProcess {
        return segmentEngine
    }

    @JvmStatic
    fun getRemoveEngine(): RemoveObjectProcess {
        return removeEngine
    }

    @JvmStatic
    fun getContext(): Context {
        return context
    }

    @JvmStatic
    fun getAppId(): String {
        return appId
    }

    @JvmStatic
    fun init(
        context: Context,
        appId: String,
        baseUrl: String = "https://api.aiservice.example/",
        publicKey: String,
        isDebug: Boolean,
        isBucketEnable: Boolean = true
    ) {
        this@AIServiceLib.context = context
        this@AIServiceLib.appId = appId
        this@AIServiceLib.baseUrl = baseUrl
        this@AIServiceLib.isDebug = isDebug
        this@AIServiceLib.isBucketEnable = isBucketEnable

        ServiceConfigs.RELEASE_API_PUBLIC_SIGN = publicKey
        // NetManager gets the baseUrl argument, so a caller that omits it gets the default value,
        // whatever baseUrl held before.
        NetManager.init(baseUrl)
        NetManager.setDebug(isDebug)
    }

    internal fun getTempFolder(): String {
        // This only builds the path, for example filesDir plus "/temp". It does not create the
        // directory.
        return getContext().filesDir.absolutePath + File.separator + "temp"
    }
}
