package com.message.ui.utils;

import java.util.regex.Pattern;

/**
 * Checks input against a pattern.
 */
public class RegexpUtils {

	/** True when the whole value matches the regular expression; false for no value. */
	public static boolean isRegexpValidate(String value, String regex) {
		return value != null && Pattern.compile(regex).matcher(value).matches();
	}
}
