package com.message.util.tools;

public class StringUtils {

	/**
	 * Lower-case hex of the bytes, two digits each.
	 */
	public static String encodeHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
