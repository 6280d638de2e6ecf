/*
 * Extends JsonStatus with a JsonMyActInfoData as data, which is null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

public class JsonResultMyActInfo extends JsonStatus {

	private JsonMyActInfoData data;

	public JsonMyActInfoData getData() {
		return data;
	}

	public void setData(JsonMyActInfoData data) {
		this.data = data;
	}

}
