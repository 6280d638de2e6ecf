/*
 * Extends JsonStatus with a JsonNearUserList as data, which is null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

public class JsonResultNearUserList extends JsonStatus {

	private JsonNearUserList data;

	public JsonNearUserList getData() {
		return data;
	}

	public void setData(JsonNearUserList data) {
		this.data = data;
	}
}
