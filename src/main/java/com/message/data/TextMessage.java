/*
 * The chat item for every type that fromKMessage does not match; it keeps the body as text.
 */
package com.message.data;

import cn.joysim.kmsg.service.KMessage;

public class TextMessage extends BaseMessage {

	public String text;

	TextMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		text = kMessage.getMsgBody();
	}
}
