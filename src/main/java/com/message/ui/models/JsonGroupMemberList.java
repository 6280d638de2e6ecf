package com.message.ui.models;

/**
 * Group members changed since the last sync (update and del lists).
 * timestamp is the server time of this reply; the client sends it back to get only later changes.
 */
public class JsonGroupMemberList {

	private long timestamp;

	private JsonGroupMember data = new JsonGroupMember();

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public JsonGroupMember getData() {
		return data;
	}

	public void setData(JsonGroupMember data) {
		this.data = data;
	}
}
