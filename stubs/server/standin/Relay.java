/*
 * Stand-in for the KMsg message relay (the messaging SDK's server can't be had). Mounted at
 * /kmsg/: checks the app, logs accounts in through the Store, delivers messages to a user or to
 * every member of a group and keeps them until the user fetches them, forwards read states, tells
 * a client when its account logged in elsewhere or when it was removed from a group, and takes and
 * serves chat attachments. Requests are JSON POSTs answered with JSON (status 1 = done); events
 * come by long poll: GET poll?uid=&token=&ack= waits up to 20 s for one and answers
 * {"status":1,"events":[{"seq",..}]} (events up to ack are dropped), or status 2 once the token
 * is no longer the account's login.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Relay implements HttpHandler {

	/** One user's events in order, the token of the login that may fetch them, and its waiting poll. */
	private static class Box {
		String token;
		long seq;
		final List<JSONObject> events = new ArrayList<JSONObject>();
		HttpExchange waiting;
		ScheduledFuture<?> timeout;
	}

	private final Store store;

	private final Map<Long, Box> boxes = new HashMap<Long, Box>();

	/** msgId to the uid of its sender, for read states. */
	private final Map<Long, Long> senders = new HashMap<Long, Long>();

	private final Set<String> uploadTickets = new HashSet<String>();

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private long nextMsgId = 1;

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "relay-poll-timeout");
		thread.setDaemon(true);
		return thread;
	});

	private static final long POLL_MILLIS = 20000;

	public Relay(Store store) {
		this.store = store;
	}

	/** Sends a message from a system account (e.g. 20201641-43) to a user; returns its msgId. */
	public synchronized long sendSystemMessage(long fromUid, long toUid, int type, String body) {
		JSONObject msg = message(fromUid, type, body, "", 0, 0);
		deliver(toUid, msg);
		return msg.getLongValue("msgId");
	}

	/** Tells a user that createUid removed them from a group. */
	public synchronized void groupMemberRemoved(int groupId, long createUid, long removedUid) {
		JSONObject event = new JSONObject();
		event.put("kind", "delmember");
		event.put("groupId", groupId);
		event.put("createUid", createUid);
		event.put("noticeUid", removedUid);
		deliver(removedUid, event);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
		try {
			if (op.startsWith("file/")) {
				byte[] data;
				synchronized (this) {
					data = files.get(op.substring(5));
				}
				send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
			} else if (op.equals("upload")) {
				upload(ex);
			} else if (op.equals("poll")) {
				poll(ex);
			} else {
				JSONObject request = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
				reply(ex, answer(op, request == null ? new JSONObject() : request, ex));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject answer(String op, JSONObject request, HttpExchange ex) {
		JSONObject reply = new JSONObject();
		if (op.equals("verify")) {
			boolean ok = request.getIntValue("appid") > 0;
			reply.put("status", ok ? 1 : 0);
			reply.put("message", ok ? "验证成功" : "应用验证失败");
			return reply;
		}
		if (op.equals("login")) {
			Store.User user = store.login(request.getString("account"), request.getString("password"));
			if (user == null) {
				reply.put("status", 0);
				reply.put("message", "账号或密码错误");
				return reply;
			}
			Box box = box(user.ownerid);
			box.token = UUID.randomUUID().toString();
			flush(box);
			JSONObject data = new JSONObject();
			data.put("ownerid", user.ownerid);
			data.put("session", user.session);
			data.put("dcode", user.dcode);
			data.put("nhvaid", user.nhvaid);
			data.put("fromtype", user.fromtype);
			reply.put("status", 1);
			reply.put("message", "登录成功");
			reply.put("data", data);
			reply.put("token", box.token);
			return reply;
		}
		long uid = request.getLongValue("uid");
		Box box = boxes.get(uid);
		if (box == null || box.token == null || !box.token.equals(request.getString("token"))) {
			reply.put("status", 2);
			reply.put("message", "未登录");
			return reply;
		}
		reply.put("status", 1);
		if (op.equals("logout")) {
			box.token = null;
			flush(box);
		} else if (op.equals("send")) {
			JSONObject m = request.getJSONObject("msg");
			int group = m.getIntValue("group");
			JSONObject msg = message(uid, m.getIntValue("type"), m.getString("body"), m.getString("extend"),
					m.getIntValue("fileSize"), group);
			if (group > 0) {
				for (long member : store.groupMembers(group)) {
					if (member != uid) {
						deliver(member, new JSONObject(msg));
					}
				}
			} else {
				msg.put("des", m.getLongValue("des"));
				deliver(m.getLongValue("des"), msg);
			}
			senders.put(msg.getLong("msgId"), uid);
			reply.put("msgId", msg.get("msgId"));
			reply.put("time", msg.get("time"));
		} else if (op.equals("state")) {
			Long sender = senders.get(request.getLong("msgId"));
			if (sender != null) {
				JSONObject event = new JSONObject();
				event.put("kind", "state");
				event.put("msgId", request.getLong("msgId"));
				event.put("state", request.getIntValue("state"));
				event.put("from", uid);
				deliver(sender, event);
			}
		} else if (op.equals("attach")) {
			String ticket = UUID.randomUUID().toString().replace("-", "");
			uploadTickets.add(ticket);
			reply.put("ver", 1);
			reply.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getHttpContext().getPath() + "upload");
			reply.put("verify", ticket);
		} else {
			reply.put("status", 0);
			reply.put("message", "未知请求");
		}
		return reply;
	}

	private JSONObject message(long src, int type, String body, String extend, int fileSize, int group) {
		JSONObject msg = new JSONObject();
		msg.put("kind", "msg");
		msg.put("msgId", nextMsgId++);
		msg.put("time", System.currentTimeMillis());
		msg.put("src", src);
		msg.put("type", type);
		msg.put("body", body);
		msg.put("extend", extend);
		msg.put("fileSize", fileSize);
		msg.put("group", group);
		return msg;
	}

	private Box box(long uid) {
		Box box = boxes.get(uid);
		if (box == null) {
			box = new Box();
			boxes.put(uid, box);
		}
		return box;
	}

	private void deliver(long uid, JSONObject event) {
		Box box = box(uid);
		event.put("seq", ++box.seq);
		box.events.add(event);
		flush(box);
	}

	private void poll(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		synchronized (this) {
			Box box = boxes.get(Long.parseLong(query.get("uid")));
			if (box == null || box.token == null || !box.token.equals(query.get("token"))) {
				JSONObject reply = new JSONObject();
				reply.put("status", 2);
				reply.put("message", "账号已在别处登录");
				reply(ex, reply);
				return;
			}
			long ack = Long.parseLong(query.get("ack"));
			for (Iterator<JSONObject> it = box.events.iterator(); it.hasNext();) {
				if (it.next().getLongValue("seq") <= ack) {
					it.remove();
				}
			}
			flush(box);
			box.waiting = ex;
			if (!box.events.isEmpty()) {
				flush(box);
			} else {
				final Box waitingBox = box;
				box.timeout = timer.schedule(() -> {
					synchronized (Relay.this) {
						if (waitingBox.waiting == ex) {
							flush(waitingBox);
						}
					}
				}, POLL_MILLIS, TimeUnit.MILLISECONDS);
			}
		}
	}

	/** Answers the box's waiting poll, if any, with its events (status 2 if its login is gone). */
	private void flush(Box box) {
		HttpExchange ex = box.waiting;
		if (ex == null) {
			return;
		}
		box.waiting = null;
		if (box.timeout != null) {
			box.timeout.cancel(false);
		}
		String token = query(ex, "token");
		JSONObject reply = new JSONObject();
		if (box.token == null || !box.token.equals(token)) {
			reply.put("status", 2);
			reply.put("message", "账号已在别处登录");
		} else {
			reply.put("status", 1);
			reply.put("events", new ArrayList<JSONObject>(box.events));
		}
		try {
			reply(ex, reply);
		} catch (IOException e) {
			ex.close();
		}
	}

	private static String query(HttpExchange ex, String name) {
		for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** Takes the multipart upload of a ticket from "attach"; answers the file's address. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + 9);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String fileName = "";
		byte[] body = readAll(ex.getRequestBody());
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
		for (int start = indexOf(body, delimiter, 0); start >= 0;) {
			int next = indexOf(body, delimiter, start + delimiter.length);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
			String header = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			String name = attribute(header, "name");
			byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, content, 0, content.length);
			parts.put(name, content);
			if (attribute(header, "filename") != null) {
				fileName = attribute(header, "filename");
			}
			start = next;
		}
		byte[] verify = parts.get("verify");
		byte[] data = parts.get("attach");
		synchronized (this) {
			if (verify == null || data == null || !uploadTickets.remove(new String(verify, StandardCharsets.UTF_8))) {
				send(ex, 403, "上传未授权".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = md5(data) + (fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "");
			files.put(name, data);
			send(ex, 200, ("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getHttpContext().getPath() + "file/" + name)
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String name) {
		String key = " " + name + "=\"";
		int at = header.indexOf(key);
		return at < 0 ? null : header.substring(at + key.length(), header.indexOf('"', at + key.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, JSONObject reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
