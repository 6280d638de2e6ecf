/*
 * A plain holder for one comment under a notice, as the server lists it. It has no table
 * annotations, so it is never stored locally, and createtime stays the server's string, unparsed.
 */
package com.message.ui.models;

import java.io.Serializable;

/**
 * One comment under a notice, with its author's name, icon, sex and follow state.
 */
public class CricleNoticeComment implements Serializable {

	/**
	 * Java serialization checks this value on read, so changing it breaks streams written before
	 * the change.
	 */
	private static final long serialVersionUID = 1L;

	private String content;

	private String createtime;

	private String icon;

	private int sex;

	private String username;

	private int verattensum;

	private int flagatten;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getVerattensum() {
		return verattensum;
	}

	public void setVerattensum(int verattensum) {
		this.verattensum = verattensum;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}
}
