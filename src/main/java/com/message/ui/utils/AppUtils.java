package com.message.ui.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about this app and about APK files on the device.
 */
public class AppUtils {

	/** Same work as LoginUtil's private check: is a service of this class among the running ones. */
	public boolean isServiceRunning(Context mContext, String className) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** True when the file at path is an APK the package manager can read. */
	public static boolean checkingApkAvailable(Context context, String path) {
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	/** The APK's "versionCode" (Integer); empty when the file can't be read. */
	public static Map<String, Object> getApkFileInfo(Context context, String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info != null) {
			map.put("versionCode", info.versionCode);
		}
		return map;
	}
}
