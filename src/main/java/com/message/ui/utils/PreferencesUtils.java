package com.message.ui.utils;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * String sets in preferences. getStringSet hands back a copy, so the caller may change it and
 * store it again.
 */
public class PreferencesUtils {

	public static Set<String> getStringSet(SharedPreferences preferences, String key, Set<String> defValues) {
		Set<String> values = preferences.getStringSet(key, null);
		return values == null ? defValues : new HashSet<String>(values);
	}

	public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> values) {
		return editor.putStringSet(key, values);
	}
}
