package com.message.data;

import cn.joysim.kmsg.service.KMessage;

/**
 * A chat message as the chat list shows it, made from its KMessage by fromKMessage. type is the
 * KMessage type; msgId the relay's id (0 while sending, -1 send failed, -2 upload failed); status 0
 * sending, 10 sent, 20 received, 40 read.
 */
public class BaseMessage {

	public int type;

	public int msgId;

	public int mUIId;

	public int status;

	public int groupId;

	public boolean bSendOut;

	public String from;

	public String to;

	public boolean showTime;

	/** When it was sent, in milliseconds. */
	public long time;

	protected KMessage kMessage;

	protected BaseMessage(KMessage kMessage, boolean bSendOut, int status) {
		this.kMessage = kMessage;
		this.type = kMessage.getMsgType();
		this.msgId = (int) kMessage.getMsgId();
		this.mUIId = kMessage.getUIMsgId();
		this.status = status;
		this.groupId = kMessage.getGroupId();
		this.bSendOut = bSendOut;
		this.from = kMessage.getSrcKid();
		this.to = kMessage.getDesKid();
		this.time = kMessage.getMsgTime();
	}

	/**
	 * The list item for this message, or null for a type the chat list doesn't show (15, the
	 * answer to a question).
	 */
	public static BaseMessage fromKMessage(KMessage kMessage, boolean bSendOut, int status) {
		switch (kMessage.getMsgType()) {
		case 2:
			return new ImageMessage(kMessage, bSendOut, status);
		case 3:
			return new AudioMessage(kMessage, bSendOut, status);
		case 4:
			return new VideoMessage(kMessage, bSendOut, status);
		case 5:
			return new MapMessage(kMessage, bSendOut, status);
		case 8:
		case 10:
			HtmlMessage htmlMessage = new HtmlMessage(kMessage, bSendOut, status);
			htmlMessage.parseKMessage(kMessage);
			return htmlMessage;
		case 14:
			return new ReturnMessage(kMessage, bSendOut, status);
		case 15:
			return null;
		case 16:
			return new NewFriendNoteMessage(kMessage, bSendOut, status);
		default:
			return new TextMessage(kMessage, bSendOut, status);
		}
	}

	/**
	 * The view types of the chat list: one more than the highest message type.
	 */
	public static int getAllTypeCount() {
		return 17;
	}

	/**
	 * The KMessage to send again; it keeps this item's ui id, so the stored row is reused.
	 */
	public KMessage buildSendMessage() {
		kMessage.setUIMsgId(mUIId);
		return kMessage;
	}
}
