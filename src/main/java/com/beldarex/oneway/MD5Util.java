package com.beldarex.oneway;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

    /**
     * @return the lower-case hex MD5 of {@code text} in {@code charsetName}, or "" on failure
     */
    public static String getMD5Str(String text, String charsetName) {
        return DigestHex.digest("MD5", text, charsetName);
    }
}
