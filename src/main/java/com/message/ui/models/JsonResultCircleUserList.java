package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of circle members: page is this page's number, pagecount the number of pages.
 */
public class JsonResultCircleUserList {

	private ArrayList<CircleUser> data = new ArrayList<CircleUser>();

	private int page;

	private int pagecount;

	public ArrayList<CircleUser> getData() {
		return data;
	}

	public void setData(ArrayList<CircleUser> data) {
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
