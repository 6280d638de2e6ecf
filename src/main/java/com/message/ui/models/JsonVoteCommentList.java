package com.message.ui.models;

import java.util.ArrayList;

/**
 * One page of vote comments: page is this page's number, pagecount the number of pages.
 */
public class JsonVoteCommentList {

	private ArrayList<VoteComment> data = new ArrayList<VoteComment>();

	private int page;

	private int pagecount;

	public ArrayList<VoteComment> getData() {
		return data;
	}

	public void setData(ArrayList<VoteComment> data) {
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
