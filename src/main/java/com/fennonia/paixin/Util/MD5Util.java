/*
 * Hashes text with MD5 into lower-case hex; any failure is logged and gives an empty string.
 */
package com.fennonia.paixin.Util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String string2MD5(String inStr) {
		try {
			byte[] md5Bytes = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
			StringBuilder hexValue = new StringBuilder();
			for (byte md5Byte : md5Bytes) {
				int val = md5Byte & 0xff;
				// Pads values below 16, e.g. 0x0a gives "0a" not "a", keeping two digits per byte.
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();
		} catch (Exception e) {
			LogUtil.i("MD5 failed: " + e);
			return "";
		}
	}
}
