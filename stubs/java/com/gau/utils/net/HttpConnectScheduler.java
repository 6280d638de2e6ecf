/*
 * Replacement for the gau net library (not served by any registry): runs each request on its own
 * worker thread with HttpURLConnection (GET, or POST when there is post data), hands a 2xx reply
 * to the request's operator and reports to the listener on that thread.
 */
package com.gau.utils.net;

import android.content.Context;

import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.gau.utils.net.util.NetLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpConnectScheduler {

	public HttpConnectScheduler(Context context) {
	}

	public void addRequest(final THttpRequest request) {
		new Thread("HttpConnectScheduler") {
			@Override
			public void run() {
				connect(request);
			}
		}.start();
	}

	private static void connect(THttpRequest request) {
		IConnectListener listener = request.getListener();
		if (listener != null) {
			listener.onStart(request);
		}
		IResponse response;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			byte[] postData = request.getPostData();
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(postData);
				out.close();
			}
			int status = conn.getResponseCode();
			NetLog.log(request.getUrl() + " -> " + status);
			if (status / 100 != 2) {
				if (listener != null) {
					listener.onException(request, status);
				}
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			response = request.getOperator().operateHttpResponse(request, status, body.toByteArray());
		} catch (Exception e) {
			NetLog.log(request.getUrl() + " failed: " + e);
			if (listener != null) {
				listener.onException(request, 0);
			}
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			listener.onFinish(request, response);
		}
	}
}
