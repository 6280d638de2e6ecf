/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): the
 * routes a walking search found.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> mRouteLines = new ArrayList<WalkingRouteLine>();

	public WalkingRouteResult(ERRORNO error) {
		super(error);
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
