/*
 * A plain holder for one comment on a vote, the element type of a JsonVoteCommentList page. It has
 * no table annotations and is not Serializable, so it is neither stored locally nor sent whole
 * through Java serialization.
 */
package com.message.ui.models;

/**
 * A comment on a vote, with its author's id, name and icon.
 */
public class VoteComment {

	private long userid;

	private String name;

	private String icon;

	private String content;

	private String createtime;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
