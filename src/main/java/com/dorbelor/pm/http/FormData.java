package com.dorbelor.pm.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a form post, in the order they were added.
 */
public class FormData {

	private List<NameValuePair> mNvps = new ArrayList<NameValuePair>();

	public void addParam(String name, String value) {
		mNvps.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getNvps() {
		return mNvps;
	}
}
