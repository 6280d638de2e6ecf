/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): converts a gcj02
 * point (CoordType.COMMON, what the location stand-in reports) to the map's bd09ll coordinates.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public static enum CoordType {
		COMMON
	}

	private LatLng mSource;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng source) {
		mSource = source;
		return this;
	}

	public LatLng convert() {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = mSource.longitude;
		double y = mSource.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
