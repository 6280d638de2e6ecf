package com.dorbelor.pm.model;

import java.util.ArrayList;

/**
 * One page of activities: page is this page's number, pagecount the number of pages.
 */
public class JsonActDetailList {

	private ArrayList<ActDetailInfo> data = new ArrayList<ActDetailInfo>();

	private int page;

	private int pagecount;

	public ArrayList<ActDetailInfo> getData() {
		return data;
	}

	public void setData(ArrayList<ActDetailInfo> data) {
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
