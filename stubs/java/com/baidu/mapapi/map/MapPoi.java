/*
 * Stand-in for the Baidu map SDK (a map renderer; not served by any registry): a point of interest
 * on the map.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
