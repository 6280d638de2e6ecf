/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): puts the overlays
 * that a subclass lists on a map.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
		for (OverlayOptions options : getOverlayOptions()) {
			mOverlays.add(mBaiduMap.addOverlay(options));
		}
	}

	/** The map is not drawn, so there is no view to fit. */
	public void zoomToSpan() {
	}
}
