package com.beldarex.oneway;

/**
 * SHA-1 digests as hex text.
 */
public class SHAUtil {

    /**
     * @return the lower-case hex SHA-1 of {@code text} in {@code charsetName}, or "" on failure
     */
    public static String getSHAStr(String text, String charsetName) {
        return DigestHex.digest("SHA-1", text, charsetName);
    }
}
