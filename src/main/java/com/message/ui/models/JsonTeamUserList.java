package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of department members: page is this page's number, pagecount the number of pages.
 */
public class JsonTeamUserList {

	private ArrayList<TeamUser> data = new ArrayList<TeamUser>();

	private int page;

	private int pagecount;

	public ArrayList<TeamUser> getData() {
		return data;
	}

	public void setData(ArrayList<TeamUser> data) {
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
