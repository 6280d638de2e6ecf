package com.message.ui.utils;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * The app's folders under external storage ("KMsg/image", "cache", "video", "audio"; the code
 * elsewhere also writes "KMsg/temp", "KMsg/image" and "KMsg/download") and file helpers. Each
 * path getter creates its folder.
 */
public class FileUtil {

	private static String getFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), "KMsg/" + name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getPath();
	}

	private static File getRoot() {
		return new File(Environment.getExternalStorageDirectory(), "KMsg");
	}

	public static String GetImagePath() {
		return getFolder("image");
	}

	public static String GetCachePath() {
		return getFolder("cache");
	}

	public static String GetVideoPath() {
		return getFolder("video");
	}

	public static String GetAudioPath() {
		return getFolder("audio");
	}

	/** A new picture file name, from the current time. */
	public static String GetImageName() {
		return System.currentTimeMillis() + ".jpg";
	}

	/** Where the camera writes a photo before it is cropped. */
	public static String getDefultPhotoPath() {
		return GetCachePath() + "/photo.jpg";
	}

	/** Where a cropped picture is written. */
	public static String getDefultCroppedPath() {
		return GetCachePath() + "/cropped.jpg";
	}

	/** Where an activity poster cropped at the given time is written. */
	public static String getCroppedPathForActPoster(String time) {
		return GetCachePath() + "/poster_" + time + ".jpg";
	}

	/** The last part of a path or URL: "http://host/a/b.mp4" gives "b.mp4". */
	public static String filePathGetFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** True when the file's MD5 is md5 (hex, any case). */
	public boolean Verify(String path, String md5) {
		try {
			return md5(new FileInputStream(path)).equalsIgnoreCase(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static String md5(InputStream in) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** The size of the app's files and of the image cache, such as "0B", "12.5KB" or "3.2MB". */
	public static String getMemorySize() {
		long size = getSize(getRoot());
		if (ImageLoader.getInstance().isInited()) {
			size += getSize(ImageLoader.getInstance().getDiskCache().getDirectory());
		}
		DecimalFormat format = new DecimalFormat("#.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	private static long getSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/** Deletes every file the app keeps under KMsg. */
	public static void DeleteAllUserFile() {
		delete(getRoot());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
