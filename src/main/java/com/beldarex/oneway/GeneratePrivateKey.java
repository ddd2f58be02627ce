/*
 * Turns an input string into a string of exactly 24 characters. It hashes or Base64-encodes the
 * input according to a numeric flag, then pads or trims the result to 24.
 */
package com.beldarex.oneway;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 将公钥生成固定位数的私钥
 */
public class GeneratePrivateKey {
	/**
	 * This method takes public key string as parameter and return private key string
	 *
	 * @param publickey
	 * @param encryptFlag 1: MD5, 2: SHA, 3: Base64
	 * @param charsetName
	 * @return 24 位私钥
	 */
	public static String makePrivateKey(String publickey, int encryptFlag,
			String charsetName) {
		// Stays empty when the flag is not 1, 2 or 3, or when the charset is rejected, so the
		// result becomes 24 "X" characters.
		String privateKey = "";
		switch (encryptFlag) {
		case 1:
			privateKey = MD5Util.getMD5Str(publickey, charsetName);
			break;
		case 2:
			privateKey = SHAUtil.getSHAStr(publickey, charsetName);
			break;
		case 3:
			// Base64 with NO_WRAP adds no line breaks, so "a" encodes to "YQ==" and is then padded
			// with 20 "X".
			try {
				privateKey = new String(Base64.encode(
						publickey.getBytes(charsetName), Base64.NO_WRAP),
						charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		// The output is always 24 characters. Shorter results are padded with "X", and longer ones
		// keep their first 12 and last 12 characters; a 40-character string keeps characters 0–11
		// and 28–39.
		int keyStringLengthLimit = 24;
		if (keyStringLengthLimit > privateKey.length()) {
			for (int index = privateKey.length(); index < keyStringLengthLimit; index++) {
				privateKey = privateKey + "X";
			}
		} else if (keyStringLengthLimit < privateKey.length()) {
			String first = privateKey.substring(0, 12);
			String last = privateKey
					.substring(privateKey.length() - 12);
			privateKey = first + last;
		}
		return privateKey;
	}

	/**
	 * Each of the first four lines prints 24 as long as the helper classes return non-null
	 * strings.
	 */
	public static void main(String[] args) {
		String publickey = "a";

		System.out.println(makePrivateKey(publickey, 1, "UTF-8").length());
		System.out.println(makePrivateKey(publickey, 2, "UTF-8").length());
		System.out.println(makePrivateKey(publickey, 3, "UTF-8").length());
		System.out.println(makePrivateKey(publickey, 4, "UTF-8").length());

		System.out.println(makePrivateKey("8964sawefrw", 2, "UTF-8"));
	}

}
