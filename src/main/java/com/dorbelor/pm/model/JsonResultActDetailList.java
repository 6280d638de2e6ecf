/*
 * Extends JsonStatus with a JsonActDetailList as data, which is null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

public class JsonResultActDetailList extends JsonStatus {

	private JsonActDetailList data;

	public JsonActDetailList getData() {
		return data;
	}

	public void setData(JsonActDetailList data) {
		this.data = data;
	}
}
