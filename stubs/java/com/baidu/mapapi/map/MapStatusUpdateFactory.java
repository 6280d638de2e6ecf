/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng center) {
		return new MapStatusUpdate();
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate();
	}
}
