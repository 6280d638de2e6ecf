/*
 * Replacement for xUtils 2 (not served by any registry): holds the request methods that
 * HttpUtils sends (POST for send, GET for download).
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
