/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker();
	}
}
