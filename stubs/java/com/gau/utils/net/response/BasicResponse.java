/*
 * Replacement for the gau net library (not served by any registry): a response of a given type.
 */
package com.gau.utils.net.response;

public class BasicResponse implements IResponse {
	private final int mType;
	private final Object mResponse;

	public BasicResponse(int type, Object response) {
		mType = type;
		mResponse = response;
	}

	@Override
	public int getResponseType() {
		return mType;
	}

	@Override
	public Object getResponse() {
		return mResponse;
	}
}
