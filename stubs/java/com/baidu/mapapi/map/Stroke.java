/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): an outline.
 */
package com.baidu.mapapi.map;

public final class Stroke {

	public Stroke(int strokeWidth, int color) {
	}
}
