package com.message.ui.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads raw resources.
 */
public class ResourceUtils {

	/** The lines of a UTF-8 raw resource; empty when it can't be read. */
	public static List<String> geFileToListFromRaw(Context context, int resId) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}
}
