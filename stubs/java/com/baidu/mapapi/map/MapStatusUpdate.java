/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a change of the
 * map's centre or zoom.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
