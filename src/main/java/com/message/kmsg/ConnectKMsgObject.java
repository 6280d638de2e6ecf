package com.message.kmsg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;
import cn.joysim.kmsg.service.ServerMessage;
import cn.joysim.kmsg.utils.ZLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.message.net.ConnectListener;
import com.message.net.ForcedOfflineListener;
import com.message.service.KMsgSetting;
import com.message.service.aidl.IMessageListener;
import com.message.storage.ChatMessageStorage;
import com.message.uidata.UpgradeInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The connection to the message relay (setting KMsg_Server): checks the app, logs the user in,
 * then long-polls the relay for messages, read states, removals from groups and the forced
 * logout, stores each incoming message through ChatMessageStorage and hands it to the message
 * listeners. Requests run one at a time on a worker thread and the poll on its own thread, both
 * daemons; every listener is called on them. Relay replies are JSON; see the relay in
 * stubs/server.
 */
public class ConnectKMsgObject {

	public static final int STATE_CONNECTING = 1;

	public static final int STATE_DISCONNECTED = 2;

	public static final int STATE_LOGGING_IN = 3;

	public static final int STATE_APP_SUCCESS = 4;

	public static final int STATE_USER_VERIFY_SUCCESS = 5;

	public static final int CONNECT_ERROR_APP_VERIFY = 6;

	public static final int CONNECT_ERROR_USER_VERIFY = 7;

	public static final int CONNECT_ERROR_NET = 8;

	/** Sent after each incoming message is stored, with extras "kid" (the contact) and "groupId". */
	public static final String ACTION_NEW_MESSAGE = "KMsgNewMessageAction";

	/** A reply from the relay, or null when it could not be reached. */
	public interface Result {
		void done(JSONObject reply);
	}

	private static ConnectKMsgObject instance;

	private static String kmsgService;

	private final Context context;

	private final SharedPreferences prefs;

	private final String server;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "kmsg-worker");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final List<ConnectListener> connectListeners = new CopyOnWriteArrayList<ConnectListener>();

	private final List<ForcedOfflineListener> offlineListeners = new CopyOnWriteArrayList<ForcedOfflineListener>();

	private final List<IMessageListener> messageListeners = new CopyOnWriteArrayList<IMessageListener>();

	private final Set<Long> blackList = Collections.synchronizedSet(new HashSet<Long>());

	private volatile int state;

	private KMsgSetting setting;

	private int appId;

	private UpgradeInfo upgradeInfo;

	private volatile String token;

	private volatile long uid;

	private volatile String kid;

	private volatile HttpURLConnection pollConnection;

	ConnectKMsgObject(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("kmsg", Context.MODE_PRIVATE);
		String address = "";
		try {
			Properties config = new Properties();
			InputStream in = context.getAssets().open("config.properties");
			config.load(new InputStreamReader(in, "UTF-8"));
			in.close();
			address = config.getProperty("KMsg_Server", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		server = address.endsWith("/") ? address : address + "/";
	}

	/**
	 * The process's connection; a new Application (each Robolectric test makes one) gets a new
	 * one, and the old one stops polling.
	 */
	public static synchronized ConnectKMsgObject getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.token = null;
				instance.stopPolling();
			}
			instance = new ConnectKMsgObject(app);
		}
		return instance;
	}

	/**
	 * The class name of the KMsgService subclass that connectToServer starts.
	 */
	public static void setKmsgService(String serviceName) {
		kmsgService = serviceName;
	}

	public int GetKMsgCurrentState() {
		return state;
	}

	public void SetUIConnectListener(ConnectListener listener) {
		if (!connectListeners.contains(listener)) {
			connectListeners.add(listener);
		}
	}

	public void RemoveUIConnectListener(ConnectListener listener) {
		connectListeners.remove(listener);
	}

	public void addForcedOfflineListener(ForcedOfflineListener listener) {
		offlineListeners.add(listener);
	}

	/**
	 * Listens to every incoming message (processMessage, with a null chat) and read state
	 * (MsgStateChange, with a null chat and the stored ui id).
	 */
	public void addMessageListener(IMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(IMessageListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * Messages from this user are dropped.
	 */
	public void addBlackList(long userId) {
		blackList.add(userId);
	}

	public UpgradeInfo getUpgradeInfo() {
		return upgradeInfo;
	}

	/**
	 * Starts the message service and checks the app; state 4 follows, and the login with it.
	 */
	public void connectToServer(KMsgSetting setting) {
		this.setting = setting;
		if (kmsgService != null) {
			context.startService(new Intent().setClassName(context, kmsgService));
		}
		VerifyApp();
	}

	public void VerifyApp() {
		if (setting == null) {
			setState(CONNECT_ERROR_APP_VERIFY);
			return;
		}
		setState(STATE_CONNECTING);
		final JSONObject request = new JSONObject();
		request.put("appkey", setting.getAppKey());
		request.put("appcode", setting.getAppCode());
		request.put("appid", setting.getAppId());
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = post("verify", request);
					if (reply.getIntValue("status") != 1) {
						setState(CONNECT_ERROR_APP_VERIFY);
						return;
					}
					appId = setting.getAppId();
					upgradeInfo = reply.getObject("upgrade", UpgradeInfo.class);
					setState(STATE_APP_SUCCESS);
					if (upgradeInfo != null) {
						for (ConnectListener l : connectListeners) {
							l.KMsgUpgrade(upgradeInfo.getUpgradeType(), upgradeInfo.getUrl(), "");
						}
					}
				} catch (IOException e) {
					setState(CONNECT_ERROR_NET);
				}
			}
		});
	}

	/**
	 * Logs the account in once the app is checked; the answer comes as LoginEnd. Returns false,
	 * sending nothing, before the app check.
	 */
	public boolean loginBySection(final String account, String userKid, String password, String verifyKid) {
		if (state != STATE_APP_SUCCESS && state != STATE_USER_VERIFY_SUCCESS && state != CONNECT_ERROR_USER_VERIFY) {
			return false;
		}
		final JSONObject request = new JSONObject();
		request.put("account", account);
		request.put("password", password);
		request.put("appid", appId);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				token = null;
				stopPolling();
				setState(STATE_LOGGING_IN);
				try {
					JSONObject reply = post("login", request);
					if (reply.getIntValue("status") != 1) {
						setState(CONNECT_ERROR_USER_VERIFY);
						for (ConnectListener l : connectListeners) {
							l.LoginEnd(4, account, null, reply.toJSONString(), "0", 0L);
						}
						return;
					}
					String newToken = (String) reply.remove("token");
					uid = reply.getJSONObject("data").getLongValue("ownerid");
					kid = new KID(appId, uid, (short) 0).toString();
					prefs.edit().putString("kid", kid).putString("kid_" + account, kid).commit();
					token = newToken;
					setState(STATE_USER_VERIFY_SUCCESS);
					startPolling(newToken);
					String authString = reply.toJSONString();
					for (ConnectListener l : connectListeners) {
						l.LoginEnd(3, account, kid, authString, "0", 0L);
					}
					if (setting != null && setting.isNeedAuthUser()) {
						for (ConnectListener l : connectListeners) {
							l.AuthEnd(true, kid);
						}
					}
				} catch (SocketTimeoutException e) {
					setState(CONNECT_ERROR_USER_VERIFY);
					for (ConnectListener l : connectListeners) {
						l.LoginEnd(6, account, null, null, "0", 0L);
					}
				} catch (IOException e) {
					setState(CONNECT_ERROR_NET);
				}
			}
		});
		return true;
	}

	/**
	 * Logs the user out of the relay; the app stays checked (state 4) for the next login.
	 */
	public void LogOut() {
		final JSONObject request = authorized();
		token = null;
		stopPolling();
		state = STATE_APP_SUCCESS;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					post("logout", request);
				} catch (IOException e) {
					ZLog.getDefaultLog(context).writeLog("ConnectKMsgObject", "logout: " + e);
				}
			}
		});
	}

	public void disconnectToServer() {
		token = null;
		stopPolling();
		setState(STATE_DISCONNECTED);
	}

	/**
	 * Whether the user is logged in and may go on without a new login.
	 */
	public boolean userCacheCanUse() {
		return state == STATE_USER_VERIFY_SUCCESS && token != null;
	}

	/**
	 * The KID this account had at its last login here, or null.
	 */
	public String getStoreKid(String account) {
		return prefs.getString("kid_" + account, null);
	}

	/**
	 * The logged-in user's KID, or the last one's.
	 */
	public String getCurrentStoreKid() {
		return kid != null ? kid : prefs.getString("kid", null);
	}

	public long getCurrentCommunicationId() {
		return new KID(getCurrentStoreKid()).getUserId();
	}

	/**
	 * Sends a message (to its desKid, or to the members of its group); the reply carries msgId
	 * and time.
	 */
	public void sendMessage(KMessage msg, Result result) {
		JSONObject request = authorized();
		JSONObject m = new JSONObject();
		m.put("type", msg.getMsgType());
		m.put("body", msg.getMsgBody());
		m.put("extend", msg.getExtendMsg());
		m.put("fileSize", msg.getFileSize());
		m.put("group", msg.getGroupId());
		m.put("des", new KID(msg.getDesKid()).getUserId());
		request.put("msg", m);
		call("send", request, result);
	}

	/**
	 * Asks where to upload an attachment (command 114); the reply carries ver, url and verify.
	 */
	public void sendServerMessage(ServerMessage msg, Result result) {
		JSONObject request = authorized();
		request.put("cmd", msg.getCmd());
		request.put("type", msg.getMsgType());
		request.put("md5", msg.getMsgBody());
		request.put("size", msg.getFileSize());
		call("attach", request, result);
	}

	/**
	 * Tells the sender of a received message its new state (40 = read).
	 */
	public void sendMessageState(long msgId, int msgState) {
		JSONObject request = authorized();
		request.put("msgId", msgId);
		request.put("state", msgState);
		call("state", request, null);
	}

	private JSONObject authorized() {
		JSONObject request = new JSONObject();
		request.put("uid", uid);
		request.put("token", token);
		return request;
	}

	private void call(final String path, final JSONObject request, final Result result) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply = null;
				try {
					reply = post(path, request);
				} catch (IOException e) {
					ZLog.getDefaultLog(context).writeLog("ConnectKMsgObject", path + ": " + e);
				}
				if (result != null) {
					result.done(reply);
				}
			}
		});
	}

	private void setState(int newState) {
		state = newState;
		for (ConnectListener l : connectListeners) {
			l.KMsgStateChange(newState);
		}
	}

	private void startPolling(final String pollToken) {
		Thread poller = new Thread(new Runnable() {
			@Override
			public void run() {
				poll(pollToken);
			}
		}, "kmsg-poll");
		poller.setDaemon(true);
		poller.start();
	}

	private void stopPolling() {
		HttpURLConnection conn = pollConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * Polls while this login lasts. Each poll acknowledges the events of the previous one, which
	 * the relay then forgets. A network error is reported once (NetStateChange 20, state 8), its
	 * end likewise (18, state 5); a reply other than status 1 means the login was taken over.
	 */
	private void poll(String pollToken) {
		long ack = 0;
		boolean netUp = true;
		while (pollToken.equals(token)) {
			try {
				HttpURLConnection conn = open("poll?uid=" + uid + "&token=" + pollToken + "&ack=" + ack);
				pollConnection = conn;
				conn.setReadTimeout(60000);
				JSONObject reply = read(conn);
				if (!pollToken.equals(token)) {
					return;
				}
				if (!netUp) {
					netUp = true;
					setState(STATE_USER_VERIFY_SUCCESS);
					for (ConnectListener l : connectListeners) {
						l.NetStateChange(18);
					}
				}
				if (reply.getIntValue("status") != 1) {
					forcedOffline();
					return;
				}
				JSONArray events = reply.getJSONArray("events");
				for (int i = 0; i < events.size(); i++) {
					JSONObject event = events.getJSONObject(i);
					ack = event.getLongValue("seq");
					try {
						handleEvent(event);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				if (!pollToken.equals(token)) {
					return;
				}
				if (netUp) {
					netUp = false;
					setState(CONNECT_ERROR_NET);
					for (ConnectListener l : connectListeners) {
						l.NetStateChange(20);
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}

	private void forcedOffline() {
		token = null;
		setState(STATE_DISCONNECTED);
		for (ForcedOfflineListener l : offlineListeners) {
			l.ForcedOfflineCome(appId, (int) uid);
		}
	}

	private void handleEvent(JSONObject event) {
		String kind = event.getString("kind");
		ChatMessageStorage storage = ChatMessageStorage.getInstance(context);
		try {
			if ("msg".equals(kind)) {
				long src = event.getLongValue("src");
				if (blackList.contains(src)) {
					return;
				}
				KMessage msg = KMessage.createKMsg(event.getIntValue("type"));
				msg.setMsgId(event.getLongValue("msgId"));
				msg.setMsgTime(event.getLongValue("time"));
				msg.setSrcKid(new KID(appId, src, (short) 0).toString());
				msg.setDesKid(kid);
				msg.setGroupId(event.getIntValue("group"));
				msg.setMsgBody(event.getString("body"));
				msg.setExtendMsg(event.getString("extend"));
				msg.setFileSize(event.getIntValue("fileSize"));
				msg.setUIMsgId(storage.saveMessage(msg, false, kid, 20));
				for (IMessageListener l : messageListeners) {
					try {
						l.processMessage(null, msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(ACTION_NEW_MESSAGE);
				intent.putExtra("kid", msg.getSrcKid());
				intent.putExtra("groupId", msg.getGroupId());
				context.sendBroadcast(intent);
			} else if ("state".equals(kind)) {
				long msgId = event.getLongValue("msgId");
				int msgState = event.getIntValue("state");
				int uiId = storage.updateStatus(kid, msgId, msgState);
				for (IMessageListener l : messageListeners) {
					l.MsgStateChange(null, msgId, uiId, msgState);
				}
			} else if ("delmember".equals(kind)) {
				for (ForcedOfflineListener l : offlineListeners) {
					l.DelGroupMemberCome(appId, event.getIntValue("groupId"), event.getLongValue("createUid"),
							event.getLongValue("noticeUid"));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private HttpURLConnection open(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private JSONObject post(String path, JSONObject request) throws IOException {
		HttpURLConnection conn = open(path);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(request.toJSONString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private JSONObject read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			JSONObject reply = JSON.parseObject(new String(data.toByteArray(), "UTF-8"));
			if (reply == null) {
				throw new IOException("empty reply from " + conn.getURL());
			}
			return reply;
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}
}
