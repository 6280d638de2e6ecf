package com.message.ui.utils;

/**
 * Text checks.
 */
public class TextUtil {

	/** True for a full web address ("http://" or "https://"); a bare file name on the server gives false. */
	public static boolean StartWithHttp(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
