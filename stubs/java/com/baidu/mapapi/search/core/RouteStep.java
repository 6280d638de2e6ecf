/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): one
 * step of a route.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {
}
