/*
 * Fields and files are collected through the setters, then asyncRequest runs request on a daemon
 * thread. request first builds the whole body in memory, either as a URL-encoded form or as
 * multipart. It sends the body in 8192-byte chunks while reporting upload percent, then reads the
 * answer and reports download percent when the length is known. It stores the code and bytes for
 * the getters before any listener call. CancelRequest sets the flag and disconnects the live
 * connection, so a pending read or write fails and every later callback is suppressed.
 */
package com.message.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request run on its own thread (chat attachment upload and download). A POST with a file
 * goes as multipart/form-data, one without as a URL-encoded form. Any answer ends in
 * onRequestFinshed with its status code; only a failed connection ends in onRequestFailed, and a
 * cancelled request ends in neither.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private final String url;

	private final HttpMethod method;

	/**
	 * LinkedHashMap keeps insertion order, so fields go out in the order they were set; setting
	 * the same name again replaces its value.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	private final Map<String, String> files = new LinkedHashMap<String, String>();

	private HttpRequestListener listener;

	/**
	 * This is written by the worker thread and read by CancelRequest from another thread.
	 */
	private volatile HttpURLConnection connection;

	private volatile boolean cancelled;

	private int statusCode;

	/**
	 * It stays empty until an answer is read, so before that, or after a failure, the getters give
	 * no bytes and "".
	 */
	private byte[] responseData = new byte[0];

	public HttpRequest(String url, HttpMethod method) {
		this.url = url;
		this.method = method;
	}

	public void setPostValue(String name, String value) {
		values.put(name, value);
	}

	public void setFile(String name, String path) {
		files.put(name, path);
	}

	public void setListener(HttpRequestListener listener) {
		this.listener = listener;
	}

	public void asyncRequest() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				request();
			}
		}, "HttpRequest");
		// As a daemon, a hanging request does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void CancelRequest() {
		// The flag is set before the disconnect, so the failure the disconnect causes on the
		// worker reaches no listener.
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseString() {
		try {
			return new String(responseData, "UTF-8");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException; because every Java platform has
			// UTF-8, "" here is only a formal fallback.
			return "";
		}
	}

	public byte[] getResponseData() {
		return responseData;
	}

	private void request() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(method.name());
			// A GET sends no body, so any values and files set on it are not sent.
			if (method == HttpMethod.POST) {
				byte[] body;
				if (files.isEmpty()) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					body = formBody();
				} else {
					String boundary = "----KMsgBoundary" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipartBody(boundary);
				}
				conn.setDoOutput(true);
				// A fixed length lets the connection send an exact Content-Length and stream the
				// chunks without buffering them again.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					for (int done = 0; done < body.length;) {
						int n = Math.min(8192, body.length - done);
						out.write(body, done, n);
						done += n;
						// The percent is computed in long arithmetic. For a 20000-byte body it
						// reports 40, 81, then 100; an empty body writes nothing and reports no
						// progress.
						progress(false, (int) (done * 100L / body.length));
					}
				} finally {
					out.close();
				}
			}
			statusCode = conn.getResponseCode();
			// For status 400 and above the error stream is read; it may be null, and then the body
			// stays empty while the request still ends in onRequestFinshed.
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				try {
					long total = conn.getContentLength();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						data.write(buffer, 0, n);
						// Without a Content-Length, total is -1, so no download progress is
						// reported.
						if (total > 0) {
							progress(true, (int) (data.size() * 100L / total));
						}
					}
				} finally {
					in.close();
				}
			}
			responseData = data.toByteArray();
			conn.disconnect();
			if (!cancelled && listener != null) {
				listener.onRequestFinshed(this);
			}
		} catch (IOException e) {
			if (!cancelled && listener != null) {
				listener.onRequestFailed(this);
			}
		} finally {
			// Disconnecting again in finally also releases the connection when the request failed
			// partway.
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(boolean isDownload, int percent) {
		if (!cancelled && listener != null) {
			listener.onRequestProgress(this, isDownload, percent);
		}
	}

	private byte[] formBody() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	private byte[] multipartBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : values.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, String> e : files.entrySet()) {
			File file = new File(e.getValue());
			// The filename is the file's last path element, and each file is read whole into
			// memory.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The CRLF ends each file part before the next boundary line.
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
