package com.message.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.joysim.kmsg.service.KMessage;

import com.message.data.BaseMessage;
import com.message.kmsg.ConnectKMsgObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local chat history (table message, one row per message, keyed by its ui id) and the
 * conversation list (table last: per conversation the newest message, the unread count and the
 * pin). Rows belong to an owner, the KID of the user they were stored for; an empty owner means
 * the logged-in user. A conversation is (owner, contact KID, 0) for a user and (owner, "",
 * groupId) for a group, whatever contact KID a group is given with.
 */
public class ChatMessageStorage extends SQLiteOpenHelper {

	/** updataMessage flags: the body, and the extend message (thumbnail). */
	public static final int UPDATE_BODY = 0x10;

	public static final int UPDATE_EXTEND = 0x100;

	private static final String CONVERSATION = "owner = ? AND contact = ? AND groupId = ?";

	private static ChatMessageStorage instance;

	private final Context context;

	/** One conversation of the list, newest first (pinned ones before the rest). */
	public static class LastMessage {
		public String contactKid;
		public int groupId;
		public int uiId;
		public int type;
		public String body;
		public long time;
		public int unread;
		public boolean top;
	}

	private ChatMessageStorage(Context context) {
		super(context, "kmsg_chat.db", null, 1);
		this.context = context;
	}

	public static synchronized ChatMessageStorage getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ChatMessageStorage(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (uiid INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, contact TEXT, groupId INTEGER,"
				+ " msgId INTEGER, type INTEGER, sendOut INTEGER, status INTEGER, src TEXT, des TEXT, body TEXT,"
				+ " extend TEXT, attach TEXT, fileSize INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE last (owner TEXT, contact TEXT, groupId INTEGER, uiid INTEGER, type INTEGER,"
				+ " body TEXT, time INTEGER, unread INTEGER DEFAULT 0, top INTEGER DEFAULT 0, PRIMARY KEY (owner, contact, groupId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String owner(String owner) {
		String kid = TextUtils.isEmpty(owner) ? ConnectKMsgObject.getInstance(context).getCurrentStoreKid() : owner;
		// Nobody logged in (a visitor): an owner that no conversation has.
		return kid == null ? "" : kid;
	}

	private String[] conversation(String owner, String contactKid, int groupId) {
		return new String[] { owner(owner), groupId > 0 || contactKid == null ? "" : contactKid, String.valueOf(groupId) };
	}

	/**
	 * Stores a message and makes it the newest of its conversation; a received one counts as
	 * unread. Returns its ui id.
	 */
	public synchronized int saveMessage(KMessage msg, boolean bSendOut, String owner, int status) {
		String[] conversation = conversation(owner, bSendOut ? msg.getDesKid() : msg.getSrcKid(), msg.getGroupId());
		ContentValues values = new ContentValues();
		values.put("owner", conversation[0]);
		values.put("contact", conversation[1]);
		values.put("groupId", msg.getGroupId());
		values.put("msgId", msg.getMsgId());
		values.put("type", msg.getMsgType());
		values.put("sendOut", bSendOut ? 1 : 0);
		values.put("status", status);
		values.put("src", msg.getSrcKid());
		values.put("des", msg.getDesKid());
		values.put("body", msg.getMsgBody());
		values.put("extend", msg.getExtendMsg());
		values.put("attach", msg.getAttachPath());
		values.put("fileSize", msg.getFileSize());
		values.put("time", msg.getMsgTime());
		SQLiteDatabase db = getWritableDatabase();
		int uiId = (int) db.insert("message", null, values);
		ContentValues last = new ContentValues();
		last.put("uiid", uiId);
		last.put("type", msg.getMsgType());
		last.put("body", msg.getMsgBody());
		last.put("time", msg.getMsgTime());
		if (db.update("last", last, CONVERSATION, conversation) == 0) {
			last.put("owner", conversation[0]);
			last.put("contact", conversation[1]);
			last.put("groupId", msg.getGroupId());
			db.insert("last", null, last);
		}
		if (!bSendOut) {
			db.execSQL("UPDATE last SET unread = unread + 1 WHERE " + CONVERSATION, conversation);
		}
		return uiId;
	}

	/**
	 * Writes the fields that fields names (UPDATE_BODY, UPDATE_EXTEND) of the message with msg's
	 * ui id, and its file size.
	 */
	public synchronized void updataMessage(KMessage msg, boolean bSendOut, String owner, int fields) {
		ContentValues values = new ContentValues();
		values.put("fileSize", msg.getFileSize());
		if ((fields & UPDATE_BODY) != 0) {
			values.put("body", msg.getMsgBody());
		}
		if ((fields & UPDATE_EXTEND) != 0) {
			values.put("extend", msg.getExtendMsg());
		}
		getWritableDatabase().update("message", values, "uiid = ?", new String[] { String.valueOf(msg.getUIMsgId()) });
	}

	public synchronized void updateMessageBody(int uiId, String body) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		getWritableDatabase().update("message", values, "uiid = ?", new String[] { String.valueOf(uiId) });
	}

	/**
	 * Gives a sent message the relay's id and time and a status.
	 */
	public synchronized void bindMsgId(int uiId, long msgId, long time, int status) {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("time", time);
		values.put("status", status);
		getWritableDatabase().update("message", values, "uiid = ?", new String[] { String.valueOf(uiId) });
	}

	/**
	 * Sets the status of the owner's message with this relay id; returns its ui id, 0 if none.
	 */
	public synchronized int updateStatus(String owner, long msgId, int status) {
		String[] args = { owner(owner), String.valueOf(msgId) };
		int uiId = 0;
		Cursor c = getReadableDatabase().rawQuery("SELECT uiid FROM message WHERE owner = ? AND msgId = ?", args);
		if (c.moveToFirst()) {
			uiId = c.getInt(0);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("message", values, "owner = ? AND msgId = ?", args);
		return uiId;
	}

	/**
	 * The ui id of the newest unsent message of this conversation with this attachment, 0 if none.
	 */
	public synchronized int findUnsentByAttach(String owner, String contactKid, int groupId, String attachPath) {
		String[] conversation = conversation(owner, contactKid, groupId);
		Cursor c = getReadableDatabase().rawQuery("SELECT uiid FROM message WHERE " + CONVERSATION
				+ " AND attach = ? AND msgId <= 0 ORDER BY uiid DESC LIMIT 1",
				new String[] { conversation[0], conversation[1], conversation[2], String.valueOf(attachPath) });
		int uiId = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return uiId;
	}

	/**
	 * Up to count messages of a conversation before the ui id beforeUiId (0: the newest), oldest
	 * first, as chat list items.
	 */
	public synchronized List<BaseMessage> getMessages(String owner, String contactKid, int groupId, int beforeUiId, int count) {
		String[] conversation = conversation(owner, contactKid, groupId);
		Cursor c = getReadableDatabase().rawQuery("SELECT uiid, msgId, type, sendOut, status, src, des, body, extend, attach,"
				+ " fileSize, time FROM message WHERE " + CONVERSATION + " AND uiid < ? ORDER BY uiid DESC LIMIT CAST(? AS INTEGER)",
				new String[] { conversation[0], conversation[1], conversation[2],
						String.valueOf(beforeUiId > 0 ? beforeUiId : Integer.MAX_VALUE), String.valueOf(count) });
		List<BaseMessage> list = new ArrayList<BaseMessage>();
		while (c.moveToNext()) {
			KMessage msg = KMessage.createKMsg(c.getInt(2));
			msg.setUIMsgId(c.getInt(0));
			msg.setMsgId(c.getLong(1));
			msg.setSrcKid(c.getString(5));
			msg.setDesKid(c.getString(6));
			msg.setMsgBody(c.getString(7));
			msg.setExtendMsg(c.getString(8));
			msg.setAttachPath(c.getString(9));
			msg.setFileSize(c.getInt(10));
			msg.setMsgTime(c.getLong(11));
			msg.setGroupId(groupId);
			BaseMessage item = BaseMessage.fromKMessage(msg, c.getInt(3) == 1, c.getInt(4));
			if (item != null) {
				list.add(0, item);
			}
		}
		c.close();
		return list;
	}

	/**
	 * The owner's conversations, pinned first, then newest first.
	 */
	public synchronized List<LastMessage> getLastMessages(String owner) {
		Cursor c = getReadableDatabase().rawQuery("SELECT contact, groupId, uiid, type, body, time, unread, top FROM last"
				+ " WHERE owner = ? ORDER BY top DESC, time DESC", new String[] { owner(owner) });
		List<LastMessage> list = new ArrayList<LastMessage>();
		while (c.moveToNext()) {
			LastMessage last = new LastMessage();
			last.contactKid = c.getString(0);
			last.groupId = c.getInt(1);
			last.uiId = c.getInt(2);
			last.type = c.getInt(3);
			last.body = c.getString(4);
			last.time = c.getLong(5);
			last.unread = c.getInt(6);
			last.top = c.getInt(7) == 1;
			list.add(last);
		}
		c.close();
		return list;
	}

	/**
	 * The unread messages of all the owner's conversations.
	 */
	public synchronized int getUnreadCount(String owner) {
		Cursor c = getReadableDatabase().rawQuery("SELECT SUM(unread) FROM last WHERE owner = ?", new String[] { owner(owner) });
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public synchronized int getUnreadCount(String owner, String contactKid, int groupId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT unread FROM last WHERE " + CONVERSATION,
				conversation(owner, contactKid, groupId));
		int count = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return count;
	}

	public synchronized void clearUnread(String owner, String contactKid, int groupId) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		getWritableDatabase().update("last", values, CONVERSATION, conversation(owner, contactKid, groupId));
	}

	public synchronized boolean isMessageTop(String owner, String contactKid, int groupId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT top FROM last WHERE " + CONVERSATION,
				conversation(owner, contactKid, groupId));
		boolean top = c.moveToFirst() && c.getInt(0) == 1;
		c.close();
		return top;
	}

	/**
	 * Pins or unpins a conversation; one without messages yet is added to the list.
	 */
	public synchronized void updateLastMsgTop(String owner, String contactKid, int groupId, boolean top) {
		String[] conversation = conversation(owner, contactKid, groupId);
		ContentValues values = new ContentValues();
		values.put("top", top ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("last", values, CONVERSATION, conversation) == 0) {
			values.put("owner", conversation[0]);
			values.put("contact", conversation[1]);
			values.put("groupId", groupId);
			values.put("time", System.currentTimeMillis());
			db.insert("last", null, values);
		}
	}

	public synchronized void deleteLastMessage(String owner, String contactKid, int groupId) {
		getWritableDatabase().delete("last", CONVERSATION, conversation(owner, contactKid, groupId));
	}

	public synchronized void deleteMessage(String owner, String contactKid, int groupId) {
		getWritableDatabase().delete("message", CONVERSATION, conversation(owner, contactKid, groupId));
	}

	public synchronized void deleteMessage(int uiId) {
		getWritableDatabase().delete("message", "uiid = ?", new String[] { String.valueOf(uiId) });
	}

	public synchronized void deleteAllLastMessage(String owner) {
		getWritableDatabase().delete("last", "owner = ?", new String[] { owner(owner) });
	}

	public synchronized void deleteAllMessage(String owner) {
		getWritableDatabase().delete("message", "owner = ?", new String[] { owner(owner) });
	}
}
