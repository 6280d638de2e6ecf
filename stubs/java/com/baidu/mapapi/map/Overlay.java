/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): something put on
 * the map.
 */
package com.baidu.mapapi.map;

public class Overlay {

	Overlay() {
	}

	public void remove() {
	}
}
