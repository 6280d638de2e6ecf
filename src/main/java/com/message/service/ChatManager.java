/*
 * Keeps one Session binder per conversation and registers itself once as the connection's message
 * listener. Incoming messages are routed to the Session found by chatOf, and the Session's
 * listeners are told first; then either the unread count is cleared or a notification is posted.
 * Sends go the other way: the Session stores the message, hands it to the connection, and the
 * relay's reply updates storage before the listeners hear of it. The chats map is touched only
 * inside the synchronized chatOf and chats(), while service is written by KMsgService and read
 * here.
 */
package com.message.service;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.joysim.kmsg.service.KMessage;
import cn.joysim.kmsg.service.ServerMessage;

import com.alibaba.fastjson.JSONObject;
import com.message.kmsg.ConnectKMsgObject;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process's chats: one IChat per contact or group, fed by ConnectKMsgObject. KMsgService
 * hands it out from onBind; in the same process ChatManager.getInstance(context) gives it
 * directly. An incoming message goes to its chat's listeners, then, unless the chat is open, to
 * the running KMsgService's sendNotification on the main thread.
 */
public class ChatManager extends IChatManager.Stub {

	/**
	 * Rebuilt by getInstance whenever ConnectKMsgObject.getInstance returns a different object, so
	 * the listener registered in the constructor always belongs to the current connection.
	 */
	private static ChatManager instance;

	private final ConnectKMsgObject connection;

	private final ChatMessageStorage storage;

	/**
	 * Keys are "g" plus the group id for groups and the contact KID otherwise.
	 */
	private final Map<String, Session> chats = new HashMap<String, Session>();

	/**
	 * Set in KMsgService.onCreate and cleared in onDestroy; volatile so the message callback reads
	 * the latest value without taking a lock.
	 */
	volatile KMsgService service;

	private final Handler mainThread = new Handler(Looper.getMainLooper());

	private ChatManager(Context context) {
		connection = ConnectKMsgObject.getInstance(context);
		storage = ChatMessageStorage.getInstance(context);
		connection.addMessageListener(new IMessageListener.Stub() {
			@Override
			public boolean processMessage(IChat ignored, final KMessage msg) throws RemoteException {
				// A group message gets a null KID, so Contact fills in the group's own KID. Group
				// 7 thus maps to key "g7", the same Session that createChat returns for group 7
				// whatever KID it was given.
				final Contact contact = new Contact(msg.getGroupId() > 0 ? null : msg.getSrcKid(), msg.getGroupId());
				final Session chat = chatOf(contact);
				// The list is copy-on-write, so removing a listener inside this loop does not
				// disturb the iteration.
				for (IMessageListener l : chat.listeners) {
					try {
						l.processMessage(chat, msg);
					} catch (DeadObjectException e) {
						// DeadObjectException extends RemoteException, so it must be caught first;
						// listeners whose process has died are dropped here.
						chat.listeners.remove(l);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// The local copy keeps the posted Runnable bound to the service read now, even if
				// onDestroy clears the field before the Runnable runs.
				final KMsgService running = service;
				if (chat.open) {
					storage.clearUnread(owner(), contact.getKID(), contact.getGroupId());
				} else if (running != null) {
					// On the service's main thread: the notification code makes Handlers.
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							running.sendNotification(contact, chat, msg);
						}
					});
				}
				return true;
			}

			@Override
			public void MsgStateChange(IChat ignored, long realMsgId, int msgId, int state) throws RemoteException {
				// A state change names no chat, so it goes to the listeners of every chat.
				for (Session chat : chats()) {
					for (IMessageListener l : chat.listeners) {
						try {
							l.MsgStateChange(chat, realMsgId, msgId, state);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void BindMsgId(int uiId, long msgId, long time) {
			}

			@Override
			public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {
			}
		});
	}

	public static synchronized ChatManager getInstance(Context context) {
		ConnectKMsgObject connection = ConnectKMsgObject.getInstance(context);
		if (instance == null || instance.connection != connection) {
			instance = new ChatManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public IChat createChat(Contact contact, IMessageListener listener) {
		Session chat = chatOf(contact);
		if (listener != null && !chat.listeners.contains(listener)) {
			chat.listeners.add(listener);
		}
		return chat;
	}

	@Override
	public String getUserKid() {
		return connection.getCurrentStoreKid();
	}

	private String owner() {
		return connection.getCurrentStoreKid();
	}

	private synchronized Session chatOf(Contact contact) {
		// For example, group 12 gives key "g12" and a user gives its KID string, so a group is
		// never confused with a user.
		String key = contact.getGroupId() > 0 ? "g" + contact.getGroupId() : contact.getKID();
		Session chat = chats.get(key);
		if (chat == null) {
			chat = new Session(contact);
			chats.put(key, chat);
		}
		return chat;
	}

	private synchronized Session[] chats() {
		// The array is a snapshot taken under the lock, so callers can loop over it while other
		// threads add chats.
		return chats.values().toArray(new Session[0]);
	}

	private class Session extends IChat.Stub {

		final Contact contact;

		final List<IMessageListener> listeners = new CopyOnWriteArrayList<IMessageListener>();

		volatile boolean open;

		Session(Contact contact) {
			this.contact = contact;
		}

		@Override
		public Contact getParticipant() {
			return contact;
		}

		/**
		 * Stores the message (status 0, or back to 0 when sent again) and sends it. The relay's
		 * answer comes as BindMsgId (msgId -1 on failure) and MsgStateChange (10 sent, 0 failed).
		 */
		@Override
		public void sendMessage(final KMessage msg) {
			// When a group id is set, the message goes to the group and its destination KID is
			// left unchanged.
			if (contact.getGroupId() > 0) {
				msg.setGroupId(contact.getGroupId());
			} else {
				msg.setDesKid(contact.getKID());
			}
			if (TextUtils.isEmpty(msg.getSrcKid())) {
				msg.setSrcKid(owner());
			}
			// A ui id of 0 marks a new message, which is stored with status 0. Sending again
			// resets the stored message's msgId, time and status to 0 and its own time.
			if (msg.getUIMsgId() == 0) {
				msg.setUIMsgId(storage.saveMessage(msg, true, owner(), 0));
			} else {
				storage.bindMsgId(msg.getUIMsgId(), 0, msg.getMsgTime(), 0);
			}
			connection.sendMessage(msg, new ConnectKMsgObject.Result() {
				@Override
				public void done(JSONObject reply) {
					// Only status 1 counts as sent. A reply of {status:1, msgId:55, time:T} stores
					// msgId 55, time T and state 10; a null or other reply stores -1, the
					// message's own time and 0.
					boolean sent = reply != null && reply.getIntValue("status") == 1;
					long msgId = sent ? reply.getLongValue("msgId") : -1;
					long time = sent ? reply.getLongValue("time") : msg.getMsgTime();
					int state = sent ? 10 : 0;
					msg.setMsgId(msgId);
					storage.bindMsgId(msg.getUIMsgId(), msgId, time, state);
					for (IMessageListener l : listeners) {
						try {
							l.BindMsgId(msg.getUIMsgId(), msgId, time);
							l.MsgStateChange(Session.this, msgId, msg.getUIMsgId(), state);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@Override
		public void sendMessageState(int msgId, int state) {
			storage.updateStatus(owner(), msgId, state);
			connection.sendMessageState(msgId, state);
		}

		@Override
		public void deleteMsg(int uiId) {
			storage.deleteMessage(uiId);
		}

		@Override
		public void setOpen(boolean open) {
			this.open = open;
			if (open) {
				storage.clearUnread(owner(), contact.getKID(), contact.getGroupId());
			}
		}

		/**
		 * Asks the relay where to upload an attachment. A request without a ui id belongs to the
		 * newest unsent message of this chat with that file.
		 */
		@Override
		public void sendServerMsg(ServerMessage msg) {
			// The ui id stays 0 when no unsent message of this chat has that attachment path.
			if (msg.getUIMsgId() == 0) {
				msg.setUIMsgId(storage.findUnsentByAttach(owner(), contact.getKID(), contact.getGroupId(), msg.getAttachPath()));
			}
			final int uiId = msg.getUIMsgId();
			connection.sendServerMessage(msg, new ConnectKMsgObject.Result() {
				@Override
				public void done(JSONObject reply) {
					// On failure the listeners get version 0 and null url and verify.
					boolean ok = reply != null && reply.getIntValue("status") == 1;
					for (IMessageListener l : listeners) {
						try {
							l.AttachUpLoad(uiId, ok ? reply.getIntValue("ver") : 0, ok ? reply.getString("url") : null,
									ok ? reply.getString("verify") : null);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		@Override
		public void removeMessageListener(IMessageListener listener) {
			listeners.remove(listener);
		}

		@Override
		public int getUnreadMessageCount() {
			// The count is read from storage on each call, so it reflects clearUnread immediately.
			return storage.getUnreadCount(owner(), contact.getKID(), contact.getGroupId());
		}
	}
}
