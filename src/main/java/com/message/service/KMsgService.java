package com.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.joysim.kmsg.service.KMessage;

import com.message.kmsg.ConnectKMsgObject;
import com.message.service.aidl.IChat;

/**
 * The message service, started by ConnectKMsgObject.connectToServer under the class name given
 * to setKmsgService. While it runs, incoming messages of chats that are not open reach
 * sendNotification; onBind hands out the ChatManager.
 */
public class KMsgService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ChatManager.getInstance(this).service = this;
	}

	@Override
	public void onDestroy() {
		ChatManager manager = ChatManager.getInstance(this);
		if (manager.service == this) {
			manager.service = null;
		}
		super.onDestroy();
	}

	/**
	 * Restarted by the system after the process died (no intent), the login is gone: the app is
	 * asked to log in again through its CheckLoginReceiver.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null && !ConnectKMsgObject.getInstance(this).userCacheCanUse()) {
			sendBroadcast(new Intent("CheckLoginReceiver"));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return ChatManager.getInstance(this);
	}

	/**
	 * Called on the main thread for each message that came in while its chat was not open; the
	 * message is already stored. Subclasses post the system notification.
	 */
	public void sendNotification(Contact c, IChat chat, KMessage kmsg) {
	}
}
