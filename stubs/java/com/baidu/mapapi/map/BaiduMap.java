/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): takes the map
 * status, overlays and info windows, and draws nothing.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public static interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		return options.newOverlay();
	}

	public void clear() {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
	}

	public void hideInfoWindow() {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}
}
