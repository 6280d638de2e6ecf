/*
 * A new-friend note (type 16); each call reads its text from the wrapped KMessage body.
 */
package com.message.data;

import cn.joysim.kmsg.service.KMessage;

public class NewFriendNoteMessage extends BaseMessage {

	NewFriendNoteMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
	}

	public String getMsgBody() {
		return kMessage.getMsgBody();
	}
}
