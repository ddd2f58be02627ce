/*
 * Bridges the "firebase_plugin" Flutter channel to native analytics and to a stored identifier.
 * After attach registers the handler, an "analysis" call forwards its String argument as an event
 * name through the analysis extension on the application context. A "getId" call reads the
 * "firebase_id" key through SPUtil.
 */
package com.sysalor.dazhi.plugins

import com.sysalor.dazhi.App
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.utils.SPUtil

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class FirebasePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    companion object {
        const val METHOD_ANALYSIS = "analysis"
        const val METHOD_REMOTE_GET_ID = "getId"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "firebase_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_ANALYSIS -> {
                // The cast throws if the arguments are null or not a String, and then no reply is
                // sent on result.
                val eventName = call.arguments as String
                App.app.applicationContext.analysis(eventName)
                result.success(null)
            }
            METHOD_REMOTE_GET_ID -> {
                result.success(getFirebaseId())
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun getFirebaseId(): String {
        // runBlocking holds the thread that delivered the call until the SPUtil read finishes on
        // Dispatchers.IO, then returns that value directly.
        return runBlocking(Dispatchers.IO) {
            SPUtil.getSP("firebase_id", "")
        }
    }
}
