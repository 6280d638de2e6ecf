/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a marker put on the
 * map.
 */
package com.baidu.mapapi.map;

public final class Marker extends Overlay {

	Marker() {
	}
}
