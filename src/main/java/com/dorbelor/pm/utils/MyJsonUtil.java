/*
 * Builds a flat JSON object string. Each put appends a quoted key:value pair and a trailing comma,
 * and toString drops the last comma and closes the brace.
 */
package com.dorbelor.pm.utils;

import com.alibaba.fastjson.JSON;

public class MyJsonUtil {
	private String jsonString;

	public void put(String key, String value) {
		if (jsonString == null) {
			jsonString = "{";
		}
		// For example, put("a","b") leaves {"a":"b", and toString then yields {"a":"b"}.
		jsonString += JSON.toJSONString(key) + ":" + JSON.toJSONString(value) + ",";
	}

	@Override
	public String toString() {
		// When put was never called, this returns null rather than "{}".
		if (jsonString == null) {
			return null;
		}
		jsonString = jsonString.substring(0, jsonString.length() - 1);
		jsonString = jsonString + "}";
		return jsonString;
	}

}
