package com.dorbelor.pm.model;

import com.message.ui.models.NewUserSimpleInfo;

import java.util.ArrayList;

/**
 * One page of followed or following users: page is this page's number, pageCount the number of pages.
 */
public class JsonMyFansData {

	private ArrayList<NewUserSimpleInfo> data = new ArrayList<NewUserSimpleInfo>();

	private int page;

	private int pageCount;

	public ArrayList<NewUserSimpleInfo> getData() {
		return data;
	}

	public void setData(ArrayList<NewUserSimpleInfo> data) {
		this.data = data;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
