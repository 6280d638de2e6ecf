package com.message.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.joysim.kmsg.data.KID;

/**
 * The other side of a chat: a user (groupId 0, kid = the user's KID string) or a group (groupId
 * above 0). A group given without a kid gets the group's own KID, type 1, so that getKID() always
 * parses.
 */
public class Contact implements Parcelable {

	private final String kid;

	private final int groupId;

	public Contact(String kid, int groupId) {
		this.kid = TextUtils.isEmpty(kid) && groupId > 0 ? new KID(0, groupId, (short) 1).toString() : kid;
		this.groupId = groupId;
	}

	public String getKID() {
		return kid;
	}

	public int getGroupId() {
		return groupId;
	}

	/**
	 * The user id (or group id) of the contact's KID, as an int.
	 */
	public int getID() {
		return (int) new KID(kid).getUserId();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(kid);
		out.writeInt(groupId);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			return new Contact(in.readString(), in.readInt());
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
