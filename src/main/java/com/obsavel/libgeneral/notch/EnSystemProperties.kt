/*
 * Reads Android system properties by reflection on android.os.SystemProperties, whose class is
 * looked up once when the object is first used. Each getter finds the static method with the
 * matching name and parameter types and invokes it with a null receiver. Any exception yields the
 * caller's default, or null from the one-argument get, and that includes a missing class, where
 * SP!! throws.
 */
package com.obsavel.libgeneral.notch

object EnSystemProperties {

    /**
     * Null when the class cannot be found, which is the case outside Android.
     */
    private val SP = getSystemPropertiesClass()

    /**
     * Get the value for the given key, or null if it cannot be read.
     */
    fun get(key: String): String? {
        return try {
            // The receiver is null because the method is static.
            SP!!.getMethod("get", String::class.java).invoke(null, key) as String
        } catch (e: Exception) {
            null
        }
    }

    fun get(key: String, def: String): String {
        return try {
            // The platform applies def when the key is unset. The catch returns def only when
            // reflection fails.
            SP!!.getMethod("get", String::class.java, String::class.java).invoke(null, key, def) as String
        } catch (e: Exception) {
            def
        }
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        var result = def
        try {
            // javaPrimitiveType makes getMethod match the primitive boolean parameter rather than
            // java.lang.Boolean. If the call throws, result keeps def.
            result = SP!!.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType).invoke(null, key, def) as Boolean
        } catch (ignored: Exception) {

        }

        return result
    }

    fun getInt(key: String, def: Int): Int {
        var result = def
        try {
            result = SP!!.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType).invoke(null, key, def) as Int
        } catch (ignored: Exception) {

        }

        return result
    }

    fun getLong(key: String, def: Long): Long {
        var result = def
        try {
            result = SP!!.getMethod("getLong", String::class.java, Long::class.javaPrimitiveType).invoke(null, key, def) as Long
        } catch (ignored: Exception) {

        }

        return result
    }

    private fun getSystemPropertiesClass(): Class<*>? {
        var c: Class<*>? = null
        try {
            c = Class.forName("android.os.SystemProperties")
        } catch (e: ClassNotFoundException) {
        }

        return c
    }

    private fun ystemProperties() {
        throw AssertionError("no instances")
    }
}
