package com.dorbelor.pm.model;

import com.message.ui.models.JsonCircleNoticeList;
import com.message.ui.models.JsonStatus;

/**
 * Reply to listActNotice: data.data lists the posts in an activity.
 */
public class JsonActivityNotice extends JsonStatus {

	private JsonCircleNoticeList data = new JsonCircleNoticeList();

	public JsonCircleNoticeList getData() {
		return data;
	}

	public void setData(JsonCircleNoticeList data) {
		this.data = data;
	}
}
