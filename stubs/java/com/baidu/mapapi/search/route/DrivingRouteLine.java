/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): a
 * driving route.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	public static class DrivingStep extends RouteStep {
		private RouteNode mEntrace;
		private String mInstructions;

		public RouteNode getEntrace() {
			return mEntrace;
		}

		public String getInstructions() {
			return mInstructions;
		}
	}
}
