/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a marker icon.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
