/*
 * Replacement for the gau net library (not served by any registry): one request, its headers, the
 * operator that turns the reply into a response, and the listener.
 */
package com.gau.utils.net.request;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.operator.IHttpOperator;

import java.util.LinkedHashMap;
import java.util.Map;

public class THttpRequest {
	private final String mUrl;
	private final byte[] mPostData;
	private final IConnectListener mListener;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private IHttpOperator mOperator;

	/** postData null makes a GET, else a POST of those bytes. */
	public THttpRequest(String url, byte[] postData, IConnectListener listener) {
		mUrl = url;
		mPostData = postData;
		mListener = listener;
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void setOperator(IHttpOperator operator) {
		mOperator = operator;
	}

	public String getUrl() {
		return mUrl;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public IConnectListener getListener() {
		return mListener;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public IHttpOperator getOperator() {
		return mOperator;
	}

	@Override
	public String toString() {
		return "THttpRequest " + mUrl;
	}
}
