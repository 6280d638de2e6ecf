package com.message.http;

/**
 * Events of an HttpRequest, on its own thread. Progress runs 0..100; isDownload is false while
 * the request body goes out and true while the answer comes in.
 */
public interface HttpRequestListener {

	void onRequestFinshed(HttpRequest request);

	void onRequestFailed(HttpRequest request);

	void onRequestProgress(HttpRequest request, boolean isDownload, int progress);
}
