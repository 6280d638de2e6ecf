/*
 * Stand-in server: the app's backend (RequestHelper's protocol). POST {base}{route}?method=NAME with
 * the form field para (JSON); replies are JSON with a string status ("1" success, "403" a missing or
 * wrong session, the other codes the callers test) and a Chinese message. This file holds the
 * dispatcher, the shared helpers, accounts, profiles, follows, chat groups, departments, uploads and
 * the small lookups; Events adds activities and votes, Circles adds circles and posts.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import standin.Store.User;

/**
 * Every request is served here: handle turns the URL path and the method query value into a name
 * such as "user/reg", looks that name up among the lambdas that the users, groups and depts blocks
 * registered, checks the session unless the name is open, and runs the lambda. All of this happens
 * under the store's lock. Whatever the lambda returns, or the status of the Fail it throws,
 * becomes the JSON reply.
 */
public class Backend implements HttpHandler {

	/** A failed call: the reply carries only this status and message. */
	static class Fail extends RuntimeException {
		/**
		 * The reply's status code. "0" is the general failure; callers test others, such as "2"
		 * for an account that exists, "3" for a wrong code and "10" for no linked accounts.
		 */
		final String status;

		Fail(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One call: its para, the signed-in user (null for open methods), the request. */
	static class Call {
		final JSONObject para;
		final User me;
		final StandInServer.Request request;

		Call(JSONObject para, User me, StandInServer.Request request) {
			this.para = para;
			this.me = me;
			this.request = request;
		}

		/**
		 * fastjson's primitive getters give 0 for a missing key. So a call without timestamp, page
		 * or range reads 0, and the code below treats 0 as "from the start" or "none".
		 */
		long id(String key) {
			return para.getLongValue(key);
		}

		int num(String key) {
			return para.getIntValue(key);
		}

		double real(String key) {
			return para.getDoubleValue(key);
		}

		/**
		 * A missing key reads as "" and surrounding spaces are dropped, so callers compare and
		 * test isEmpty without null checks.
		 */
		String str(String key) {
			String value = para.getString(key);
			return value == null ? "" : value.trim();
		}
	}

	interface Method {
		JSONObject run(Call c);
	}

	/**
	 * The shared state that every method reads and changes. It is only touched while handle holds
	 * its monitor.
	 */
	final Store store;
	/**
	 * Built last in the constructor, after the department tree is seeded. Circles also gets this
	 * backend but is not kept in a field.
	 */
	final Events events;
	/**
	 * Keyed by route and method joined with a slash, for example "group/createGroup".
	 */
	private final Map<String, Method> methods = new HashMap<String, Method>();
	/**
	 * Names in this set skip the session check entirely, so their Call has a null me.
	 */
	private final Set<String> open = new HashSet<String>();
	/** What a visitor (游客: ownerid -1, no session) may call: the public lists and details. */
	private static final Set<String> BROWSE = new HashSet<String>(java.util.Arrays.asList("user/getApp", "user/getHotCity",
			"activity/getActInfo", "activity/listActNotice", "activity/listActUser", "activity/getActListByName",
			"activity/getActListByType", "activity/getActListByTime", "activity/listHotTimeActivity", "activity/getNearListAct",
			"activity/getActAdvert", "activity/getAdvert", "circle/getCircleDetail", "circle/getCircleByCreateTime",
			"circle/getCircleByName", "circle/getCircleNoticeList"));
	/**
	 * Used for the six-digit SMS codes and for the random part of uploaded file names.
	 */
	private final Random random = new Random();

	private final Relay relay;
	/** Members removed from chat groups by someone else, {group, by, removed}, told to the relay once the store is free. */
	private final List<long[]> removals = new ArrayList<long[]>();

	/**
	 * seed runs first so that registration and the department methods find the tree. users, groups
	 * and depts only fill the method table.
	 */
	public Backend(Store store, Relay relay) {
		this.store = store;
		this.relay = relay;
		seed();
		users();
		groups();
		depts();
		events = new Events(this);
		new Circles(this);
	}

	/** Registers a method that needs a session. */
	void on(String name, Method method) {
		// A name stays in open once added there. Calling on later with the same name replaces the
		// lambda but still skips the session check.
		methods.put(name, method);
	}

	/** Registers a method anyone may call. */
	void open(String name, Method method) {
		methods.put(name, method);
		open.add(name);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		StandInServer.Request request = new StandInServer.Request(ex);
		// Drops the five characters of "/api/" from the path and appends the method. For example,
		// /api/activity with method=getActInfo becomes "activity/getActInfo".
		String name = ex.getRequestURI().getPath().substring("/api/".length()) + "/" + request.get("method");
		JSONObject reply;
		List<long[]> removed;
		// Holding the store's monitor serialises all calls. The removal list is copied and cleared
		// inside the lock because leaveGroup fills it during the call.
		synchronized (store) {
			reply = call(name, request);
			removed = new ArrayList<long[]>(removals);
			removals.clear();
		}
		// Each entry is {group, by, removed}. The group id is stored as a long, so it is cast back
		// to int.
		for (long[] removal : removed) {
			relay.groupMemberRemoved((int) removal[0], removal[1], removal[2]);
		}
		// The HTTP status is always 200; success or failure is carried only in the JSON status
		// field.
		StandInServer.send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The checks run in a fixed order. An unknown name gets "404" before para is parsed,
	 * unparseable para gets "0", and then comes the session check. A Fail keeps its own status,
	 * and any other runtime error is logged and answered with "0".
	 */
	private JSONObject call(String name, StandInServer.Request request) {
		Method method = methods.get(name);
		if (method == null) {
			return status("404", "没有这个接口：" + name);
		}
		JSONObject para;
		try {
			// A missing or empty para becomes an empty object, so every lookup reads 0 or "".
			para = request.get("para").isEmpty() ? new JSONObject() : JSON.parseObject(request.get("para"));
		} catch (RuntimeException e) {
			return status("0", "参数格式错误");
		}
		User me = null;
		// Only an ownerid of -1 with a session that is exactly "" counts as a visitor. A missing
		// session key reads as null, not "", so such a call takes the session branch below.
		if (!open.contains(name) && para.getLongValue("ownerid") == -1 && "".equals(para.getString("session"))) {
			// A visitor has no session to lose: it browses as a user of its own, and is asked to log in for the rest.
			if (!BROWSE.contains(name)) {
				return status("0", "请先登录");
			}
			// This user is never put in the store, so anything a method changes on it is lost
			// after the call.
			me = new User();
			me.ownerid = -1;
		} else if (!open.contains(name)) {
			me = store.users.get(para.getLongValue("ownerid"));
			// A stored session that is empty never matches. The one sent must be present and equal
			// to the stored one.
			if (me == null || me.session.isEmpty() || !me.session.equals(para.getString("session"))) {
				return status("403", "登录已失效，请重新登录");
			}
		}
		try {
			// Fail is caught before RuntimeException so its status and message reach the client
			// unchanged.
			return method.run(new Call(para, me, request));
		} catch (Fail fail) {
			return status(fail.status, fail.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return status("0", "参数错误");
		}
	}

	// ---- replies and shared helpers ----

	static JSONObject status(String status, String message) {
		// The true argument makes the object keep insertion order, so status and message come
		// first in the reply.
		JSONObject reply = new JSONObject(true);
		reply.put("status", status);
		reply.put("message", message);
		return reply;
	}

	static JSONObject ok(String message) {
		return status("1", message);
	}

	/**
	 * Overload resolution picks ok(String) for any String argument. A method that must return a
	 * string or number as data calls ok(message) and puts data itself, as createGroup does.
	 */
	static JSONObject ok(Object data) {
		JSONObject reply = ok("成功");
		reply.put("data", data);
		return reply;
	}

	static Fail fail(String message) {
		return new Fail("0", message);
	}

	/** The page the call asks for: {data, page, pagecount}; page starts at 1. */
	static JSONObject page(List<?> items, Call c) {
		// A missing or non-positive number means 10, and a page below 1 means page 1. For 23 items
		// at 10 per page, page 3 holds items 20 to 22 and pagecount is (23+9)/10 = 3. Page 5
		// starts at min(23, 40) = 23 and comes back empty.
		int number = c.num("number") > 0 ? c.num("number") : 10;
		int page = Math.max(1, c.num("page"));
		int from = Math.min(items.size(), (page - 1) * number);
		JSONObject data = new JSONObject(true);
		// Copied into a new list so the reply does not hold a view of the caller's list.
		data.put("data", new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + number))));
		data.put("page", page);
		data.put("pagecount", (items.size() + number - 1) / number);
		return data;
	}

	static String now() {
		// Uses a new formatter each time because SimpleDateFormat is not thread-safe. The time
		// zone is the JVM's default.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Parses "yyyy-MM-dd[ HH:mm[:ss]]"; a date alone means that day's end when endOfDay. */
	static long time(String text, boolean endOfDay) {
		// Anything shorter than a date, or anything that fails to parse, gives 0.
		if (text == null || text.length() < 10) {
			return 0;
		}
		try {
			// 86399999 ms is one day less one millisecond, so a bare date with endOfDay means
			// 23:59:59.999 of that day. A 16-character text is read to the minute; any other
			// length is read with seconds.
			if (text.length() == 10) {
				return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime() + (endOfDay ? 86399999L : 0);
			}
			return new SimpleDateFormat(text.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Metres between two points (haversine). */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Uses a mean Earth radius of 6371000 m. By this formula one degree of latitude comes to
		// about 111195 m.
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The ids of a comma-separated list. */
	static List<Long> ids(String list) {
		List<Long> ids = new ArrayList<Long>();
		// Blank entries are skipped, so "3, ,5," gives [3, 5]. A non-number throws
		// NumberFormatException, which call answers as status "0".
		for (String id : list.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.parseLong(id.trim()));
			}
		}
		return ids;
	}

	/**
	 * Fails with status "0" for an unknown id, which ends the whole call.
	 */
	User user(long id) {
		User user = store.users.get(id);
		if (user == null) {
			throw fail("用户不存在");
		}
		return user;
	}

	/**
	 * Marks are plain strings "kind:thing:user" in one set, so their presence is the whole state.
	 */
	boolean mark(String kind, long thing, long user) {
		return store.marks.contains(kind + ":" + thing + ":" + user);
	}

	/** Sets or clears a mark; false when it already was so. */
	boolean setMark(String kind, long thing, long user, boolean on) {
		String key = kind + ":" + thing + ":" + user;
		// Set.add and Set.remove return false when nothing changed.
		return on ? store.marks.add(key) : store.marks.remove(key);
	}

	int countMarks(String kind, long thing) {
		int count = 0;
		// The trailing colon keeps thing 1 from counting keys of thing 12: "like:12:5" does not
		// start with "like:1:". Every call scans the whole set.
		String prefix = kind + ":" + thing + ":";
		for (String key : store.marks) {
			if (key.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	void report(Call c, String kind, long target) {
		JSONObject report = new JSONObject(true);
		report.put("kind", kind);
		report.put("target", target);
		report.put("type", c.id("type"));
		report.put("content", c.str("content"));
		report.put("reporter", c.me.ownerid);
		report.put("createtime", now());
		store.reports.add(report);
	}

	// ---- users ----

	Set<Long> following(long id) {
		// Reading creates and stores an empty set for an unknown id. The linked set keeps the
		// order in which follows were made, and the follow lists show them in that order.
		Set<Long> set = store.follows.get(id);
		if (set == null) {
			store.follows.put(id, set = new LinkedHashSet<Long>());
		}
		return set;
	}

	boolean follows(long a, long b) {
		return following(a).contains(b);
	}

	/**
	 * Counts the users whose follow set contains id, scanning every set.
	 */
	int fans(long id) {
		int count = 0;
		for (Set<Long> set : store.follows.values()) {
			if (set.contains(id)) {
				count++;
			}
		}
		return count;
	}

	boolean friends(long a, long b) {
		return follows(a, b) && follows(b, a);
	}

	/** Friend: the fields every user row shares, with the follow flags seen from me. */
	JSONObject friend(User u, User me) {
		JSONObject row = new JSONObject(true);
		row.put("ownerid", u.ownerid);
		row.put("nhvaid", u.nhvaid);
		row.put("name", u.name);
		row.put("icon", u.icon);
		row.put("sex", u.sex);
		JSONObject dept = store.depts.get(u.dcode);
		row.put("deptname", dept == null ? "" : dept.getString("name"));
		// Birth and address are blanked only when the user set checkinfo to 1 and a different,
		// known user is looking. With a null viewer nothing is hidden.
		boolean hidden = u.checkinfo == 1 && me != null && me.ownerid != u.ownerid;
		row.put("birth", hidden ? "" : u.birth);
		row.put("address", hidden ? "" : u.address);
		// flagatten means the viewer follows u; sheflagatten means u follows the viewer.
		row.put("flagatten", me != null && follows(me.ownerid, u.ownerid) ? 1 : 0);
		row.put("sheflagatten", me != null && follows(u.ownerid, me.ownerid) ? 1 : 0);
		return row;
	}

	/** NewUserSimpleInfo: a friend row with the counts and the personal details. */
	JSONObject simple(User u, User me) {
		JSONObject row = friend(u, me);
		row.put("verattensum", fans(u.ownerid));
		row.put("myattensum", following(u.ownerid).size());
		row.put("account", u.account);
		row.put("info", u.info);
		row.put("age", age(u.birth));
		row.put("constellation", constellation(u.birth));
		return row;
	}

	/** NewUserInfo: my own whole profile. */
	JSONObject profile(User u) {
		// The owner is also the viewer here, so the hiding in friend never applies.
		JSONObject row = simple(u, u);
		row.put("mobile", u.mobile);
		row.put("dcode", u.dcode);
		row.put("fromtype", u.fromtype);
		row.put("find", u.find);
		row.put("verify", u.verify);
		row.put("checkinfo", u.checkinfo);
		row.put("dynamic", u.dynamic);
		row.put("grade", u.grade);
		row.put("points", u.points);
		row.put("hours", u.hours);
		return row;
	}

	/** TeamUser and CircleUser rows: ownerid as text and "brith" as the app spells it. */
	JSONObject member(User u, User me) {
		JSONObject row = simple(u, me);
		row.put("ownerid", String.valueOf(u.ownerid));
		// Copies the already filtered birth, so a hidden birth is also blank under this key.
		row.put("brith", row.getString("birth"));
		return row;
	}

	/**
	 * Expects "yyyy-MM-dd". The zero-padded "MM-dd" strings compare in calendar order, so someone
	 * born on 06-15 is still a year younger on 03-01, because "03-01" sorts before "06-15".
	 */
	static int age(String birth) {
		if (birth == null || birth.length() < 10) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
		String monthDay = birth.substring(5, 10);
		return new SimpleDateFormat("MM-dd").format(today.getTime()).compareTo(monthDay) < 0 ? age - 1 : age;
	}

	static String constellation(String birth) {
		if (birth == null || birth.length() < 10) {
			return "";
		}
		int month = Integer.parseInt(birth.substring(5, 7)), day = Integer.parseInt(birth.substring(8, 10));
		int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
		String[] names = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
		// starts holds the first day of the sign that begins in each month. Month 3, day 25
		// reaches 21 and gives names[2]. Month 1, day 10 is before 20 and gives names[(1+10)%12] =
		// names[11], the sign carried over from December.
		return day >= starts[month - 1] ? names[month - 1] : names[(month + 10) % 12];
	}

	private String sendCode(String mobile) {
		// Always six digits, zero-padded. A new code replaces any earlier one for the same mobile.
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(mobile, code);
		System.out.println("[短信] " + mobile + " 验证码 " + code);
		return code;
	}

	/**
	 * Fails with status "3". The code stays usable until a method removes it; vercode and
	 * verMobileReg leave it in place.
	 */
	private void checkCode(Call c) {
		String code = store.smsCodes.get(c.str("mobile"));
		if (code == null || !code.equals(c.str("sendcode"))) {
			throw new Fail("3", "验证码错误");
		}
	}

	/**
	 * Fails with status "2" for an account that exists. An empty name falls back to the account,
	 * and the new stamp lets friend sync see the user.
	 */
	private User register(String account, String password, String name) {
		if (store.findByAccount(account) != null) {
			throw new Fail("2", "该账号已存在");
		}
		User user = store.addUser(account, password);
		user.name = name.isEmpty() ? account : name;
		user.stamp = store.tick();
		return user;
	}

	/** The main account of a group of linked accounts. */
	private long main(long id) {
		Long main = store.links.get(id);
		return main == null ? id : main;
	}

	private void users() {
		open("user/reg", c -> {
			if (!c.str("password").equals(c.str("repassword"))) {
				throw fail("两次输入的密码不一致");
			}
			User user = register(c.str("account"), c.str("password"), c.str("name"));
			user.sex = c.num("sex");
			user.type = c.num("type");
			user.idcard = c.str("idcard");
			user.dcode = store.depts.containsKey(c.str("dcode")) ? c.str("dcode") : "";
			// Only an 18-character id card sets birth. Its characters 7 to 14, in the form
			// YYYYMMDD, become YYYY-MM-DD. A department code is kept only if that department
			// exists.
			if (user.idcard.length() == 18) {
				String d = user.idcard.substring(6, 14);
				user.birth = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
			}
			return ok("注册成功");
		});
		open("user/getRegCode", c -> {
			if (store.findByAccount(c.str("mobile")) != null) {
				throw new Fail("2", "该手机号已注册");
			}
			sendCode(c.str("mobile"));
			return ok("验证码已发送");
		});
		// A mobile sign-up takes three calls: getRegCode, verMobileReg, then mobileReg. The last
		// one clears both the verification and the code.
		open("user/verMobileReg", c -> {
			checkCode(c);
			store.verifiedMobiles.add(c.str("mobile"));
			return ok("验证成功");
		});
		open("user/mobileReg", c -> {
			if (!store.verifiedMobiles.contains(c.str("mobile"))) {
				throw new Fail("3", "请先验证手机号");
			}
			User user = register(c.str("mobile"), c.str("password"), c.str("name"));
			user.mobile = c.str("mobile");
			store.verifiedMobiles.remove(user.mobile);
			store.smsCodes.remove(user.mobile);
			return ok("注册成功");
		});
		open("user/getPassCode", c -> {
			if (store.findByAccount(c.str("mobile")) == null) {
				throw fail("该手机号未注册");
			}
			sendCode(c.str("mobile"));
			return ok("验证码已发送");
		});
		open("user/vercode", c -> {
			checkCode(c);
			return ok("验证成功");
		});
		// The password reset checks the code again and only then clears it. So vercode may run
		// before this call without using the code up.
		open("user/forgetPassSetup", c -> {
			checkCode(c);
			User user = store.findByAccount(c.str("mobile"));
			if (user == null) {
				throw fail("该手机号未注册");
			}
			user.password = c.str("password");
			store.smsCodes.remove(c.str("mobile"));
			return ok("密码重置成功");
		});
		on("user/repass", c -> {
			if (!c.me.password.equals(c.str("oldpassword"))) {
				throw new Fail("3", "原密码错误");
			}
			c.me.password = c.str("password");
			return ok("密码修改成功，请重新登录");
		});
		on("user/getCode", c -> {
			User owner = store.findByAccount(c.str("mobile"));
			// With type 4 the number must be the caller's own mobile. With any other type it must
			// be free or already the caller's.
			if (c.num("type") == 4) {
				if (!c.str("mobile").equals(c.me.mobile)) {
					throw fail("该手机号不是您绑定的手机号");
				}
			} else if (owner != null && owner != c.me) {
				throw new Fail("2", "该手机号已注册");
			}
			sendCode(c.str("mobile"));
			return ok("验证码已发送");
		});
		on("user/bindMobile", c -> {
			checkCode(c);
			User owner = store.findByAccount(c.str("mobile"));
			if (owner != null && owner != c.me) {
				throw new Fail("2", "该手机号已注册");
			}
			c.me.mobile = c.str("mobile");
			store.smsCodes.remove(c.me.mobile);
			return ok("绑定成功");
		});
		on("user/unbindMobile", c -> {
			checkCode(c);
			store.smsCodes.remove(c.me.mobile);
			c.me.mobile = "";
			return ok("解绑成功");
		});
		on("user/loginBindMobile", c -> {
			checkCode(c);
			User owner = store.findByAccount(c.str("mobile"));
			if (owner != null && owner != c.me) {
				throw new Fail("2", "该手机号已注册");
			}
			c.me.mobile = c.str("mobile");
			c.me.password = c.str("password");
			store.smsCodes.remove(c.me.mobile);
			return ok("绑定成功，可以用手机号登录了");
		});
		open("user/thirdVer", c -> {
			// data may come as a JSON string or as a nested object. Either way its uid is used as
			// the account name.
			JSONObject data = c.para.get("data") instanceof String ? JSON.parseObject(c.str("data")) : c.para.getJSONObject("data");
			if (data == null || data.getString("uid") == null || data.getString("uid").isEmpty()) {
				throw fail("第三方账号信息不完整");
			}
			User user = store.findByAccount(data.getString("uid"));
			// The first sign-in creates the account with the token as its password and keeps the
			// icon, sex and source. Later sign-ins only refresh the token.
			if (user == null) {
				String token = data.getString("token") == null ? "" : data.getString("token");
				user = register(data.getString("uid"), token, data.getString("username") == null ? "" : data.getString("username"));
				user.icon = data.getString("icon") == null ? "" : data.getString("icon");
				user.sex = data.getIntValue("sex");
				user.fromtype = data.getIntValue("from");
			}
			user.token = data.getString("token") == null ? "" : data.getString("token");
			return ok("验证成功");
		});
		on("user/relationAccount", c -> {
			User other = store.findByAccount(c.str("uid"));
			if (other == null || other.fromtype == 0) {
				throw fail("该第三方账号不存在");
			}
			if (other == c.me || main(other.ownerid) == main(c.me.ownerid)) {
				throw fail("该账号已关联");
			}
			// Another third-party account is linked to the caller's main account. If user 5 links
			// 9, links holds {9: 5}; when 9 later links 12, 12 also maps to main(9) = 5.
			store.links.put(other.ownerid, main(c.me.ownerid));
			return ok("关联成功");
		});
		on("user/cancelRelationAccount", c -> {
			User other = store.findByAccount(c.str("uid"));
			// Comparing a Long with a long unboxes it, so this compares numbers rather than
			// references.
			if (other == null || store.links.get(other.ownerid) == null || store.links.get(other.ownerid) != main(c.me.ownerid)) {
				throw fail("该账号未关联");
			}
			store.links.remove(other.ownerid);
			return ok("已取消关联");
		});
		on("user/getOwneridList", c -> {
			long main = main(c.me.ownerid);
			JSONArray list = new JSONArray();
			for (User u : store.users.values()) {
				// Lists every account of the group except the caller, including the main account
				// when the caller is a linked one.
				if (u != c.me && (u.ownerid == main || main(u.ownerid) == main)) {
					JSONObject row = friend(u, c.me);
					row.put("id", u.ownerid);
					row.put("account", u.account);
					row.put("mobile", u.mobile);
					row.put("fromtype", u.fromtype);
					row.put("dcode", u.dcode);
					row.put("relationid", main);
					list.add(row);
				}
			}
			if (list.isEmpty()) {
				throw new Fail("10", "暂无关联账号");
			}
			return ok(list);
		});
		on("user/getMyInfo", c -> ok(profile(c.me)));
		on("user/getSimpleInfo", c -> ok(simple(user(c.id("userid")), c.me)));
		on("user/updateMyInfo", c -> {
			// Every key in para is visited, including ownerid and session; keys that are not
			// listed fall through and are ignored.
			for (String key : c.para.keySet()) {
				String value = c.str(key);
				switch (key) {
				case "icon":
					c.me.icon = value;
					break;
				case "name":
					if (value.isEmpty()) {
						throw fail("昵称不能为空");
					}
					c.me.name = value;
					break;
				case "sex":
					// The value is parsed from text, so a non-number throws and the call answers
					// "0" with the usual error message.
					c.me.sex = Integer.parseInt(value);
					break;
				case "info":
					c.me.info = value;
					break;
				case "find":
					c.me.find = c.num(key);
					break;
				case "verify":
					c.me.verify = c.num(key);
					break;
				case "checkinfo":
					c.me.checkinfo = c.num(key);
					break;
				case "dynamic":
					c.me.dynamic = c.num(key);
					break;
				default:
				}
			}
			// The new stamp makes friend sync and group member sync send this profile again.
			c.me.stamp = store.tick();
			return ok("修改成功");
		});
		on("user/getUserByAccountId", c -> {
			for (User u : store.users.values()) {
				if (u.nhvaid.equals(c.str("nhvaid"))) {
					return ok(simple(u, c.me));
				}
			}
			throw fail("没有找到该用户");
		});
		on("user/getListUserByName", c -> {
			JSONArray list = new JSONArray();
			for (User u : store.users.values()) {
				// Only users with find set to 0 can be found, and only for a non-empty query. The
				// query matches part of the name or the whole nhvaid.
				if (u != c.me && u.find == 0 && !c.str("name").isEmpty() && (u.name.contains(c.str("name")) || u.nhvaid.equals(c.str("name")))) {
					list.add(simple(u, c.me));
				}
			}
			return ok(list);
		});
		on("user/getUserByDept", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User u : deptUsers(c.str("dcode"))) {
				// An empty name matches everyone, since every string contains "".
				if (u.name.contains(c.str("name"))) {
					list.add(member(u, c.me));
				}
			}
			return ok(page(list, c));
		});
		on("user/getNearListUser", c -> {
			// The caller's position is stored first, so the caller can be found by others. A
			// missing range reads 0 and keeps only users at the same spot.
			locate(c);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User u : store.users.values()) {
				int metres = distance(c.real("lat"), c.real("lng"), u.lat, u.lng);
				if (u != c.me && u.located && u.find == 0 && metres <= c.num("range")) {
					JSONObject row = simple(u, c.me);
					row.put("signature", u.info);
					row.put("distance", metres);
					list.add(row);
				}
			}
			list.sort((a, b) -> a.getIntValue("distance") - b.getIntValue("distance"));
			return ok(page(list, c));
		});
		on("user/attention", c -> {
			User other = user(c.id("userid"));
			if (other == c.me) {
				throw fail("不能关注自己");
			}
			boolean wasFriend = friends(c.me.ownerid, other.ownerid);
			// Adding an existing follow or removing a missing one returns false and ends in a
			// Fail.
			boolean changed = c.id("isattention") == 1 ? following(c.me.ownerid).add(other.ownerid) : following(c.me.ownerid).remove(other.ownerid);
			if (!changed) {
				throw fail(c.id("isattention") == 1 ? "已经关注过了" : "还没有关注");
			}
			// Changes are recorded only when the mutual state flips. For example, A follows B, who
			// already follows A: wasFriend was false and is now true. Both directions get the same
			// tick, so each side's friend sync sees it.
			if (wasFriend != friends(c.me.ownerid, other.ownerid)) {
				long time = store.tick();
				store.changes.add(new Object[] {time, "friend", c.me.ownerid, other.ownerid});
				store.changes.add(new Object[] {time, "friend", other.ownerid, c.me.ownerid});
			}
			return ok(c.id("isattention") == 1 ? "关注成功" : "已取消关注");
		});
		on("user/getListAttenUser", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			// sheid can be any user, not only the caller. A stored id with no user ends the call
			// through user().
			for (long id : following(c.id("sheid"))) {
				list.add(simple(user(id), c.me));
			}
			return ok(page(list, c));
		});
		on("user/getListAttenMyUser", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User u : store.users.values()) {
				if (follows(u.ownerid, c.id("sheid"))) {
					list.add(simple(u, c.me));
				}
			}
			return ok(page(list, c));
		});
		on("user/getListFriendUser", c -> {
			long since = c.id("timestamp");
			JSONArray update = new JSONArray(), del = new JSONArray();
			Set<Long> changed = new HashSet<Long>();
			for (Object[] change : store.changes) {
				// The changes list keeps growing, and every sync scans all of it.
				if ((long) change[0] > since && "friend".equals(change[1]) && change[2].equals(c.me.ownerid)) {
					changed.add((Long) change[3]);
				}
			}
			for (User u : store.users.values()) {
				boolean friend = friends(c.me.ownerid, u.ownerid);
				// A since of 0 sends every friend and no deletions. Otherwise it sends friends
				// whose friendship changed or whose profile stamp is newer, and deletes users
				// whose friendship ended after since.
				if (friend && (since == 0 || changed.contains(u.ownerid) || u.stamp > since)) {
					update.add(friend(u, c.me));
				} else if (!friend && since > 0 && changed.contains(u.ownerid)) {
					del.add(friend(u, c.me));
				}
			}
			return ok(sync(update, del));
		});
		on("user/black", c -> {
			User other = user(c.id("userid"));
			// The block set is created on first use. Blocking again or unblocking someone not in
			// it still reports success.
			Set<Long> set = store.blacks.get(c.me.ownerid);
			if (set == null) {
				store.blacks.put(c.me.ownerid, set = new LinkedHashSet<Long>());
			}
			if (c.id("isblack") == 1) {
				set.add(other.ownerid);
			} else {
				set.remove(other.ownerid);
			}
			return ok(c.id("isblack") == 1 ? "已加入黑名单" : "已移出黑名单");
		});
		on("user/getListBlackUser", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			Set<Long> set = store.blacks.get(c.me.ownerid);
			for (long id : set == null ? new HashSet<Long>() : set) {
				list.add(friend(user(id), c.me));
			}
			return ok(page(list, c));
		});
		on("user/sendReport", c -> {
			user(c.id("userid"));
			// Reporting oneself is stored as feedback rather than a user report.
			report(c, c.id("userid") == c.me.ownerid ? "feedback" : "user", c.id("userid"));
			return ok(c.id("userid") == c.me.ownerid ? "感谢您的反馈" : "举报成功，我们会尽快处理");
		});
	}

	/** Records the caller's position (the app never uploads it otherwise). */
	void locate(Call c) {
		// The position changes only when both coordinates are sent.
		if (c.para.containsKey("lat") && c.para.containsKey("lng")) {
			c.me.lat = c.real("lat");
			c.me.lng = c.real("lng");
			c.me.located = true;
		}
	}

	/** The body of an incremental sync reply: {timestamp, data:{update, del}}. */
	JSONObject sync(JSONArray update, JSONArray del) {
		JSONObject lists = new JSONObject(true);
		lists.put("update", update);
		lists.put("del", del);
		JSONObject data = new JSONObject(true);
		// A fresh tick that the client sends back as timestamp on its next sync.
		data.put("timestamp", store.tick());
		data.put("data", lists);
		return data;
	}

	// ---- chat groups ----

	/** Creates a chat group (type 0 user chats, 1 circles, 2 activities) with its owner in it. */
	int newGroup(String name, long owner, int type) {
		int id = store.nextGroupId();
		JSONObject group = new JSONObject(true);
		group.put("id", id);
		group.put("name", name);
		group.put("ownerid", owner);
		group.put("type", type);
		group.put("synopsis", "");
		group.put("icon", "");
		group.put("createtime", now());
		store.groups.put(id, group);
		// The member list must exist first, because joinGroup ignores groups without one.
		store.groupMembers.put(id, new ArrayList<Long>());
		joinGroup(id, owner);
		return id;
	}

	void joinGroup(int id, long user) {
		List<Long> members = store.groupMembers.get(id);
		// Joining twice is ignored. The joined tick drives member sync, and touch makes the group
		// come back in group sync.
		if (members != null && !members.contains(user)) {
			members.add(user);
			store.joined.put(id + ":" + user, store.tick());
			touch(id);
		}
	}

	/** Takes a member out of a chat group; by is who removed them (themselves when they left). */
	void leaveGroup(int id, long user, long by) {
		List<Long> members = store.groupMembers.get(id);
		if (members != null && members.remove(user)) {
			if (by != user) {
				// Leaving by oneself is not reported, so the relay only hears of removals made by
				// someone else.
				removals.add(new long[] {id, by, user});
			}
			long time = store.tick();
			// The two entries serve two syncs. "group" tells the user it lost the group, and
			// "member" tells the group it lost a member. The group id is an Integer in the first
			// and a Long in the second, matching the types that getListGroup and getListGroupUser
			// compare it against.
			store.changes.add(new Object[] {time, "group", user, id});
			store.changes.add(new Object[] {time, "member", (long) id, user});
			touch(id);
		}
	}

	void deleteGroup(int id) {
		// The owner counts as the remover, so every member except the owner is reported to the
		// relay.
		long owner = store.groups.get(id).getLongValue("ownerid");
		for (long user : store.groupMembers(id)) {
			leaveGroup(id, user, owner);
		}
		store.groups.remove(id);
		store.groupMembers.remove(id);
	}

	private void touch(int id) {
		JSONObject group = store.groups.get(id);
		if (group != null) {
			// stamp is what group sync compares with since; updatetime is the readable form of
			// that change.
			group.put("stamp", store.tick());
			group.put("updatetime", now());
		}
	}

	JSONObject group(int id) {
		JSONObject group = store.groups.get(id);
		if (group == null) {
			throw fail("该群组不存在");
		}
		JSONObject row = new JSONObject(true);
		// A copy, so removing stamp and adding fields leaves the stored group unchanged.
		row.putAll(group);
		row.remove("stamp");
		row.put("username", user(group.getLongValue("ownerid")).name);
		row.put("size", store.groupMembers(id).size());
		// Group 7, for example, gives nhva#{"t":4,"v":7}.
		row.put("barcode", "nhva#{\"t\":4,\"v\":" + id + "}");
		row.put("status", 0);
		return row;
	}

	private int memberGroup(Call c) {
		int id = c.num("groupid");
		// group() fails for an unknown id before membership is checked.
		group(id);
		if (!store.groupMembers(id).contains(c.me.ownerid)) {
			throw fail("您不是该群组成员");
		}
		return id;
	}

	private void groups() {
		on("group/createGroup", c -> {
			List<Long> ids = ids(c.str("userid"));
			String name = c.str("name");
			// Without a name, the group is called after the creator and each invitee, joined by
			// "、". An unknown invitee ends the call after the group has already been made.
			if (name.isEmpty()) {
				name = c.me.name;
				for (long id : ids) {
					name += "、" + user(id).name;
				}
			}
			int id = newGroup(name, c.me.ownerid, 0);
			for (long user : ids) {
				joinGroup(id, user(user).ownerid);
			}
			JSONObject reply = ok("群组创建成功");
			reply.put("data", id);
			return reply;
		});
		on("group/addGroupUser", c -> {
			int id = memberGroup(c);
			for (long user : ids(c.str("userid"))) {
				joinGroup(id, user(user).ownerid);
			}
			return ok("添加成功");
		});
		on("group/delGroupUser", c -> {
			int id = memberGroup(c);
			if (store.groups.get(id).getLongValue("ownerid") != c.me.ownerid) {
				throw fail("只有群主可以移除成员");
			}
			// The owner cannot remove itself, and only current members can be removed.
			if (c.id("userid") == c.me.ownerid || !store.groupMembers(id).contains(c.id("userid"))) {
				throw fail("不能移除该成员");
			}
			leaveGroup(id, c.id("userid"), c.me.ownerid);
			return ok("移除成功");
		});
		on("group/delGroup", c -> {
			int id = memberGroup(c);
			if (store.groups.get(id).getLongValue("ownerid") != c.me.ownerid) {
				throw fail("只有群主可以解散群组");
			}
			deleteGroup(id);
			return ok("群组已解散");
		});
		on("group/closeGroup", c -> {
			int id = memberGroup(c);
			if (store.groups.get(id).getLongValue("ownerid") == c.me.ownerid) {
				throw fail("群主不能退出群组，请解散群组");
			}
			leaveGroup(id, c.me.ownerid, c.me.ownerid);
			return ok("已退出群组");
		});
		on("group/userAddGroup", c -> {
			// Any signed-in user may join any existing group; joining again is silently ignored.
			int id = c.num("groupid");
			group(id);
			joinGroup(id, c.me.ownerid);
			return ok("加入群组成功");
		});
		on("group/getGroupInfo", c -> ok(group(c.num("groupid"))));
		on("group/updateGroupName", c -> {
			int id = memberGroup(c);
			if (c.str("name").isEmpty()) {
				throw fail("群名称不能为空");
			}
			store.groups.get(id).put("name", c.str("name"));
			store.groups.get(id).put("synopsis", c.str("synopsis"));
			touch(id);
			return ok("修改成功");
		});
		on("group/getListGroup", c -> {
			long since = c.id("timestamp");
			JSONArray update = new JSONArray(), del = new JSONArray();
			for (JSONObject group : store.groups.values()) {
				int id = group.getIntValue("id");
				// Only groups of the requested type that still hold the caller and were touched
				// after since are sent. A since of 0 sends them all.
				if (group.getIntValue("type") == c.num("type") && store.groupMembers(id).contains(c.me.ownerid)
						&& group.getLongValue("stamp") > since) {
					update.add(group(id));
				}
			}
			Set<Integer> gone = new LinkedHashSet<Integer>();
			for (Object[] change : store.changes) {
				// A group is deleted only if the caller's leaving happened after a non-zero since
				// and the caller is not back in the group now.
				if ((long) change[0] > since && since > 0 && "group".equals(change[1]) && change[2].equals(c.me.ownerid)
						&& !store.groupMembers((Integer) change[3]).contains(c.me.ownerid)) {
					gone.add((Integer) change[3]);
				}
			}
			for (int id : gone) {
				JSONObject row = new JSONObject();
				row.put("id", id);
				row.put("type", c.num("type"));
				del.add(row);
			}
			return ok(sync(update, del));
		});
		on("group/getListGroupUser", c -> {
			int id = memberGroup(c);
			long since = c.id("timestamp");
			JSONArray update = new JSONArray(), del = new JSONArray();
			for (long member : store.groupMembers(id)) {
				User u = user(member);
				// Every member added by joinGroup has a joined tick, so the unboxing here finds a
				// value for those members.
				if (store.joined.get(id + ":" + member) > since || u.stamp > since) {
					JSONObject row = simple(u, c.me);
					row.put("groupid", id);
					update.add(row);
				}
			}
			Set<Long> gone = new LinkedHashSet<Long>();
			for (Object[] change : store.changes) {
				// change[2] holds the group id as a Long, so the int id is cast to long before
				// equals. An Integer would never equal it.
				if ((long) change[0] > since && since > 0 && "member".equals(change[1]) && change[2].equals((long) id)
						&& !store.groupMembers(id).contains(change[3])) {
					gone.add((Long) change[3]);
				}
			}
			for (long member : gone) {
				JSONObject row = new JSONObject();
				row.put("ownerid", member);
				row.put("groupid", id);
				del.add(row);
			}
			return ok(sync(update, del));
		});
	}

	// ---- departments, uploads and the small lookups ----

	/** The users of a department and of the departments under it. */
	List<User> deptUsers(String dcode) {
		List<User> list = new ArrayList<User>();
		for (User u : store.users.values()) {
			// Department codes nest by prefix, so "5101" also takes the users of "510104" and
			// "510105". An empty code gives no users.
			if (!dcode.isEmpty() && u.dcode.startsWith(dcode)) {
				list.add(u);
			}
		}
		return list;
	}

	/** Team: a department with its member count. */
	JSONObject team(String dcode) {
		JSONObject dept = store.depts.get(dcode);
		if (dept == null) {
			throw fail("该团队不存在");
		}
		JSONObject row = new JSONObject(true);
		row.putAll(dept);
		// The parent link is internal and is left out of the reply.
		row.remove("parent");
		row.put("count", deptUsers(dcode).size());
		return row;
	}

	/**
	 * Each level scans all departments. The root "" has no department of its own, so its node
	 * carries only children; depts reads that list as the whole tree.
	 */
	private JSONObject tree(String parent) {
		JSONArray children = new JSONArray();
		JSONObject node = null;
		for (JSONObject dept : store.depts.values()) {
			if (dept.getString("parent").equals(parent)) {
				JSONObject child = tree(dept.getString("dcode"));
				children.add(child);
			}
			if (dept.getString("dcode").equals(parent)) {
				node = new JSONObject(true);
				node.put("dcode", parent);
				node.put("name", dept.getString("name"));
			}
		}
		if (node == null) {
			node = new JSONObject(true);
		}
		node.put("children", children);
		return node;
	}

	private void depts() {
		open("dept/getListFullDept", c -> ok(tree("").getJSONArray("children")));
		on("dept/getMyDept", c -> {
			if (c.me.dcode.isEmpty()) {
				throw fail("您还没有加入团队");
			}
			return ok(team(c.me.dcode));
		});
		open("dept/getListDcodeDept", c -> ok(team(c.str("dcode"))));
		on("dept/getMyDeptUser", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User u : deptUsers(c.str("dcode"))) {
				list.add(member(u, c.me));
			}
			return ok(page(list, c));
		});
		on("user/getDeptInfo", c -> {
			for (JSONObject dept : store.depts.values()) {
				if (dept.getLongValue("did") == c.id("txid")) {
					return ok(team(dept.getString("dcode")));
				}
			}
			throw fail("该团队不存在");
		});
		on("upload/upload", c -> {
			JSONArray urls = new JSONArray();
			for (StandInServer.Part part : c.request.files) {
				// The extension keeps its dot and is lowercased, and a name without a dot gets
				// none. The stored name joins a store id with random hex, so repeated uploads of
				// one file get distinct URLs.
				String ext = part.fileName.lastIndexOf('.') < 0 ? "" : part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase();
				String name = "f-" + store.nextId() + Integer.toHexString(random.nextInt(0xfffff)) + ext;
				store.files.put(name, part.body);
				urls.add(c.request.base + "files/" + name);
			}
			if (urls.isEmpty()) {
				throw fail("没有收到文件");
			}
			JSONObject reply = ok(urls);
			// The first URL is also sent as icon, for callers that upload a single picture.
			reply.put("icon", urls.get(0));
			return reply;
		});
		on("user/getHotCity", c -> {
			// The cities of the circles held here, the most used first.
			Map<String, Integer> uses = new HashMap<String, Integer>();
			List<String> names = new ArrayList<String>();
			for (JSONObject circle : store.circles.values()) {
				String local = circle.getString("local");
				// merge returns the new count, which is 1 only the first time a city is seen. So
				// each city enters names once.
				if (local != null && !local.isEmpty() && uses.merge(local, 1, Integer::sum) == 1) {
					names.add(local);
				}
			}
			// Sorts by descending count. List.sort is stable, so ties keep the order in which the
			// circles were visited.
			names.sort((x, y) -> uses.get(y) - uses.get(x));
			JSONArray list = new JSONArray();
			for (String name : names) {
				JSONObject city = new JSONObject();
				city.put("name", name);
				list.add(city);
			}
			return ok(list);
		});
		on("user/getApp", c -> {
			// The newest published build of the app (store.versions; versionCode 1 is the one in the manifest).
			JSONObject latest = store.versions.get(0);
			for (JSONObject build : store.versions) {
				// Picks the highest version number, whatever order the builds were added in.
				latest = build.getIntValue("version") > latest.getIntValue("version") ? build : latest;
			}
			// A client at or above that version gets data null and no download.
			if (c.num("version") >= latest.getIntValue("version")) {
				JSONObject reply = ok("已经是最新版本");
				reply.put("data", null);
				return reply;
			}
			JSONObject data = new JSONObject(true);
			data.put("methods", latest.getIntValue("methods"));
			data.put("url", c.request.base + "files/" + latest.getString("file"));
			data.put("version", latest.getIntValue("version"));
			return ok(data);
		});
	}

	/** The department tree a server would hold (three levels, as registration shows them). */
	private void seed() {
		JSONObject build = new JSONObject(true);
		build.put("version", 1);
		build.put("methods", 1);
		build.put("file", "hotbar-1.apk");
		store.versions.add(build);
		// Each row holds a code, its parent's code and a name. A code's parent is always its
		// prefix, which is what deptUsers relies on.
		String[][] depts = {
				{"51", "", "四川省志愿者联合会"},
				{"5101", "51", "成都市志愿者协会"},
				{"510104", "5101", "锦江区志愿服务队"},
				{"510105", "5101", "青羊区志愿服务队"},
				{"5107", "51", "绵阳市志愿者协会"},
				{"510703", "5107", "涪城区志愿服务队"}};
		for (int i = 0; i < depts.length; i++) {
			JSONObject dept = new JSONObject(true);
			dept.put("id", i + 1);
			// did runs from 20300001 for the first row, so getDeptInfo with txid 20300001 finds
			// department "51".
			dept.put("did", 20300001L + i);
			dept.put("dcode", depts[i][0]);
			dept.put("parent", depts[i][1]);
			dept.put("name", depts[i][2]);
			dept.put("icon", "");
			dept.put("createtime", "2015-01-01 00:00:00");
			store.depts.put(depts[i][0], dept);
		}
	}
}
