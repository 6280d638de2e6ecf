package com.message.ui.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A member of a chat group: the member's Friend fields plus the group id. Rows are kept per
 * (groupid, ownerid).
 */
@Table(name = "GroupMember")
public class GroupMember extends Friend {

	private static final long serialVersionUID = 1L;

	@Column(column = "groupid")
	private int groupid;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
}
