package com.message.ui.models;

/**
 * Friends changed since the last sync (update and del lists).
 * timestamp is the server time of this reply; the client sends it back to get only later changes.
 */
public class JsonFriendList {

	private long timestamp;

	private JsonFriend data = new JsonFriend();

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public JsonFriend getData() {
		return data;
	}

	public void setData(JsonFriend data) {
		this.data = data;
	}
}
