package com.elvera.com.utils;

public class StringUtil {
	/**
	 * Null, empty or only white space counts as empty.
	 */
	public static boolean isEmpty(String str) {
		// trim() drops leading and trailing characters up to U+0020, so "  " counts as empty.
		return str == null || str.trim().length() == 0;
	}
}
