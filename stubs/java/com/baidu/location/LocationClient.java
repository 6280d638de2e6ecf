/*
 * Stand-in for the Baidu location SDK (a device; not served by any registry): start() posts one
 * network fix (loc type 161) on the main looper to the registered listeners, built from the
 * Location_Lat, Location_Lng, Location_Province, Location_City and Location_Address settings of
 * assets/config.properties. Without Location_Lat and Location_Lng there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readFix();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setAK(String key) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mHandler.removeCallbacks(mDeliver);
		mHandler.post(mDeliver);
	}

	public void stop() {
		mHandler.removeCallbacks(mDeliver);
	}

	private BDLocation readFix() {
		Properties config = new Properties();
		try {
			InputStream in = mContext.getAssets().open("config.properties");
			try {
				config.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		String lat = config.getProperty("Location_Lat", "").trim();
		String lng = config.getProperty("Location_Lng", "").trim();
		if (lat.length() == 0 || lng.length() == 0) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(lng));
		location.setProvince(config.getProperty("Location_Province"));
		location.setCity(config.getProperty("Location_City"));
		location.setAddrStr(config.getProperty("Location_Address"));
		location.setLocType(BDLocation.TypeNetWorkLocation);
		return location;
	}
}
