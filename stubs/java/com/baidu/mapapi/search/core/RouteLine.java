/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): a
 * route, its ends and its steps.
 */
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final List<T> mSteps = new ArrayList<T>();
	private RouteNode mStarting;
	private RouteNode mTerminal;

	public List<T> getAllStep() {
		return mSteps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public void setStarting(RouteNode starting) {
		mStarting = starting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	public void setTerminal(RouteNode terminal) {
		mTerminal = terminal;
	}
}
