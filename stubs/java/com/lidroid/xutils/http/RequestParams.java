/*
 * Replacement for xUtils 2 (not served by any registry): the query string, form fields and files
 * of a request. Files turn the body into multipart/form-data; setLinkedFileParams() keeps the
 * file parts in the order they were added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	String contentType;
	final List<String[]> queryStringParams = new ArrayList<String[]>();
	final List<String[]> bodyParams = new ArrayList<String[]>();
	Map<String, File> fileParams = new HashMap<String, File>();

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setLinkedFileParams() {
		fileParams = new LinkedHashMap<String, File>(fileParams);
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}
}
