/*
 * Stores and reads string values in the app-private "customer_info" preferences file; getInfo
 * returns an empty string for a key never written.
 */
package com.elvera.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息（SharedPreferences）
 */
public class StorageCustomerInfoUtil {
	private static final String FILE_NAME = "customer_info";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * An unset key gives "".
	 */
	public static String getInfo(String key, Context context) {
		return getSp(context).getString(key, "");
	}

	public static void putInfo(Context context, String key, String value) {
		// commit saves to disk synchronously on the calling thread before returning.
		getSp(context).edit().putString(key, value).commit();
	}
}
