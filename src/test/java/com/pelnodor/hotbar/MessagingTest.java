package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.main.JuJuService;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.message.ui.Chat;
import com.message.ui.adapter.ChatMessagesListAdapter;
import com.message.ui.models.ContactCache;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.pelnodor.BaseApplication;

import standin.Store;

/**
 * The messaging layer through the first commit's code that uses it: two accounts on the relay
 * (the app's, logged in on the login screen, and another one speaking the relay's wire format as
 * a second device would), texts between them in Chat, the notification of an incoming text, and
 * a group message reaching every member.
 */
public class MessagingTest extends AppTest {

	/**
	 * AppTest drops static collections after each test, but these are made once (when their
	 * class loads, or by the first instance) and are used by replies still on their way: they are
	 * made again, as a new process would.
	 */
	@Before
	public void remakeStaticCollections() throws Exception {
		remakeStatics();
	}

	static void remakeStatics() throws Exception {
		ChatMessagesListAdapter.deleteHash = new Hashtable<Integer, Integer>();
		ChatMessagesListAdapter.autoDeleteHash = new Hashtable<Integer, Integer>();
		for (String name : new String[] { "headImageMapView", "headImageViewListMap", "LodingMap" }) {
			Field field = KidGetUserInfoUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, new HashMap<Object, Object>());
		}
	}

	/** A text from another account arrives while no chat is open and is notified. */
	@Test
	public void textFromAnotherAccountIsNotifiedWithTheSendersName() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		login(me);
		Robolectric.buildService(JuJuService.class, shadowOf((Application) app).getNextStartedService()).create();
		Peer peer = new Peer(other);
		peer.send(me.ownerid, 0, 1, "你好");
		// A stranger's first text is not notified: the service asks the server who it is.
		final long sender = other.ownerid;
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return BaseApplication.getDataBaseUtils().findFirst(Selector.from(ContactCache.class).where("id", "=", sender)) != null;
			}
		});
		peer.send(me.ownerid, 0, 1, "在吗");
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shadowOf(manager).getAllNotifications().isEmpty();
			}
		});
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("李四", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("在吗", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	/** A text typed in Chat reaches the other account, its answer shows in the open Chat, and the messages tab lists the conversation. */
	@Test
	public void textTypedInChatReachesTheOtherAccountAndTheAnswerShows() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		Intent main = login(me);
		Peer peer = new Peer(other);
		Intent intent = new Intent(app, Chat.class);
		intent.putExtra("groupId", 0);
		intent.putExtra("kid", new KID(10243074, other.ownerid, (short) 0).toString());
		intent.putExtra("userName", other.name);
		Chat chat = start(Chat.class, intent);
		type(chat, R.id.chat_input, "周六去植树吗");
		click(chat, R.id.chat_send);
		JSONObject got = peer.next();
		assertEquals("周六去植树吗", got.getString("body"));
		assertEquals(me.ownerid, got.getLongValue("src"));
		peer.send(me.ownerid, 0, 1, "好的");
		waitForRow(chat, "好的");
		// The row asks the server who sent it; the messages tab names the conversation from that
		// answer and asks no more while it is on its way.
		settle();
		chat.finish();
		VolunteerMainActivity home = start(VolunteerMainActivity.class, main);
		((ViewGroup) home.findViewById(R.id.fragmentLayout)).getChildAt(1).performClick();
		waitForText(home, "李四|");
		assertTrue(screen(home).contains("|好的|"));
	}

	/** A message to a group reaches every other member, and a member's message the app. */
	@Test
	public void groupMessageReachesEveryMember() throws Exception {
		Store.User me = newUser("张三"), b = newUser("李四"), c = newUser("王五");
		login(me);
		int group = api(me, "group", "createGroup", "{\"name\":\"植树小组\",\"userid\":\"" + b.ownerid + "," + c.ownerid + "\"}")
				.getIntValue("data");
		Peer pb = new Peer(b), pc = new Peer(c);
		Intent intent = new Intent(app, Chat.class);
		intent.putExtra("groupId", group);
		intent.putExtra("userName", "植树小组");
		Chat chat = start(Chat.class, intent);
		type(chat, R.id.chat_input, "大家好");
		click(chat, R.id.chat_send);
		for (Peer peer : new Peer[] { pb, pc }) {
			JSONObject got = peer.next();
			assertEquals("大家好", got.getString("body"));
			assertEquals(group, got.getIntValue("group"));
		}
		pb.send(0, group, 1, "收到");
		waitForRow(chat, "收到");
		assertEquals("收到", pc.next().getString("body"));
	}

	/** Waits until the chat's list has a row that shows this text (the row as the list draws it). */
	static void waitForRow(final Chat chat, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) chat.findViewById(R.id.chat_listview);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (ChatJobsTest.find(list.getAdapter().getView(i, null, list), text) != null) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** A backend call as the user (logged in), para = fields plus ownerid and session. */
	static JSONObject api(Store.User user, String route, String method, String fields) throws Exception {
		JSONObject para = JSON.parseObject(fields);
		para.put("ownerid", user.ownerid);
		para.put("session", user.session);
		byte[] form = ("para=" + URLEncoder.encode(para.toJSONString(), "UTF-8")).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = (HttpURLConnection) new URL(ConfigUtils.getValue("Http_Server_API") + route + "?method=" + method)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form);
		out.close();
		JSONObject reply = JSON.parseObject(read(conn));
		assertEquals(reply.toJSONString(), "1", reply.getString("status"));
		return reply;
	}

	/** Another account's device: logs in at the relay and sends and fetches in its wire format. */
	static class Peer {
		final long uid;
		final String token;
		long ack;
		final java.util.LinkedList<JSONObject> inbox = new java.util.LinkedList<JSONObject>();

		Peer(Store.User user) throws Exception {
			JSONObject request = new JSONObject();
			request.put("account", user.account);
			request.put("password", user.password);
			request.put("appid", 10243074);
			JSONObject reply = post("login", request);
			uid = reply.getJSONObject("data").getLongValue("ownerid");
			token = reply.getString("token");
		}

		long send(long to, int group, int type, String body) throws Exception {
			JSONObject msg = new JSONObject();
			msg.put("type", type);
			msg.put("body", body);
			msg.put("extend", "");
			msg.put("group", group);
			msg.put("des", to);
			JSONObject request = new JSONObject();
			request.put("uid", uid);
			request.put("token", token);
			request.put("msg", msg);
			return post("send", request).getLongValue("msgId");
		}

		/** The next message that came to this account (waits for the poll, running the app meanwhile). */
		JSONObject next() throws Exception {
			long end = System.currentTimeMillis() + 10000;
			while (inbox.isEmpty()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no message came");
				}
				final HttpURLConnection conn = (HttpURLConnection) new URL(ConfigUtils.getValue("KMsg_Server") + "poll?uid=" + uid
						+ "&token=" + token + "&ack=" + ack).openConnection();
				final FutureTask<String> poll = new FutureTask<String>(new Callable<String>() {
					public String call() throws Exception {
						return read(conn);
					}
				});
				new Thread(poll).start();
				waitUntil(new Callable<Boolean>() {
					public Boolean call() {
						return poll.isDone();
					}
				});
				List<JSONObject> events = JSON.parseObject(poll.get()).getJSONArray("events").toJavaList(JSONObject.class);
				for (JSONObject event : events) {
					ack = event.getLongValue("seq");
					if ("msg".equals(event.getString("kind"))) {
						inbox.add(event);
					}
				}
			}
			return inbox.removeFirst();
		}

		/** Uploads a file as the relay tells it (attach, then the multipart upload); returns its address. */
		String upload(java.io.File file) throws Exception {
			JSONObject request = new JSONObject();
			request.put("uid", uid);
			request.put("token", token);
			request.put("cmd", 114);
			JSONObject ticket = post("attach", request);
			String boundary = "b0undary";
			HttpURLConnection conn = (HttpURLConnection) new URL(ticket.getString("url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"verify\"\r\n\r\n" + ticket.getString("verify")
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"attach\"; filename=\"" + file.getName() + "\"\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.UTF_8));
			out.write(java.nio.file.Files.readAllBytes(file.toPath()));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
			return read(conn);
		}

		static JSONObject post(String op, JSONObject request) throws Exception {
			HttpURLConnection conn = (HttpURLConnection) new URL(ConfigUtils.getValue("KMsg_Server") + op).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
			out.close();
			JSONObject reply = JSON.parseObject(read(conn));
			assertTrue(reply.toJSONString(), reply.getIntValue("status") == 1);
			return reply;
		}
	}

	static String read(HttpURLConnection conn) throws Exception {
		return new String(bytes(conn), StandardCharsets.UTF_8);
	}

	static byte[] bytes(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		in.close();
		return data.toByteArray();
	}
}
