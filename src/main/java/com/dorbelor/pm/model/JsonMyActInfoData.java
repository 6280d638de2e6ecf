package com.dorbelor.pm.model;

/**
 * One page of my activities, sorted into the buckets of JsonMyActInfoList: page is this page's
 * number, pagecount the number of pages.
 */
public class JsonMyActInfoData {

	private JsonMyActInfoList data;

	private int page;

	private int pagecount;

	public JsonMyActInfoList getData() {
		return data;
	}

	public void setData(JsonMyActInfoList data) {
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
