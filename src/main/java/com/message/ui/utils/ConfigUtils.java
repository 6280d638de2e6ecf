/*
 * Loads config.properties from the app's assets on the first call and answers every later lookup
 * from that cached Properties.
 */
package com.message.ui.utils;

import com.pelnodor.BaseApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the app's settings from assets/config.properties (UTF-8), once.
 */
public class ConfigUtils {

	private static Properties properties;

	public static synchronized String getValue(String key) {
		if (properties == null) {
			Properties loaded = new Properties();
			try {
				InputStream in = BaseApplication.getInstance().getAssets().open("config.properties");
				loaded.load(new InputStreamReader(in, "UTF-8"));
				in.close();
				// The field is set only after a full load, so a failed read returns null now and
				// is tried again on the next call.
				properties = loaded;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return properties.getProperty(key);
	}
}
