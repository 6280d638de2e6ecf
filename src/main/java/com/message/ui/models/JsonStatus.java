package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The reply envelope of every server call ({"status":"1","message":...}), base of the Json*
 * replies. RequestHelper also stores one row per cache key (cmd) with the last sync timeStamp.
 */
@Table(name = "JsonStatus")
public class JsonStatus {

	@Id
	@Column(column = "_id")
	@JSONField(serialize = false, deserialize = false, name = "_id")
	private long _id;

	@Column(column = "cmd")
	@JSONField(serialize = false, deserialize = false)
	private String cmd;

	@Column(column = "status")
	private String status;

	@Column(column = "message")
	private String message;

	@Column(column = "timeStamp")
	@JSONField(serialize = false, deserialize = false)
	private long timeStamp;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
