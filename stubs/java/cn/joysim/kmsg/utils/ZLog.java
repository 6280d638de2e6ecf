/*
 * Stand-in for the messaging SDK's ZLog (the SDK can't be had): the SDK's log, written to the
 * Android log.
 */
package cn.joysim.kmsg.utils;

import android.content.Context;
import android.util.Log;

public class ZLog {

	private static ZLog defaultLog;

	public static synchronized ZLog getDefaultLog(Context context) {
		if (defaultLog == null) {
			defaultLog = new ZLog();
		}
		return defaultLog;
	}

	public void writeLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
