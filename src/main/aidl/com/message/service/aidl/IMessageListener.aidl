package com.message.service.aidl;

import cn.joysim.kmsg.service.KMessage;
import com.message.service.aidl.IChat;

/**
 * Callbacks of one chat. They arrive on the messaging layer's worker threads, not on the main
 * thread.
 */
interface IMessageListener {
	/** A message of this chat came in (already stored; its UIMsgId is set). */
	boolean processMessage(IChat chat, in KMessage msg);
	/** A sent message changed state: 10 sent, 40 read, 0 with realMsgId -1 failed. */
	void MsgStateChange(IChat chat, long realMsgId, int msgId, int state);
	/** The relay took the message with this ui id under msgId; msgId -1 means it failed. */
	void BindMsgId(int uiId, long msgId, long time);
	/** Where to upload the attachment of this ui id; ver <= 0 means the request failed. */
	void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt);
}
