/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): the
 * ends of a walking route to search.
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	public WalkingRoutePlanOption from(PlanNode from) {
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		return this;
	}
}
