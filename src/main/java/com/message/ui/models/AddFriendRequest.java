package com.message.ui.models;

/**
 * A friend request, holding the user who sent it.
 */
public class AddFriendRequest {

	private UserSimpleInfo userSimpleInfo;

	public UserSimpleInfo getUserSimpleInfo() {
		return userSimpleInfo;
	}

	public void setUserSimpleInfo(UserSimpleInfo userSimpleInfo) {
		this.userSimpleInfo = userSimpleInfo;
	}
}
