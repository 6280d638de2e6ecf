/*
 * Extends JsonStatus with an EventSquareRecommend as data, which starts as an empty instance so
 * getData is non-null until replaced.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

// 组织广场推荐
public class JsonEventSquareRecommend extends JsonStatus {
	EventSquareRecommend data = new EventSquareRecommend();

	public EventSquareRecommend getData() {
		return data;
	}

	public void setData(EventSquareRecommend data) {
		this.data = data;
	}

}
