/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): the great-circle
 * distance between two points, computed for real (haversine).
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378137.0;

	/** In metres. */
	public static double getDistance(LatLng p1, LatLng p2) {
		double lat1 = Math.toRadians(p1.latitude);
		double lat2 = Math.toRadians(p2.latitude);
		double sinLat = Math.sin((lat2 - lat1) / 2);
		double sinLng = Math.sin(Math.toRadians(p2.longitude - p1.longitude) / 2);
		double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
