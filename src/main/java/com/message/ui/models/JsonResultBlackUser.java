/*
 * Parses the blocked-user reply on top of JsonStatus's status and message.
 */
package com.message.ui.models;

import java.util.ArrayList;

/**
 * Reply to getListBlackUser: data.data lists the blocked users.
 */
public class JsonResultBlackUser extends JsonStatus {

	/**
	 * Starts non-null, so getData().getData() gives an empty list when the reply has no data key.
	 */
	private BlackUserList data = new BlackUserList();

	public BlackUserList getData() {
		return data;
	}

	public void setData(BlackUserList data) {
		this.data = data;
	}

	public static class BlackUserList {

		private ArrayList<Friend> data = new ArrayList<Friend>();

		public ArrayList<Friend> getData() {
			return data;
		}

		public void setData(ArrayList<Friend> data) {
			this.data = data;
		}
	}
}
