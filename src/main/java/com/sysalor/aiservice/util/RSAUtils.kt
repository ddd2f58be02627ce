package com.sysalor.aiservice.util

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.RSAKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA public-key encryption of the request data, RSA/ECB/PKCS1Padding.
 */
object RSAUtils {
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    // PKCS#1 v1.5 padding takes 11 bytes of each block.
    private const val PADDING_SIZE = 11

    /**
     * Reads a Base64 X.509 (SubjectPublicKeyInfo) RSA public key.
     */
    fun loadPublicKey(publicKeyStr: String): PublicKey {
        val keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }

    /**
     * Encrypts data in blocks of (key size - 11) bytes and joins the encrypted blocks, so input
     * longer than one block is allowed.
     */
    fun encryptData(data: ByteArray, publicKey: PublicKey): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val blockSize = ((publicKey as RSAKey).modulus.bitLength() + 7) / 8 - PADDING_SIZE
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < data.size) {
            val length = minOf(blockSize, data.size - offset)
            out.write(cipher.doFinal(data, offset, length))
            offset += length
        }
        return out.toByteArray()
    }
}
