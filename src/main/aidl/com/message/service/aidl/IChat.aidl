package com.message.service.aidl;

import cn.joysim.kmsg.service.KMessage;
import cn.joysim.kmsg.service.ServerMessage;
import com.message.service.Contact;
import com.message.service.aidl.IMessageListener;

/**
 * The conversation with one contact or group.
 */
interface IChat {
	Contact getParticipant();
	/** Stores the message (unless its UIMsgId is set already) and sends it. */
	void sendMessage(in KMessage msg);
	/** Reports a received message's state (40 = read) to its sender. */
	void sendMessageState(int msgId, int state);
	/** Deletes the stored message with this ui id. */
	void deleteMsg(int uiId);
	/** An open chat is on screen: its unread count stays 0 and no notification is posted. */
	void setOpen(boolean open);
	void sendServerMsg(in ServerMessage msg);
	void removeMessageListener(IMessageListener listener);
	int getUnreadMessageCount();
}
