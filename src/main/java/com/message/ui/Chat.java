/*
 * Runs one conversation screen. onCreate builds a Contact from the intent, opens an IChat through
 * ChatManager with a listener, loads the newest PAGE stored messages and pages older ones in as
 * the list reaches its top. Callbacks on the listener are posted to the handler before they touch
 * the messages list and the adapter. Text and location go out through send, which sends and then
 * shows the message. Pictures, voice and video go through sendMedia, which stores the message and
 * puts it in uploadReqTable, a table the adapter also holds. Selection starts with handler codes 0
 * and 1 and ends in confirmSelect or stopSelect.
 */
package com.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.joysim.kmsgpublic.R;
import com.message.data.BaseMessage;
import com.message.service.ChatManager;
import com.message.service.Contact;
import com.message.service.aidl.IChat;
import com.message.service.aidl.IChatManager;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.CreateChatActivity;
import com.message.ui.adapter.ChatMessagesListAdapter;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.view.ToastHelper;
import com.pelnodor.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天界面: one conversation with a user (groupId 0, "kid") or a group ("groupId"), or the one a
 * notification names ("contact"). Shows the stored history and the messages that arrive, sends
 * text, pictures, voice, video and the current location, and sends the messages another chat
 * chose to forward.
 */
public class Chat extends BaseActivity implements View.OnClickListener {

	/**
	 * Messages fetched per storage query. A full page of 20 means older ones may still exist, so
	 * hasOlder stays true.
	 */
	private static final int PAGE = 20;

	/** Messages further apart than this (5 minutes) get a time line. */
	private static final long TIME_GAP = 5 * 60 * 1000L;

	/**
	 * Request codes that tell onActivityResult which picker or recorder returned.
	 */
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_VIDEO = 3;

	/**
	 * Taken from the "contact" extra, or built from "kid" and "groupId" when that extra is absent.
	 */
	private Contact contact;
	private int groupId;
	/**
	 * Passed to EditGroupActivity. In a one-to-one chat without the extra, onCreate derives it
	 * from the contact's KID.
	 */
	private long otherUserTxId;
	private IChatManager chatManager;
	private IChat chat;
	private ChatMessageStorage storage;
	private final List<BaseMessage> messages = new ArrayList<BaseMessage>();
	/**
	 * Keyed by UI message id and shared with the adapter; it holds the media messages that
	 * sendMedia stored.
	 */
	private final Hashtable<Integer, KMessage> uploadReqTable = new Hashtable<Integer, KMessage>();
	private ChatMessagesListAdapter adapter;
	private boolean hasOlder;

	private View root, selectLayout, inputLayout;
	private ListView listView;
	private TextView titleView;
	private Button selectConfirm, voiceButton;
	private EditText input;
	/** 0 forward, 1 delete: what the adapter's selection mode was started for. */
	private int selectMode;
	/**
	 * cameraPath is chosen before the camera starts, because the camera writes to EXTRA_OUTPUT and
	 * the REQUEST_CAMERA branch reads the path from this field.
	 */
	private String cameraPath, audioPath;
	/**
	 * Non-null only while a voice clip is recording; record uses it as its on/off state.
	 */
	private MediaRecorder recorder;
	private LocationClient locationClient;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 swap the input bar for the selection bar (forward or delete), 2
			// scrolls to the "selectIndex" row, and 3 clears auto-delete rows.
			switch (msg.what) {
			case 0:
			case 1:
				// Remembered so that confirmSelect knows whether to delete or forward.
				selectMode = msg.what;
				selectConfirm.setText(msg.what == 0 ? "转发" : "删除");
				selectLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.GONE);
				break;
			case 2:
				listView.setSelection(msg.getData().getInt("selectIndex"));
				break;
			case 3:
				// A notification was opened: the rows the "isAutodetele" setting marked go away.
				for (Integer uiId : ChatMessagesListAdapter.autoDeleteHash.keySet()) {
					removeMessage(uiId);
				}
				ChatMessagesListAdapter.autoDeleteHash.clear();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private final IMessageListener listener = new IMessageListener.Stub() {
		@Override
		public boolean processMessage(IChat c, final KMessage msg) {
			// Incoming messages are handed to the handler so that add changes the list and the
			// adapter on the handler's thread; add ignores a null conversion.
			handler.post(new Runnable() {
				@Override
				public void run() {
					add(BaseMessage.fromKMessage(msg, false, 20));
				}
			});
			return true;
		}

		@Override
		public void MsgStateChange(IChat c, long realMsgId, int uiId, int state) {
			// update posts its own work to the handler, so it can be called straight from the
			// callback.
			update(uiId, realMsgId, state);
		}

		@Override
		public void BindMsgId(int uiId, long msgId, long time) {
			// State -1 makes update change only the message id; the time argument is not used.
			update(uiId, msgId, -1);
		}

		@Override
		public void AttachUpLoad(int uiid, int ver, String upUrl, String fileCrypt) {
		}
	};

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String kid = intent.getStringExtra("kid");
			// Closes when the broadcast's groupId equals this chat's. For a group, any kid
			// matches. For a one-to-one chat (groupId 0), only a missing kid or this contact's KID
			// matches, so a broadcast for kid "a" closes only the chat with "a".
			if (intent.getIntExtra("groupId", 0) == groupId && (groupId != 0 || kid == null || kid.equals(contact.getKID()))) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_layout);
		Intent intent = getIntent();
		contact = intent.getParcelableExtra("contact");
		if (contact == null) {
			contact = new Contact(intent.getStringExtra("kid"), intent.getIntExtra("groupId", 0));
		}
		groupId = contact.getGroupId();
		otherUserTxId = intent.getLongExtra("chat_otherUserTxId", 0);
		// A one-to-one chat with no transaction id in the intent takes the user id encoded in the
		// contact's KID.
		if (otherUserTxId == 0 && groupId == 0) {
			otherUserTxId = new KID(contact.getKID()).getUserId();
		}

		root = findViewById(R.id.chat_root);
		titleView = (TextView) findViewById(R.id.topbar_title);
		listView = (ListView) findViewById(R.id.chat_listview);
		selectLayout = findViewById(R.id.chat_select_layout);
		inputLayout = findViewById(R.id.chat_input_layout);
		selectConfirm = (Button) findViewById(R.id.chat_select_confirm);
		voiceButton = (Button) findViewById(R.id.chat_voice);
		input = (EditText) findViewById(R.id.chat_input);
		int[] buttons = { R.id.leftButton, R.id.rightButton, R.id.chat_select_cancel, R.id.chat_select_confirm, R.id.chat_voice,
				R.id.chat_send, R.id.chat_picture, R.id.chat_camera, R.id.chat_video, R.id.chat_location };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		String userName = intent.getStringExtra("userName");
		// The title comes from the "userName" extra, then from a stored lookup, and otherwise is
		// loaded asynchronously into titleView.
		if (TextUtils.isEmpty(userName)) {
			userName = KidGetUserInfoUtil.GetUserName(this, contact.getKID(), groupId);
		}
		if (TextUtils.isEmpty(userName)) {
			new KidGetUserInfoUtil().ChatLoadData(contact.getKID(), groupId, titleView);
		} else {
			titleView.setText(userName);
		}

		storage = ChatMessageStorage.getInstance(this);
		chatManager = ChatManager.getInstance(this);
		String userKid = null;
		try {
			// On RemoteException the trace is printed and chat and userKid keep their earlier
			// values.
			chat = chatManager.createChat(contact, listener);
			userKid = chatManager.getUserKid();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// First page, with anchor 0. The scroll listener later passes the oldest shown UI id to
		// get the page before it.
		messages.addAll(storage.getMessages("", contact.getKID(), groupId, 0, PAGE));
		hasOlder = messages.size() == PAGE;
		markTimes();
		adapter = new ChatMessagesListAdapter(this, contact, chat, chatManager, storage, messages, userKid, uploadReqTable,
				handler, (TextView) findViewById(R.id.chat_select_count));
		listView.setAdapter(adapter);
		// The newest message sits at the end of the list, so the view starts scrolled to the
		// bottom.
		listView.setSelection(messages.size() - 1);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads older messages only when the top row is visible and the last query
				// returned a full page. An empty list leaves hasOlder false, so messages.get(0) is
				// reached only when rows exist.
				if (firstVisibleItem == 0 && visibleItemCount > 0 && hasOlder) {
					List<BaseMessage> older = storage.getMessages("", contact.getKID(), groupId, messages.get(0).mUIId, PAGE);
					hasOlder = older.size() == PAGE;
					messages.addAll(0, older);
					// markTimes runs again because the old first row had its time line forced on;
					// it now follows a real predecessor.
					markTimes();
					adapter.notifyDataSetChanged();
					// Keeps the previous top row in view. For example, after 20 rows are
					// prepended, that row is at index 20.
					listView.setSelection(older.size());
				}
			}
		});
		// Registered here and unregistered in onDestroy.
		registerReceiver(closeReceiver, new IntentFilter(ConstantUtil2.CloseChatAction));

		// CreateChatActivity opened this chat for the messages another chat forwards.
		List<BaseMessage> forward = BaseApplication.getInstance().getMessageForward();
		// Each message is rebuilt as a fresh KMessage of the same type with the same body,
		// extension, attachment path and file size, and then sent from this chat.
		for (BaseMessage msg : forward) {
			KMessage from = msg.buildSendMessage();
			KMessage copy = KMessage.createKMsg(from.getMsgType());
			copy.setMsgBody(from.getMsgBody());
			copy.setExtendMsg(from.getExtendMsg());
			copy.setAttachPath(from.getAttachPath());
			copy.setFileSize(from.getFileSize());
			send(copy);
		}
		// Clearing the shared list stops the next chat that is opened from sending the same
		// messages again.
		forward.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with setOpen(false) in onPause, so the chat is marked open only while the screen
		// is in front.
		setOpen(true);
		BaseApplication app = BaseApplication.getInstance();
		long userId = BaseApplication.getUserId_2();
		String key = app.isPublicChatBackground(userId, contact.getKID(), groupId) ? app.getPublicChatBackground(userId)
				: app.getChatBackground(userId, contact.getKID(), groupId);
		String background = app.getSharedPreferences().getString(key, ConstantUtil2.default_chatbackground[0]);
		if (background.startsWith("drawable://")) {
			root.setBackgroundResource(Integer.parseInt(background.substring("drawable://".length())));
		} else {
			Drawable drawable = Drawable.createFromPath(background);
			if (drawable != null) {
				root.setBackgroundDrawable(drawable);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		setOpen(false);
		// Audio playing from a row stops when the screen leaves the front.
		adapter.stopAudio();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Selection mode still on at destruction is ended through the adapter before the adapter
		// itself is destroyed.
		if (ChatMessagesListAdapter.idDeleting) {
			adapter.StopDeleteMode(false);
		}
		adapter.onDestroy();
		if (recorder != null) {
			recorder.release();
		}
		if (locationClient != null) {
			locationClient.stop();
		}
		try {
			chat.removeMessageListener(listener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during selection only leaves selection mode and keeps the chat open.
		if (keyCode == KeyEvent.KEYCODE_BACK && ChatMessagesListAdapter.idDeleting) {
			stopSelect();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else if (id == R.id.rightButton) {
			Intent intent = new Intent(this, EditGroupActivity.class);
			intent.putExtra("chat_groupId", groupId);
			intent.putExtra("chat_otherUserTxId", otherUserTxId);
			intent.putExtra("chat_contactKid", contact.getKID());
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		} else if (id == R.id.chat_select_cancel) {
			stopSelect();
		} else if (id == R.id.chat_select_confirm) {
			confirmSelect();
		} else if (id == R.id.chat_send) {
			String text = input.getText().toString();
			// Text that is empty or only whitespace is not sent; otherwise the text is sent
			// untrimmed.
			if (text.trim().length() > 0) {
				KMessage msg = KMessage.createKMsg(1);
				msg.setMsgBody(text);
				send(msg);
				input.setText("");
			}
		} else if (id == R.id.chat_voice) {
			record();
		} else if (id == R.id.chat_picture) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICTURE);
		} else if (id == R.id.chat_camera) {
			cameraPath = FileUtil.GetImagePath() + "/" + FileUtil.GetImageName();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else if (id == R.id.chat_video) {
			startActivityForResult(new Intent(this, RecordVideoActivity.class), REQUEST_VIDEO);
		} else if (id == R.id.chat_location) {
			sendLocation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so a camera file is never sent unless the camera reported
		// success.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PICTURE && data != null && data.getData() != null) {
			// A null path from pathOf is rejected by sendMedia with a toast.
			sendMedia(2, pathOf(data.getData()));
		} else if (requestCode == REQUEST_CAMERA) {
			sendMedia(2, cameraPath);
		} else if (requestCode == REQUEST_VIDEO && data != null) {
			// RecordVideoActivity returns the clip's path in the "filePath" extra.
			sendMedia(4, data.getStringExtra("filePath"));
		}
	}

	private void setOpen(boolean open) {
		try {
			chat.setOpen(open);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Sends a text or location message (the layer stores it) and shows it. */
	private void send(KMessage msg) {
		try {
			// The message is shown even when the remote send throws.
			chat.sendMessage(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		add(BaseMessage.fromKMessage(msg, true, 0));
	}

	/**
	 * Stores a picture (2), voice (3) or video (4) message and shows it; its row's adapter uploads
	 * the file through SendMediaMessageUtil and then sends it.
	 */
	private void sendMedia(int type, String path) {
		// Missing paths and directories are rejected before anything is stored.
		if (path == null || !new File(path).isFile()) {
			ToastHelper.makeTextShow(this, "文件不存在", Toast.LENGTH_SHORT);
			return;
		}
		KMessage msg = KMessage.createKMsg(type);
		msg.setAttachPath(path);
		msg.setMsgBody(path);
		// Group messages carry the group id; one-to-one messages carry the destination KID
		// instead.
		if (groupId > 0) {
			msg.setGroupId(groupId);
		} else {
			msg.setDesKid(contact.getKID());
		}
		// The UI id returned by storage keys both uploadReqTable and the row that add creates.
		msg.setUIMsgId(storage.saveMessage(msg, true, "", 0));
		uploadReqTable.put(msg.getUIMsgId(), msg);
		add(BaseMessage.fromKMessage(msg, true, 0));
	}

	/** The first tap starts recording, the second stops it and sends the clip. */
	private void record() {
		if (recorder == null) {
			audioPath = FileUtil.GetAudioPath() + "/" + System.currentTimeMillis() + ".amr";
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(audioPath);
				recorder.prepare();
				recorder.start();
				voiceButton.setText("发送录音");
			} catch (Exception e) {
				recorder.release();
				recorder = null;
				ToastHelper.makeTextShow(this, "无法录音", Toast.LENGTH_SHORT);
			}
		} else {
			try {
				// stop() can throw on a very short clip. The recorder is released either way, and
				// only a non-empty file is sent.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			voiceButton.setText("录音");
			if (new File(audioPath).length() > 0) {
				sendMedia(3, audioPath);
			}
		}
	}

	/** Sends the location client's next fix, if it is a GPS or network fix, as a location message. */
	private void sendLocation() {
		// The client is created once and restarted on every tap.
		if (locationClient == null) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					// The client is stopped on its first callback, so each tap sends at most one
					// location; fixes other than GPS or network are dropped silently.
					locationClient.stop();
					if (location.getLocType() != BDLocation.TypeGpsLocation
							&& location.getLocType() != BDLocation.TypeNetWorkLocation)
						return;
					JSONObject body = new JSONObject();
					body.put("latitude", location.getLatitude());
					body.put("longitude", location.getLongitude());
					KMessage msg = KMessage.createKMsg(5);
					msg.setMsgBody(body.toJSONString());
					send(msg);
				}

				@Override
				public void onReceivePoi(BDLocation location) {
				}
			});
		}
		locationClient.start();
	}

	private String pathOf(Uri uri) {
		// File URIs already hold the path. Other URIs are looked up in MediaStore's DATA column,
		// and the result is null when no row comes back.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void add(BaseMessage msg) {
		if (msg == null) {
			return;
		}
		// A time line is shown on the first row or after a gap of more than five minutes. A
		// message 300001 ms after the previous one gets a line; one exactly 300000 ms later does
		// not.
		msg.showTime = messages.isEmpty() || msg.time - messages.get(messages.size() - 1).time > TIME_GAP;
		messages.add(msg);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	private void markTimes() {
		for (int i = 0; i < messages.size(); i++) {
			messages.get(i).showTime = i == 0 || messages.get(i).time - messages.get(i - 1).time > TIME_GAP;
		}
	}

	/** A sent message got its relay id (state -1: unchanged) or a new state; its row is redrawn. */
	private void update(final int uiId, final long msgId, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Finds the first row with this UI id and redraws only that row. uiId 0 never
				// matches, and a negative state leaves the status unchanged.
				for (int i = 0; i < messages.size(); i++) {
					BaseMessage msg = messages.get(i);
					if (uiId != 0 && msg.mUIId == uiId) {
						msg.msgId = (int) msgId;
						if (state >= 0) {
							msg.status = state;
						}
						adapter.RefreshItem(i);
						return;
					}
				}
			}
		});
	}

	private void removeMessage(int uiId) {
		try {
			// The message is deleted through the chat, and then every row with that UI id is
			// removed from the list.
			chat.deleteMsg(uiId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		for (Iterator<BaseMessage> it = messages.iterator(); it.hasNext();) {
			if (it.next().mUIId == uiId) {
				it.remove();
			}
		}
	}

	/** Deletes the selected messages, or hands them to CreateChatActivity to forward. */
	private void confirmSelect() {
		// A snapshot of the selected UI ids, taken before stopSelect ends selection.
		List<Integer> selected = new ArrayList<Integer>(ChatMessagesListAdapter.deleteHash.keySet());
		if (selectMode == 1) {
			for (Integer uiId : selected) {
				removeMessage(uiId);
			}
			stopSelect();
		} else {
			List<BaseMessage> forward = BaseApplication.getInstance().getMessageForward();
			forward.clear();
			// Forwarded messages keep their order in the list and are picked up by the next Chat's
			// onCreate.
			for (BaseMessage msg : messages) {
				if (selected.contains(msg.mUIId)) {
					forward.add(msg);
				}
			}
			stopSelect();
			// CreateChatActivity opens only when something was selected.
			if (!forward.isEmpty()) {
				startActivity(new Intent(this, CreateChatActivity.class));
				BaseApplication.getInstance().pushInActivity(this);
			}
		}
	}

	private void stopSelect() {
		adapter.StopDeleteMode(true);
		adapter.notifyDataSetChanged();
		selectLayout.setVisibility(View.GONE);
		inputLayout.setVisibility(View.VISIBLE);
	}
}
