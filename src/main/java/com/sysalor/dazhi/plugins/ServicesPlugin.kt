/*
 * Bridges a Flutter method channel named "services_plugin" to native Android work. Dart calls
 * arrive in onMethodCall, which starts DIDService with the call's arguments, reports the
 * isCreating flag, or reads the free plan from FreePlanRepository. The free-plan reads run in a
 * background coroutine and reply on the main thread. The channel lives in a companion field that
 * onAttachedToEngine sets and onDetachedFromEngine clears. sendBroad reuses that field to push
 * calls from native code to Dart.
 */
package com.sysalor.dazhi.plugins

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.sysalor.aiservice.extensions.analysis
import com.sysalor.dazhi.R
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.services.DIDService
import com.hjq.toast.ToastUtils
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServicesPlugin(private val activity: Activity) : FlutterPlugin,
    MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Process-wide flag returned unchanged to the "isCreating" call; nothing in this class
         * writes it.
         */
        var isCreating = false
        var TAG = "ServicePlugin"

        /**
         * Shared by every plugin instance and by sendBroad, so the most recently attached engine's
         * channel is the one used.
         */
        var channel: MethodChannel? = null

        /**
         * Hops to the main thread because MethodChannel calls must be made there. The reply is
         * only logged, and a notImplemented reply is ignored, so callers get no result back.
         */
        suspend fun sendBroad(
            context: Context,
            method: String,
            arguments: HashMap<String, Any>
        ) {
            withContext(Dispatchers.Main) {
                // No engine attached: start a headless one so the Dart side can receive the call
                if (channel == null) {
                    val flutterEngine = FlutterEngine(context)
                    flutterEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
                    // Storing the new channel means later sendBroad calls reuse this headless
                    // engine instead of starting another one.
                    channel =
                        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "services_plugin")
                }
                channel?.invokeMethod(method, arguments, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        Log.e(TAG, "success   result:$result")
                    }

                    override fun error(
                        errorCode: String,
                        errorMessage: String?,
                        errorDetails: Any?
                    ) {
                        Log.e(
                            TAG,
                            "error   errorCode: $errorCode  errorMessage:$errorMessage  errorDetails:$errorDetails"
                        )
                    }

                    override fun notImplemented() {

                    }
                })
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startService" -> {
                // Arguments Dart omitted come back as null and are still put into the intent as
                // extras.
                GlobalScope.launch {
                    val intent = Intent()
                    intent.setClass(activity, DIDService::class.java)
                    val worksId = call.argument<Int>("worksId")
                    val worksCover = call.argument<String>("worksCover")
                    val voiceContent = call.argument<String>("voiceContent")
                    val voiceStyle = call.argument<String>("voiceStyle")
                    val voiceName = call.argument<String>("voiceName")
                    val voiceLang = call.argument<String>("voiceLang")
                    val localVoicePath = call.argument<String>("localVoicePath")
                    val isVip = call.argument<Boolean>("isVip")
                    intent.putExtra("worksId", worksId)
                    intent.putExtra("worksCover", worksCover)
                    intent.putExtra("voiceContent", voiceContent)
                    intent.putExtra("voiceStyle", voiceStyle)
                    intent.putExtra("voiceName", voiceName)
                    intent.putExtra("voiceLang", voiceLang)
                    intent.putExtra("isVip", isVip)
                    intent.putExtra("localVoicePath", localVoicePath)
                    // From API 26, starting a service while the app may be in the background
                    // requires startForegroundService. The started service must then call
                    // startForeground promptly.
                    if (Build.VERSION.SDK_INT >= 26) {
                        activity.startForegroundService(intent)
                    } else {
                        activity.startService(intent)
                    }

                    // Dart receives worksId as soon as the start request is sent, not when the
                    // service finishes its work. The reply is posted to the main looper because
                    // this coroutine runs on a background dispatcher.
                    runOnMainThread {
                        result.success(worksId)
                    }
                }
            }
            "isCreating" -> {
                result.success(isCreating)
            }
            "getFreePlan" -> {
                GlobalScope.launch {
                    // When there is no plan, Dart gets null instead of a map, so the Dart side
                    // must handle both shapes.
                    val info = FreePlanRepository.getInstance().getFreePlan() ?: run {
                        withContext(Dispatchers.Main) { result.success(null) }
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        result.success(
                            mutableMapOf(
                                "isWeek" to info.isWeek,
                                "freeTimes" to info.freeTimes,
                                "usedTime" to info.usedTime
                            )
                        )
                    }
                }
            }
            "checkFreePlan" -> {
                GlobalScope.launch {
                    val info = FreePlanRepository.getInstance().getFreePlan()
                    // A missing plan counts as unavailable, so checkFreePlan answers false and
                    // shows a toast.
                    val isAvailabe = info?.isAvailableStatus() ?: false
                    withContext(Dispatchers.Main) {
                        // The toast depends on the plan type: a weekly plan shows dz109, while any
                        // other case, including a null plan, shows dz108.
                        if (!isAvailabe) {
                            analysis("数字人_达到上限")
                            if (info?.isWeek == true) {
                                ToastUtils.showLong(R.string.dz109)
                            } else {
                                ToastUtils.showLong(R.string.dz108)
                            }
                        }
                        result.success(isAvailabe)
                    }
                }
            }
            else -> {
                // Lets the Dart side see a MissingPluginException for any method name not handled
                // above.
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Overwrites the companion channel, so sendBroad now targets this engine rather than any
        // headless one.
        MethodChannel(binding.binaryMessenger, "services_plugin").also {
            channel = it
        }.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // After this, the next sendBroad call finds no channel and starts a headless engine.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Bound to the main looper, so posted tasks run on the UI thread, where MethodChannel replies
     * are expected.
     */
    private val uiHandle = Handler(Looper.getMainLooper())
    private fun runOnMainThread(task: Runnable) {
        uiHandle.post(task)
    }
}
