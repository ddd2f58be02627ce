/*
 * Lets Flutter open the host activity's video editor over the "video_editor_plugin" channel and
 * get the edit result later. onMethodCall keeps the call's Result and forwards the arguments to
 * openVideoEditor; the reply is sent only when setResult is called.
 */
package com.sysalor.dazhi.plugins

import android.content.Context
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class VideoEditorPlugin(private val activity:FlutterActivity) :FlutterPlugin,MethodCallHandler {
    private  lateinit var channel: MethodChannel

    private var channelResult: MethodChannel.Result? = null
    private var context: Context? = null

    companion object {
        const val METHOD_VIDEO_EDITOR="videoEditor"
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "video_editor_plugin")
        channel.setMethodCallHandler(this)
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Stored for every call, so setResult answers the most recent one.
        channelResult = result
        if (call.method== METHOD_VIDEO_EDITOR){
            // Missing arguments fall back to an empty path and text, and to 0 for times.
            val videoPath = call.argument<String>("videoPath")?:""
            val times = call.argument<Int>("times")?:0
            val text = call.argument<String>("text")?:""
            activity.openVideoEditor(videoPath,times,text)
        }else{
            result.notImplemented()
        }
    }
    /**
     * Answers the stored call with a map of the output path and the isConsume flag; does nothing
     * if no call has arrived yet.
     */
    fun setResult(outPutPath: String, isConsume: Boolean) {
        val resultMap: MutableMap<String, Any> = mutableMapOf("outPutPath" to outPutPath, "isConsume" to isConsume)
        channelResult?.success(resultMap)
    }
}
