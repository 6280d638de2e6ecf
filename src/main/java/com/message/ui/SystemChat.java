package com.message.ui;

import android.content.Intent;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;

import com.message.kmsg.ConnectKMsgObject;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IMessageListener;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.NotificationMsg;
import com.pelnodor.BaseApplication;

/**
 * Watches the incoming messages, while the main screen lives, for friend requests: a new-friend
 * note (type 16) or the system account's (20201642) notice of type 8. Each one is broadcast as
 * ConstantUtil2.AddFriendAction, which puts the notice dot on the messages tab.
 */
public class SystemChat {

	private static SystemChat instance;

	private IMessageListener listener;

	public static synchronized SystemChat getInstance() {
		if (instance == null) {
			instance = new SystemChat();
		}
		return instance;
	}

	public synchronized void startListener() {
		if (listener != null) {
			return;
		}
		listener = new IMessageListener.Stub() {
			@Override
			public boolean processMessage(IChat chat, KMessage msg) {
				if (msg.getMsgType() == 16 || (msg.getMsgType() == 1
						&& new KID(msg.getSrcKid()).getUserId() == ConstantUtil2.NHVA_DynamicTxid
						&& new NotificationMsg(msg.getMsgBody()).getType() == 8)) {
					BaseApplication.getInstance().sendBroadcast(new Intent(ConstantUtil2.AddFriendAction));
				}
				return false;
			}

			@Override
			public void MsgStateChange(IChat chat, long realMsgId, int msgId, int state) {
			}

			@Override
			public void BindMsgId(int uiId, long msgId, long time) {
			}

			@Override
			public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {
			}
		};
		ConnectKMsgObject.getInstance(BaseApplication.getInstance()).addMessageListener(listener);
	}

	public synchronized void stopListener() {
		if (listener != null) {
			ConnectKMsgObject.getInstance(BaseApplication.getInstance()).removeMessageListener(listener);
			listener = null;
		}
	}
}
