package com.message.data;

import cn.joysim.kmsg.service.KMessage;

/**
 * fileName is the sender's local recording; mUrl the uploaded one.
 */
public class AudioMessage extends BaseMessage {

	public String fileName;

	public String mUrl;

	AudioMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		fileName = kMessage.getAttachPath();
		mUrl = kMessage.getMsgBody();
	}
}
