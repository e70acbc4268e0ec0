package com.dranoria.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the init request: MD5 of the SHA-1 of the text, both as lower-case hex.
 */
public class ShalAndMd5 {

	public static String encrpty(String str) {
		// MD5 is taken over the 40-character SHA-1 hex text, not the raw SHA-1 bytes; the result
		// is 32 hex characters.
		return hex(digest("MD5", hex(digest("SHA-1", str))));
	}

	private static byte[] digest(String algorithm, String str) {
		try {
			return MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two digits per byte, zero-padded, so 0x0a prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
