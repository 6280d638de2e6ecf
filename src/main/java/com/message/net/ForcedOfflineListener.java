package com.message.net;

/**
 * Told when the relay logs this user out because the account logged in elsewhere, and when the
 * user is removed from a group.
 */
public interface ForcedOfflineListener {

	boolean ForcedOfflineCome(int appId4, int uid);

	boolean DelGroupMemberCome(int appId4, int groupId, long createUid, long noticeUid);
}
