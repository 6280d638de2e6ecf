/*
 * Replacement for the gau net library (not served by any registry): its log switch.
 */
package com.gau.utils.net.util;

import android.util.Log;

public class NetLog {
	private static boolean sPrintLog = true;

	public static void printLog(boolean print) {
		sPrintLog = print;
	}

	public static void log(String message) {
		if (sPrintLog) {
			Log.i("gau.net", message);
		}
	}
}
