/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters, or null when
 * any exception occurs, a null input included.
 */
package com.rentato.qianbaofinance.util;

import java.security.MessageDigest;

/**
 * SHA-256签名
 */
public class SHA_256 {

	/**
	 * @return 小写十六进制摘要
	 */
	public static String SHA256Encrypt(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns a negative byte into 0 to 255, so -1 prints as ff and each byte is
				// always two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
