/*
 * Replacement for xUtils 2 (not served by any registry): the result of a successful request,
 * the body as a String for send and the written File for download.
 */
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class ResponseInfo<T> {
	public final T result;

	/** connection and resultFormCache keep the original's shape; nothing reads them. */
	public ResponseInfo(HttpURLConnection connection, T result, boolean resultFormCache) {
		this.result = result;
	}
}
