/*
 * Digests text in the given charset with a named MessageDigest algorithm and returns lower-case
 * hex, or "" when anything throws.
 */
package com.beldarex.oneway;

import java.security.MessageDigest;

/**
 * Hex text of a message digest, shared by {@link MD5Util} and {@link SHAUtil}.
 */
class DigestHex {

    static String digest(String algorithm, String text, String charsetName) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // High nibble first; the 0xf mask drops sign extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
