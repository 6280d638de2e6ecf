/*
 * Sends one form post over HttpURLConnection and returns the reply body parsed as an org.json
 * object. The form bytes come from HttpAdapter.getPostData, and the finally block disconnects on
 * every path.
 */
package com.dorbelor.pm.http;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a form (url-encoded, UTF-8) to one URL and reads the JSON object it answers.
 */
public class AppClient {

	/**
	 * 30 seconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private String mUrl;

	public AppClient(String url) {
		mUrl = url;
	}

	/**
	 * Returns the reply, or null when the server answers with a status other than 200.
	 */
	public JSONObject post(List<NameValuePair> nvps) throws IOException, JSONException {
		byte[] body = HttpAdapter.getPostData(nvps);
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends the exact body size as Content-Length instead of buffering
			// or chunking the body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// The whole reply is buffered before it is decoded as UTF-8, so a multi-byte character
			// split across reads stays whole. A body that is not a JSON object throws
			// JSONException.
			return new JSONObject(reply.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
