/*
 * Serves a Flutter method channel as a key-value store backed by the private SharedPreferences
 * file "dazhi", which is obtained from App.app when the plugin is constructed. onMethodCall
 * dispatches by method name. Getters take the key as the bare call argument and reply with the
 * stored value, while setters read key and value from a map argument, queue the write on
 * GlobalScope and reply null at once. Reads block the calling thread until Dispatchers.IO returns
 * the value.
 */
package com.sysalor.dazhi.plugins

import android.content.Context
import android.content.SharedPreferences
import com.sysalor.dazhi.App
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Android平台的shared_preferences插件实现
 */
class SharedPreferencesPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Resolved at construction, so App.app must already be set before this plugin is instantiated.
     */
    private val sharedPreferences: SharedPreferences =
        App.app.getSharedPreferences("dazhi", Context.MODE_PRIVATE)

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "shared_preferences_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Getters cast call.arguments directly to String?, so Dart must pass the key itself.
        // Setters use call.argument, which expects a map with "key" and "value" entries.
        when (call.method) {
            "getAll" -> result.success(getAll())
            "getInt" -> result.success(getInt(call.arguments as String?))
            "remove" -> { remove(call.arguments as String?); result.success(null) }
            "setInt" -> { setInt(call.argument("key"), call.argument("value")); result.success(null) }
            "getBool" -> result.success(getBool(call.arguments as String?))
            "clear" -> { clear(); result.success(null) }
            "setDouble" -> { setDouble(call.argument("key"), call.argument("value")); result.success(null) }
            "getDouble" -> result.success(getDouble(call.arguments as String?))
            "setString" -> { setString(call.argument("key"), call.argument("value")); result.success(null) }
            "getString" -> result.success(getString(call.arguments as String?))
            "setBool" -> { setBool(call.argument("key"), call.argument("value")); result.success(null) }
            else -> result.notImplemented()
        }
    }

    /**
     * Returns every stored entry, and doubles appear here as their Long bit pattern rather than as
     * Double.
     */
    private fun getAll(): Map<String, *> = runBlocking(Dispatchers.IO) {
        sharedPreferences.all
    }

    private fun getString(key: String?): String? = runBlocking(Dispatchers.IO) {
        // A missing key yields an empty string rather than null.
        sharedPreferences.getString(key, "")
    }

    private fun setString(key: String?, value: String?) {
        // The edit runs in a coroutine, so onMethodCall replies before it is applied, and apply
        // itself writes to disk asynchronously.
        GlobalScope.launch { sharedPreferences.edit().putString(key, value).apply() }
    }

    private fun getInt(key: String?): Int = runBlocking(Dispatchers.IO) {
        // A missing key reads as 0, and setInt stores 0 for a null value, so the caller cannot
        // tell the two cases apart.
        sharedPreferences.getInt(key, 0)
    }

    private fun setInt(key: String?, value: Int?) {
        GlobalScope.launch { sharedPreferences.edit().putInt(key, value ?: 0).apply() }
    }

    // Doubles are stored as their raw long bits
    private fun getDouble(key: String?): Double = runBlocking(Dispatchers.IO) {
        // For example, 1.5 is stored as 4609434218613702656L, and an absent key reads 0L, which
        // converts to 0.0.
        java.lang.Double.longBitsToDouble(sharedPreferences.getLong(key, 0L))
    }

    private fun setDouble(key: String?, value: Double?) {
        // doubleToRawLongBits keeps the exact bits, so the value round-trips through getDouble,
        // and a null value is stored as the bits of 0.0.
        GlobalScope.launch { sharedPreferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value ?: 0.0)).apply() }
    }

    private fun getBool(key: String?): Boolean = runBlocking(Dispatchers.IO) {
        // A missing key reads as false, the same value setBool stores for null.
        sharedPreferences.getBoolean(key, false)
    }

    private fun setBool(key: String?, value: Boolean?) {
        GlobalScope.launch { sharedPreferences.edit().putBoolean(key, value ?: false).apply() }
    }

    private fun remove(key: String?) {
        GlobalScope.launch { sharedPreferences.edit().remove(key).apply() }
    }

    private fun clear() {
        // Removes every key in the "dazhi" file, not only those written through this channel.
        GlobalScope.launch { sharedPreferences.edit().clear().apply() }
    }
}
