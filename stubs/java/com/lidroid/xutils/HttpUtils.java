/*
 * Replacement for xUtils 2 (not served by any registry): sends requests and downloads files on a
 * small pool of background threads; see HttpHandler for what each request does.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private int timeout = 15 * 1000;

	/** Connect and read time-out, in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, timeout, null, false, false, callBack));
	}

	/**
	 * GETs url into the file target. autoResume asks only for the missing tail of an existing
	 * file; autoRename renames the file after the reply's file name.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(HttpMethod.GET, url, null, timeout, target, autoResume, autoRename, callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
