package com.obsavel.libenjoyvideoeditor.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Deep copies of Serializable entities (lists of texts, stickers ...).
 */
object EntityCopyUtil {

    /** A deep copy made through Java serialization; null for null, non-Serializable or on failure. */
    @JvmStatic
    fun deepCopy(src: Any?): Any? {
        if (src !is Serializable) return null
        return try {
            val bos = ByteArrayOutputStream()
            ObjectOutputStream(bos).use { it.writeObject(src) }
            ObjectInputStream(ByteArrayInputStream(bos.toByteArray())).use { it.readObject() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
