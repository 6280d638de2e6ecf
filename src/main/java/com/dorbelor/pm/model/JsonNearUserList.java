package com.dorbelor.pm.model;

import java.util.ArrayList;

/**
 * One page of users near a point: page is this page's number, pagecount the number of pages.
 */
public class JsonNearUserList {

	private ArrayList<NearUserInfo> data = new ArrayList<NearUserInfo>();

	private int page;

	private int pagecount;

	public ArrayList<NearUserInfo> getData() {
		return data;
	}

	public void setData(ArrayList<NearUserInfo> data) {
		this.data = data;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
}
