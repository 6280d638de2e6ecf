package com.message.ui.models;

import java.util.ArrayList;

/**
 * Reply holding a plain list of users, such as a search by name.
 */
public class JsonResultFriendList extends JsonStatus {

	private ArrayList<Friend> data = new ArrayList<Friend>();

	public ArrayList<Friend> getData() {
		return data;
	}

	public void setData(ArrayList<Friend> data) {
		this.data = data;
	}
}
