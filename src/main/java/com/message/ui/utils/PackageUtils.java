package com.message.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Installs a downloaded APK: quietly where the app may install packages itself, else through the
 * system installer.
 */
public class PackageUtils {

	private static final int INSTALL_SUCCEEDED = 1;
	/** The quiet install could not be done; the caller falls back to installNormal. */
	private static final int INSTALL_FAILED_OTHER = -1000000;

	/** Quiet install with "pm install -r"; needs the INSTALL_PACKAGES permission that only system apps get. */
	public static int install(Context context, String filePath) {
		if (context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES") != PackageManager.PERMISSION_GRANTED) {
			return INSTALL_FAILED_OTHER;
		}
		try {
			Process process = new ProcessBuilder("pm", "install", "-r", filePath).redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String output = scanner.hasNext() ? scanner.next() : "";
			in.close();
			process.waitFor();
			return output.contains("Success") ? INSTALL_SUCCEEDED : INSTALL_FAILED_OTHER;
		} catch (Exception e) {
			e.printStackTrace();
			return INSTALL_FAILED_OTHER;
		}
	}

	/** Opens the system installer on the APK. */
	public static void installNormal(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
