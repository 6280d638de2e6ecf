/*
 * Replacement for xUtils 2 (not served by any registry): android.util.Log behind per-level switches.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	/**
	 * The tag is fixed here; xUtils 2 builds each tag from the calling class, method and line.
	 */
	private static final String TAG = "xUtils";

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;

	public static void d(String content) {
		if (allowD) {
			Log.d(TAG, content);
		}
	}

	public static void e(String content) {
		if (allowE) {
			Log.e(TAG, content);
		}
	}

	public static void e(String content, Throwable tr) {
		if (allowE) {
			Log.e(TAG, content, tr);
		}
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(TAG, content);
		}
	}
}
