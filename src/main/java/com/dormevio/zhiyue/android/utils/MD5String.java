/*
 * Hashes text to a lowercase hex MD5 string.
 */
package com.dormevio.zhiyue.android.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5String {

	/**
	 * 字符串UTF-8编码后的MD5，32位小写十六进制
	 */
	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null input is hashed as an empty string.
			byte[] digest = md.digest((s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking with 0xf drops the sign extension of negative bytes: (byte) 0xA3 is -93,
				// -93 >> 4 is -6, and -6 & 0xf is 10, which gives 'a'; the low nibble 3 then gives
				// '3'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches only rethrow as
			// unchecked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
