/*
 * Answers Flutter method calls on the "app_plugin" channel with a device identifier and a memory
 * summary. The engine must call onAttachedToEngine first, since it creates the channel and
 * registers this object as handler. onMethodCall then dispatches by method name and replies with a
 * String. onDetachedFromEngine unregisters the handler.
 */
package com.sysalor.dazhi.plugins

import android.app.ActivityManager
import android.content.Context

import com.sysalor.dazhi.App
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.FileUtil

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var channel : MethodChannel

  companion object {
    const val METHOD_GET_UUID = "getUuid"
    const val METHOD_QUERY_MEMORY = "queryMemory"
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when(call.method) {
      METHOD_GET_UUID -> {
        result.success(getUuid())
      }
      METHOD_QUERY_MEMORY -> {
        result.success(queryMemory())
      }
      else -> {
        // Any other method name gets notImplemented, which the Dart side sees as a missing plugin
        // method rather than a null result.
        result.notImplemented()
      }
    }
  }

  private fun queryMemory(): String {
    // Uses the application-wide App.app context, so this works without any engine or activity
    // context.
    val activityManager = App.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val outInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(outInfo)
    // Both values are formatted with GB as the largest unit and joined as available/total.
    return FileUtil.getFileSizeFormat(outInfo.availMem, FileUtil.FILE_SIZE_FORMAT_TYPE_GB) + "/" + FileUtil.getFileSizeFormat(outInfo.totalMem, FileUtil.FILE_SIZE_FORMAT_TYPE_GB)
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "app_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the lateinit channel stays assigned, and a later attach
    // replaces it with a new one.
    channel.setMethodCallHandler(null)
  }

  private fun getUuid(): String {
    return AppUtil.getUuid()
  }
}
