/*
 * Stand-in server (the app's backend can't be had): the one in-memory store that the backend,
 * the volunteer server and the KMsg message relay share. Records other than users are fastjson
 * objects keyed by id; the backend gives them their meaning.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	/** An account. User ids stay below 20,000,000 (department ids are at or above it). */
	public static class User {
		public long ownerid;
		public String account = "";
		public String password = "";
		public String mobile = "";
		public String name = "";
		public String nhvaid = "";
		public String dcode = "";
		public String session = "";
		public int fromtype;
		/** The third-party token, also accepted as the password (thirdVer). */
		public String token = "";
		/** 1 man, 0 woman, 2 unknown. */
		public int sex = 2;
		public int type;
		public String icon = "";
		public String info = "";
		public String birth = "";
		public String address = "";
		public String idcard = "";
		/** Privacy switches, 0 = on: found by search, adding needs verification, details shown, feed shown. */
		public int find, verify, checkinfo, dynamic;
		public double lat, lng;
		public boolean located;
		public int points, hours, grade;
		/** When the profile last changed (for the friend and member sync). */
		public long stamp;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();

	/** Chat group id to the ownerids of its members. */
	public final Map<Integer, List<Long>> groupMembers = new LinkedHashMap<Integer, List<Long>>();

	/** The last SMS code sent to each mobile (there is no SMS gateway: tests read it here). */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Mobiles whose registration code was verified. */
	public final Set<String> verifiedMobiles = new HashSet<String>();
	/** Follower id to the ids it follows. */
	public final Map<Long, Set<Long>> follows = new LinkedHashMap<Long, Set<Long>>();
	public final Map<Long, Set<Long>> blacks = new LinkedHashMap<Long, Set<Long>>();
	/** A linked third-party account to its main account. */
	public final Map<Long, Long> links = new LinkedHashMap<Long, Long>();
	/** Changes for the incremental syncs: {time, kind, key, id} with kind friend, group or member. */
	public final List<Object[]> changes = new ArrayList<Object[]>();
	/** Chat groups (id, name, ownerid, type, synopsis, icon, createtime, stamp). */
	public final Map<Integer, JSONObject> groups = new LinkedHashMap<Integer, JSONObject>();
	/** When each "group:user" joined. */
	public final Map<String, Long> joined = new LinkedHashMap<String, Long>();
	public final Map<Long, JSONObject> acts = new LinkedHashMap<Long, JSONObject>();
	/** Activity id to its members (userid to {status, role, regtime, answers, signin, signout, score}). */
	public final Map<Long, Map<Long, JSONObject>> actMembers = new LinkedHashMap<Long, Map<Long, JSONObject>>();
	public final Map<Long, JSONObject> circles = new LinkedHashMap<Long, JSONObject>();
	/** Circle id to its members (userid to 0 member, 1 manager, 2 owner). */
	public final Map<Long, Map<Long, Integer>> circleMembers = new LinkedHashMap<Long, Map<Long, Integer>>();
	/** Posts of circles, activities and departments, and their comments. */
	public final Map<Long, JSONObject> notices = new LinkedHashMap<Long, JSONObject>();
	public final Map<Long, List<JSONObject>> comments = new LinkedHashMap<Long, List<JSONObject>>();
	public final Map<Long, JSONObject> votes = new LinkedHashMap<Long, JSONObject>();
	/** Choices made: {voteid, themeid, optionid, userid, createtime}. */
	public final List<JSONObject> answers = new ArrayList<JSONObject>();
	/** Marks a user set on a thing, as "kind:thingid:userid" (actPraise, actAtten, noticePraise, votePraise, voteExit). */
	public final Set<String> marks = new HashSet<String>();
	/** The published builds of the app, {version, methods, file}; getApp offers the newest, its file served from files. */
	public final List<JSONObject> versions = new ArrayList<JSONObject>();
	/** Reports, feedback and member-list exports. */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** Departments by dcode (id, did, dcode, name, icon, parent, createtime). */
	public final Map<String, JSONObject> depts = new LinkedHashMap<String, JSONObject>();
	/** Uploaded files by stored name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The volunteer server's records by kind (pearl, shop, info, ticket, volunteer). */
	public final Map<String, List<JSONObject>> volunteer = new LinkedHashMap<String, List<JSONObject>>();

	private long nextUserId = 10001;
	private long nextId = 1;
	private int nextGroupId = 1001;
	private long clock;

	public synchronized User addUser(String account, String password) {
		User user = new User();
		user.ownerid = nextUserId++;
		user.account = account;
		user.password = password;
		user.nhvaid = "NH" + user.ownerid;
		users.put(user.ownerid, user);
		return user;
	}

	/** The user whose account or mobile is this, or null. */
	public synchronized User findByAccount(String account) {
		for (User user : users.values()) {
			if (user.account.equals(account) || (!user.mobile.isEmpty() && user.mobile.equals(account))) {
				return user;
			}
		}
		return null;
	}

	/** Checks the password (or a third-party token) and gives the user a new session; null when they don't match. */
	public synchronized User login(String account, String password) {
		User user = findByAccount(account);
		if (user == null || !(user.password.equals(password) || (!user.token.isEmpty() && user.token.equals(password)))) {
			return null;
		}
		user.session = UUID.randomUUID().toString().replace("-", "");
		return user;
	}

	public synchronized List<Long> groupMembers(int groupId) {
		List<Long> members = groupMembers.get(groupId);
		return members == null ? new ArrayList<Long>() : new ArrayList<Long>(members);
	}

	public synchronized long nextId() {
		return nextId++;
	}

	public synchronized int nextGroupId() {
		return nextGroupId++;
	}

	/** A time in milliseconds that never repeats, for the sync timestamps. */
	public synchronized long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}
}
