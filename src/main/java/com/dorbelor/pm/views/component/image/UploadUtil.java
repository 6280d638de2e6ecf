/*
 * The shared instance holds one listener. uploadFile checks the file on the caller's thread and
 * reports a missing file at once. toUploadFile then writes the multipart body by hand on a new
 * thread, streaming the file in 4096-byte chunks. It reports progress after each chunk and the
 * outcome through sendDone, so the callbacks for a real upload arrive on that worker thread.
 */
package com.dorbelor.pm.views.component.image;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data (the params as text fields, the file as "file") on a
 * worker thread. The listener hears initUpload(file size), onUploadProcess(bytes sent) and
 * onUploadDone: UPLOAD_SUCCESS_CODE with the reply body, or another code with an error message.
 */
public class UploadUtil {

	/**
	 * These codes go to onUploadDone; only code 1 means the message is the server's reply rather
	 * than an error text.
	 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static UploadUtil uploadUtil;

	/**
	 * There is one listener for the shared instance, so a later setOnUploadProcessListener
	 * replaces it, even for an upload that is already running.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * @param context the caller; the results go to the listener set before this call
	 */
	public void uploadFile(Context context, String filePath, final String requestURL, final Map<String, String> params) {
		// A null path and a path to a missing file both end in code 2, on the calling thread,
		// before any thread starts.
		final File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			sendDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				toUploadFile(file, requestURL, params);
			}
		}.start();
	}

	private void toUploadFile(File file, String requestURL, Map<String, String> params) {
		// A random UUID as the boundary makes it unlikely that the marker also occurs inside the
		// file's bytes.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// Each text field becomes one part: the boundary line, a disposition naming
					// the field, a blank line, the value, then CRLF.
					out.write(("--" + boundary + end
							+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + end + end
							+ param.getValue() + end).getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end
					+ "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));

			if (onUploadProcessListener != null) {
				// This gives the total that the later progress counts climb to.
				onUploadProcessListener.initUpload((int) file.length());
			}
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int sent = 0;
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					// sent is the running total; for example, a 10000-byte file reports 4096, 8192
					// and then 10000.
					sent += len;
					if (onUploadProcessListener != null) {
						onUploadProcessListener.onUploadProcess(sent);
					}
				}
			} finally {
				in.close();
			}
			// The CRLF closes the file part, and the boundary followed by "--" closes the whole
			// body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getResponseCode waits for the server's answer once the body is closed.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream reply = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while ((len = reply.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				reply.close();
				// The whole reply is read into memory, decoded as UTF-8 and trimmed before it is
				// passed on.
				sendDone(UPLOAD_SUCCESS_CODE, new String(body.toByteArray(), "UTF-8").trim());
			} else {
				sendDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendDone(int responseCode, String message) {
		// With no listener set, the outcome is dropped.
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, message);
		}
	}

	public interface OnUploadProcessListener {
		/** UPLOAD_SUCCESS_CODE with the server's reply, or another code with an error message. */
		void onUploadDone(int responseCode, String message);

		/** Bytes of the file sent so far. */
		void onUploadProcess(int uploadSize);

		/** The file's size, before any byte is sent. */
		void initUpload(int fileSize);
	}
}
