/*
 * Request bean holding the page index and page length for a paged list.
 */
package com.dorbelor.pm.http.reqbean;

public class RqActList {

	
	/**
	 *  第几页
	 */
	public int pageid;
	/**
	 * 页长
	 */
	public int pages;
	
}
