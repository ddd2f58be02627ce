package com.obsavel.libgeneral.encrypt

import android.util.Base64
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.security.Key
import javax.crypto.Cipher

/**
 * Shared cipher step of the encrypt tools.
 */
object EnBaseEncrypt : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory = LogCategory.LC_ENCRYPT

    /**
     * DES with [key]: encrypting gives the Base64 text of the cipher bytes, decrypting takes the
     * cipher bytes and gives the UTF-8 text back.
     */
    fun desTemplate(data: ByteArray?, key: Key, encrypt: Boolean): String {
        val cipher = Cipher.getInstance("DES")
        cipher.init(if (encrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, key)
        val out = cipher.doFinal(data)
        return if (encrypt) Base64.encodeToString(out, Base64.DEFAULT) else String(out, Charsets.UTF_8)
    }
}
