/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): the
 * result of a transit search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

	public TransitRouteResult(ERRORNO error) {
		super(error);
	}
}
