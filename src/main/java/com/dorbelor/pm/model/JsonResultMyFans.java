/*
 * Extends JsonStatus with a JsonMyFansData as data, which is null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

public class JsonResultMyFans extends JsonStatus {

	private JsonMyFansData data;

	public JsonMyFansData getData() {
		return data;
	}

	public void setData(JsonMyFansData data) {
		this.data = data;
	}
}
