/*
 * Encrypts strings from Flutter with 3DES over the "3des_plugin" channel. onMethodCall turns KEY
 * into a 24-character key string via keyString, passes its bytes and the argument's bytes to
 * encrypt, and replies with the ciphertext, or null when encryption threw.
 */
package com.sysalor.dazhi.plugins

import android.util.Base64
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class TripleDesPlugin: FlutterPlugin, MethodCallHandler {

  companion object {
    private const val ALGORITHM = "DESede"
    private const val KEY = "YOUR_3DES_KEY"
    private const val METHOD_ENCRYPT = "3des_encrypt"
  }

  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "3des_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == METHOD_ENCRYPT) {
      // The argument must be a String; any other type makes this cast throw.
      val arguments: String = call.arguments as String
      result.success(
        encrypt(
          keyString().toByteArray(),
          arguments.toByteArray()
        )
      )
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  /**
   * Base64 of n bytes is 4*ceil(n/3) ASCII characters, so the result is always 24 one-byte
   * characters, the key length DESede takes: 20 characters gain "XXXX", and 32 keep characters
   * 0-11 and 20-31.
   */
  private fun keyString(): String {
    val base64Key = Base64.encode(KEY.toByteArray(), Base64.NO_WRAP)
      .toString(Charsets.UTF_8)
    val numOfX = 24 - base64Key.length
    if (numOfX > 0) { //补齐24位
      var tempUtf = base64Key
      for (i in 0 until numOfX) {
        tempUtf += "X"
      }
      return tempUtf
    } else if (numOfX < 0) { //取前12位，再取后12位
      return base64Key.substring(0, 12) + base64Key.substring(base64Key.length-12)
    } else {
      return base64Key
    }
  }

  private fun encrypt(key: ByteArray, data: ByteArray): ByteArray? {
    try {
      val secretKey: SecretKey = SecretKeySpec(key, ALGORITHM)
      val cipher = Cipher.getInstance(ALGORITHM)
      cipher.init(Cipher.ENCRYPT_MODE, secretKey)
      return cipher.doFinal(data)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Reached only after a caught exception, so Flutter receives null instead of an error.
    return null
  }
}
