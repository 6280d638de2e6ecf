/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): an end
 * of a route to search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

	private PlanNode() {
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode();
	}
}
