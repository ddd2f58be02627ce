/*
 * Bridges a Flutter method channel to a native media share. When Dart invokes the local share
 * action, the four arguments are read from the call and passed, together with the held activity,
 * to LocalShareUtil.shareMedia, and its result is sent back as the reply. onAttachedToEngine has
 * to run before any call arrives, because it creates the channel and registers this handler.
 */
package com.sysalor.dazhi.plugins

import android.app.Activity
import com.sysalor.quickart.LocalShareUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SharePlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    companion object {
        const val ACTION_BY_LOCAL_SHARE = "action_by_local_share"
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any other method name is answered with notImplemented, so Dart receives a
        // missing-implementation error.
        if (call.method == ACTION_BY_LOCAL_SHARE) {
            // Each argument is read as nullable, so an absent key is passed on as null.
            val packageName = call.argument<String>("packageName")
            val shareType = call.argument<Int>("shareType")
            val shareTag = call.argument<String>("shareTag")
            val shareMediaPath = call.argument<String>("shareMediaPath")

            val isSuccess =
                LocalShareUtil.shareMedia(activity, shareType, shareMediaPath, shareTag, packageName)
            result.success(isSuccess)
        } else {
            result.notImplemented()
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "local_share_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
