/*
 * Extends JsonStatus with one ActDetailInfo as data, which is null until setData is called.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

public class JsonResultActDetailInfo extends JsonStatus {

	private ActDetailInfo data;

	public ActDetailInfo getData() {
		return data;
	}
	public void setData(ActDetailInfo data) {
		this.data = data;
	}
}
