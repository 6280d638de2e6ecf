package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of notices: page is this page's number, pagecount the number of pages.
 */
public class JsonCircleNoticeList {

	private ArrayList<CricleNotice> data = new ArrayList<CricleNotice>();

	private int page;

	private int pagecount;

	public ArrayList<CricleNotice> getData() {
		return data;
	}

	public void setData(ArrayList<CricleNotice> data) {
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
