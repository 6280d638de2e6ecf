package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of a list: page is this page's number, pagecount the number of pages. The page
 * wrappers name what the list holds.
 */
public class JsonPage<T> {

	private ArrayList<T> data = new ArrayList<T>();

	private int page;

	private int pagecount;

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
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
