package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of the users who chose a vote option: page is this page's number, pagecount the number of pages.
 */
public class JsonResultVoteUserList {

	private ArrayList<VoteUser> data = new ArrayList<VoteUser>();

	private int page;

	private int pagecount;

	public ArrayList<VoteUser> getData() {
		return data;
	}

	public void setData(ArrayList<VoteUser> data) {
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
