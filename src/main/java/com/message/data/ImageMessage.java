package com.message.data;

import cn.joysim.kmsg.service.KMessage;

/**
 * thumbData is the Base64 thumbnail the sender attached; fileName the sender's local file;
 * basename and mUrl the uploaded picture's address.
 */
public class ImageMessage extends BaseMessage {

	public String thumbData;

	public String fileName;

	public String basename;

	public String mUrl;

	ImageMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		thumbData = kMessage.getExtendMsg();
		fileName = kMessage.getAttachPath();
		basename = kMessage.getMsgBody();
		mUrl = kMessage.getMsgBody();
	}
}
