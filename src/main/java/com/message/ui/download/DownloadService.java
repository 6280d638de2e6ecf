package com.message.ui.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.message.ui.utils.AppUtils;

/**
 * Keeps the app's process running while downloads go on, and hands out the one DownloadManager.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	/** The shared manager; starts this service when it is not running. */
	public static synchronized DownloadManager getDownloadManager(Context appContext) {
		if (!new AppUtils().isServiceRunning(appContext, DownloadService.class.getName())) {
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
