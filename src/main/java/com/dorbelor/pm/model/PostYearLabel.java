/*
 * Groups CricleNotice posts under one year string, following the same pattern ActYearLabel uses
 * for activities.
 */
package com.dorbelor.pm.model;

import com.message.ui.models.CricleNotice;

import java.util.ArrayList;
import java.util.List;

public class PostYearLabel {
	private String year;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	private List<CricleNotice> postInfoList;

	public List<CricleNotice> getPostInfoList() {
		return postInfoList;
	}

	public void setPostInfoList(List<CricleNotice> postInfoList) {
		this.postInfoList = postInfoList;
	}

	/**
	 * The list is created on the first add, so getPostInfoList returns null until add or
	 * setPostInfoList has been called.
	 */
	public void add(CricleNotice itemData) {
		if (postInfoList != null) {
			postInfoList.add(itemData);
		} else {
			postInfoList = new ArrayList<CricleNotice>();
			postInfoList.add(itemData);
		}
	}
}
