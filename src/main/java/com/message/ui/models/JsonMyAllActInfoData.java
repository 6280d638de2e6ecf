package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of activities: page is this page's number, pagecount the number of pages.
 */
public class JsonMyAllActInfoData {

	private ArrayList<ActSimpleInfo> data = new ArrayList<ActSimpleInfo>();

	private int page;

	private int pagecount;

	public ArrayList<ActSimpleInfo> getData() {
		return data;
	}

	public void setData(ArrayList<ActSimpleInfo> data) {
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
