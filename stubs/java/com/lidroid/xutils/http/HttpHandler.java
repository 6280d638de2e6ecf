/*
 * Replacement for xUtils 2 (not served by any registry): one request, run by HttpUtils on a
 * background thread with HttpURLConnection. Its events reach the callback on the main looper:
 * onStart, onLoading (upload, then download progress), then onSuccess or onFailure; cancel()
 * ends it with onCancelled instead. A status of 300 or more fails with that status as the code;
 * an I/O error fails with it as the cause, a connect time-out as a ConnectTimeoutException.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpHandler<T> implements Runnable {
	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int BUFFER_SIZE = 8192;
	private static final long LOADING_RATE = 300;

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final AtomicBoolean finished = new AtomicBoolean();
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private long lastLoading;

	/** target is the file to download into, or null to read the reply as a String. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, int timeout, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Stops a request that has not finished; its callback then only hears onCancelled. */
	public void cancel() {
		if (finished.compareAndSet(false, true)) {
			cancelled = true;
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
			post(State.CANCELLED, 0, 0, false, null, null);
		}
	}

	@Override
	public void run() {
		if (finished.get()) {
			return;
		}
		post(State.STARTED, 0, 0, false, null, null);
		Object result = null;
		HttpException error = null;
		try {
			// Each request is tried once here, and an I/O error goes straight to onFailure; xUtils
			// 2 retries a failed request through its retry handler up to the count set on
			// HttpUtils.
			result = target == null ? send() : download();
		} catch (HttpException e) {
			error = e;
		} catch (Exception e) {
			error = new HttpException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (finished.compareAndSet(false, true)) {
			post(error == null ? State.SUCCESS : State.FAILURE, 0, 0, false, result, error);
		}
	}

	private String send() throws IOException, HttpException {
		String query = params == null ? "" : encode(params.queryStringParams);
		HttpURLConnection conn = open(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query);
		byte[] body = null;
		if (method == HttpMethod.POST && params != null) {
			String contentType;
			if (!params.fileParams.isEmpty()) {
				String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
				contentType = "multipart/form-data; boundary=" + boundary;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (String[] param : params.bodyParams) {
					writePart(out, boundary, param[0], null);
					out.write((param[1] == null ? "" : param[1]).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> file : params.fileParams.entrySet()) {
					writePart(out, boundary, file.getKey(), file.getValue().getName());
					copy(new FileInputStream(file.getValue()), out, 0, -1, null);
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				body = out.toByteArray();
			} else {
				contentType = params.contentType != null ? params.contentType
						: "application/x-www-form-urlencoded; charset=utf-8";
				body = encode(params.bodyParams).getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", contentType);
		}
		connect(conn);
		if (body != null) {
			OutputStream out = conn.getOutputStream();
			try {
				for (int off = 0; off < body.length; off += BUFFER_SIZE) {
					int count = Math.min(BUFFER_SIZE, body.length - off);
					out.write(body, off, count);
					loading(body.length, off + count, true, off + count == body.length);
				}
			} finally {
				out.close();
			}
		}
		checkStatus(conn);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		copy(conn.getInputStream(), reply, 0, conn.getContentLength(), false);
		return new String(reply.toByteArray(), charset(conn.getContentType()));
	}

	private File download() throws IOException, HttpException {
		File file = new File(target);
		long start = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = open(url);
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		connect(conn);
		checkStatus(conn);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			start = 0;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		long length = conn.getContentLength();
		copy(conn.getInputStream(), new FileOutputStream(file, start > 0), start, length < 0 ? -1 : start + length, false);
		if (autoRename) {
			String disposition = conn.getHeaderField("Content-Disposition");
			int index = disposition == null ? -1 : disposition.indexOf("filename=");
			String path = conn.getURL().getPath();
			String name = index >= 0 ? disposition.substring(index + 9).split(";")[0].replace("\"", "").trim()
					: path.substring(path.lastIndexOf('/') + 1);
			File renamed = new File(dir, name);
			if (name.length() > 0 && !renamed.equals(file.getAbsoluteFile()) && file.renameTo(renamed)) {
				file = renamed;
			}
		}
		return file;
	}

	private HttpURLConnection open(String address) throws IOException {
		if (cancelled) {
			throw new IOException("cancelled");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		connection = conn;
		return conn;
	}

	private static void connect(HttpURLConnection conn) throws IOException {
		try {
			conn.connect();
		} catch (SocketTimeoutException e) {
			ConnectTimeoutException timeout = new ConnectTimeoutException(e.getMessage());
			timeout.initCause(e);
			throw timeout;
		}
	}

	private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new HttpException(status, conn.getResponseMessage());
		}
	}

	private static void writePart(OutputStream out, String boundary, String name, String fileName) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n").getBytes("UTF-8"));
	}

	/** Copies and closes both streams; uploading null reports no progress. */
	private void copy(InputStream in, OutputStream out, long current, long total, Boolean uploading) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				current += count;
				if (uploading != null) {
					loading(total, current, uploading, current == total);
				}
			}
			if (uploading != null && current != total) {
				loading(total, current, uploading, true);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void loading(long total, long current, boolean uploading, boolean force) {
		long now = System.currentTimeMillis();
		if (force || now - lastLoading >= LOADING_RATE) {
			lastLoading = now;
			post(State.LOADING, total, current, uploading, null, null);
		}
	}

	private static String encode(List<String[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] pair : pairs) {
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String charset(String contentType) {
		int index = contentType == null ? -1 : contentType.toLowerCase(Locale.US).indexOf("charset=");
		return index < 0 ? "UTF-8" : contentType.substring(index + 8).split(";")[0].replace("\"", "").trim();
	}

	private void post(final State newState, final long total, final long current, final boolean uploading,
			final Object result, final HttpException error) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (cancelled && newState != State.CANCELLED) {
					return;
				}
				state = newState;
				switch (newState) {
				case STARTED:
					callBack.onStart();
					break;
				case LOADING:
					callBack.onLoading(total, current, uploading);
					break;
				case SUCCESS:
					// The last argument is always false because this stub keeps no response cache;
					// xUtils 2 can answer a GET from its HttpCache and then passes true.
					callBack.onSuccess(new ResponseInfo<T>(connection, (T) result, false));
					break;
				case FAILURE:
					callBack.onFailure(error, error.getMessage());
					break;
				default:
					callBack.onCancelled();
					break;
				}
			}
		});
	}
}
