package com.message.ui.models;

/**
 * Chat groups changed since the last sync (update and del lists).
 * timestamp is the server time of this reply; the client sends it back to get only later changes.
 */
public class JsonGroupList {

	private long timestamp;

	private JsonGroup data = new JsonGroup();

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public JsonGroup getData() {
		return data;
	}

	public void setData(JsonGroup data) {
		this.data = data;
	}
}
