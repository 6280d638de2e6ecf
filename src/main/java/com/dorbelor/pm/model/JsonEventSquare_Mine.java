package com.dorbelor.pm.model;

import com.message.ui.models.JsonStatus;

import java.util.ArrayList;

/**
 * Reply to getSuperNoticeList: data.data is one page of the feed of activities and posts.
 */
public class JsonEventSquare_Mine extends JsonStatus {

	private EventSquareList data = new EventSquareList();

	public EventSquareList getData() {
		return data;
	}

	public void setData(EventSquareList data) {
		this.data = data;
	}

	public static class EventSquareList {

		private ArrayList<EventSquare> data = new ArrayList<EventSquare>();

		public ArrayList<EventSquare> getData() {
			return data;
		}

		public void setData(ArrayList<EventSquare> data) {
			this.data = data;
		}
	}
}
