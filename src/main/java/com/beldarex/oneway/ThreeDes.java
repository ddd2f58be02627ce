package com.beldarex.oneway;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES encryption of request bodies.
 */
public class ThreeDes {
    private static final String ALGORITHM = "DESede";

    /**
     * Encrypts {@code src} with the 24-byte {@code keybyte} (DESede, ECB, PKCS5 padding).
     *
     * @return the cipher text, Base64-encoded, or null when encryption fails
     */
    public static byte[] encryptMode(byte[] keybyte, byte[] src) {
        try {
            SecretKey deskey = new SecretKeySpec(keybyte, ALGORITHM);
            Cipher c1 = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            return Base64.encode(c1.doFinal(src), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
