/*
 * Stand-in for the Baidu map SDK route search (a map service; not served by any registry): a
 * search result and its error.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public static enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;

	public SearchResult(ERRORNO error) {
		this.error = error;
	}
}
