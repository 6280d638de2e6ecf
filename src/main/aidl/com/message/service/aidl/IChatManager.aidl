package com.message.service.aidl;

import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;

interface IChatManager {
	/** The one chat with this contact or group; the listener, if not null, is added to it. */
	IChat createChat(in Contact contact, IMessageListener listener);
	/** The logged-in user's KID string. */
	String getUserKid();
}
