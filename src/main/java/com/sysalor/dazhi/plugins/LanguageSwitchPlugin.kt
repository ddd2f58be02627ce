/*
 * Lets Flutter trigger a native language refresh over the "language_switch_plugin" channel. Only
 * "switchLanguage" is handled: it calls LanguageUtil.updateLanguage with the application object
 * and replies with success(null) once that call returns.
 */
package com.sysalor.dazhi.plugins

import android.content.Context
import android.content.SharedPreferences

import com.sysalor.dazhi.App
import com.sysalor.dazhi.utils.LanguageUtil

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LanguageSwitchPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    /**
     * Initialized when the plugin is constructed, so App.app must already be set before the plugin
     * object is created.
     */
    private var sharedPreferences: SharedPreferences = App.app.getSharedPreferences("dazhi", Context.MODE_PRIVATE)

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "language_switch_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "switchLanguage" -> {
                switchLanguage()
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    private fun switchLanguage() {
        // Passes the application object rather than an activity, so the update targets the
        // application-level context.
        LanguageUtil.updateLanguage(App.app)
    }
}
