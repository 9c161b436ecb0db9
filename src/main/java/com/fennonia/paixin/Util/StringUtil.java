package com.fennonia.paixin.Util;

public class StringUtil {

	/**
	 * True when there is at least one string and none of them is null or empty.
	 */
	public static boolean areNotEmpty(String... values) {
		if (values == null || values.length == 0) {
			return false;
		}
		for (String value : values) {
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}
}
