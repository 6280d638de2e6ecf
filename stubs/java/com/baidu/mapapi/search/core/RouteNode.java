/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): a point
 * of a route.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private LatLng mLocation;

	public LatLng getLocation() {
		return mLocation;
	}
}
