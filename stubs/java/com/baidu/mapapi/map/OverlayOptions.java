/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): what addOverlay
 * puts on the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
