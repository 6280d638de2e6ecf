/*
 * Classifies a path as picture or video by the lower-cased text after its last dot, checked
 * against two fixed lists.
 */
package com.message.ui.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells picture files from video files by their extension.
 */
public class MediaFileUtil {

	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb");

	private static String getExtension(String path) {
		// A null path or one with no dot gives an empty extension, which neither list holds, so
		// both checks return false. "a/b.JPG" gives "jpg".
		if (path == null || path.lastIndexOf('.') < 0) {
			return "";
		}
		return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	public static boolean isImageFileType(String path) {
		return IMAGE_TYPES.contains(getExtension(path));
	}

	public static boolean isVideoFileType(String path) {
		return VIDEO_TYPES.contains(getExtension(path));
	}
}
