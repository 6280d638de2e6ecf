package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of circles: page is this page's number, pagecount the number of pages.
 */
public class JsonCircleList {

	private ArrayList<Circle> data = new ArrayList<Circle>();

	private int page;

	private int pagecount;

	public ArrayList<Circle> getData() {
		return data;
	}

	public void setData(ArrayList<Circle> data) {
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
