package com.dorbelor.pm.utils;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks the location service for one fix and hands it to the listener. The first request starts
 * with the constructor; reLocation asks again and pauseLoc drops a request still waiting.
 */
public class LocationUtil {

	public interface onLocRecvListener {
		/**
		 * errorCode is the fix's location type, such as BDLocation.TypeGpsLocation.
		 */
		void onReceived(BDLocation location, int errorCode);
	}

	private LocationClient mLocationClient;

	public LocationUtil(Activity activity, final onLocRecvListener listener) {
		mLocationClient = new LocationClient(activity);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				listener.onReceived(location, location.getLocType());
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("gcj02");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public void pauseLoc() {
		mLocationClient.stop();
	}

	public void reLocation() {
		mLocationClient.start();
	}
}
