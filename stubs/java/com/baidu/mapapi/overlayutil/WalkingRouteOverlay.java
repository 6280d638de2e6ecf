/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): the markers of a
 * walking route.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	/**
	 * Baidu's overlay also draws a polyline along the way points and uses default icons when the
	 * marker getters give null; this stub does neither.
	 */
	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
			if (step.getEntrace() != null) {
				options.add(new MarkerOptions().position(step.getEntrace().getLocation()));
			}
		}
		RouteNode starting = mRouteLine.getStarting();
		if (starting != null) {
			options.add(new MarkerOptions().position(starting.getLocation()).icon(getStartMarker()));
		}
		RouteNode terminal = mRouteLine.getTerminal();
		if (terminal != null) {
			options.add(new MarkerOptions().position(terminal.getLocation()).icon(getTerminalMarker()));
		}
		return options;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
