package com.message.ui.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a message from a system account, a JSON object such as
 * {"type":2,"actid":12,"friendUid":0,"pic":"","content":"..."}. type says what happened; actid and
 * friendUid name the activity or user it concerns. A body that is not JSON keeps type 0 and is
 * its own content.
 */
public class NotificationMsg {

	private int type;

	private long actid;

	private long friendUid;

	private String pic;

	private String content;

	public NotificationMsg(String body) {
		content = body;
		try {
			JSONObject json = new JSONObject(body);
			type = json.optInt("type");
			actid = json.optLong("actid");
			friendUid = json.optLong("friendUid");
			pic = json.optString("pic");
			content = json.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public long getActid() {
		return actid;
	}

	public long getFriendUid() {
		return friendUid;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}
}
