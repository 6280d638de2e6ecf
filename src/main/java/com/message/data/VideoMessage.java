package com.message.data;

import cn.joysim.kmsg.service.KMessage;

/**
 * thumbData is the Base64 thumbnail the sender attached; fileName the sender's local file; mUrl
 * the uploaded video.
 */
public class VideoMessage extends BaseMessage {

	public String thumbData;

	public String fileName;

	public String mUrl;

	VideoMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		thumbData = kMessage.getExtendMsg();
		fileName = kMessage.getAttachPath();
		mUrl = kMessage.getMsgBody();
	}
}
