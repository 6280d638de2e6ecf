/*
 * Stand-in server: the backend's activities (the "activity" route and the department's activity
 * list) and votes (the "vote" route). An activity keeps the fields CreateActivity sends; its
 * members carry a review status (0 pending, 1 passed, -1 rejected, 2 blacklisted) and a role
 * (2 captain = the creator, 1 vice-captain, 0 member). Votes appear in the activity lists as
 * items of type 2.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import standin.Backend.Call;
import standin.Store.User;

import static standin.Backend.fail;
import static standin.Backend.now;
import static standin.Backend.ok;
import static standin.Backend.page;
import static standin.Backend.time;

class Events {

	/** The fields the server keeps for itself; an edit sends them back but doesn't change them. */
	private static final Set<String> SERVER_KEYS = new HashSet<String>(Arrays.asList(
			"ownerid", "session", "id", "actid", "createtime", "actstatus", "vstatus", "groupid", "localclose", "actEnterReq"));

	private final Backend b;
	private final Store store;

	Events(Backend backend) {
		b = backend;
		store = backend.store;
		activities();
		lists();
		votes();
	}

	// ---- shared ----

	JSONObject act(long id) {
		JSONObject act = store.acts.get(id);
		if (act == null) {
			throw fail("活动已被删除");
		}
		return act;
	}

	Map<Long, JSONObject> members(long actid) {
		Map<Long, JSONObject> members = store.actMembers.get(actid);
		if (members == null) {
			store.actMembers.put(actid, members = new LinkedHashMap<Long, JSONObject>());
		}
		return members;
	}

	private int count(long actid, int status) {
		int count = 0;
		for (JSONObject member : members(actid).values()) {
			if (member.getIntValue("status") == status) {
				count++;
			}
		}
		return count;
	}

	private boolean visible(JSONObject act, User me) {
		return act.getIntValue("privatesettings") != 1 || members(act.getLongValue("id")).containsKey(me.ownerid);
	}

	/** The activity the call names, checked to be run by the caller (the creator or a vice-captain). */
	private JSONObject managed(Call c) {
		JSONObject act = act(c.id("actid"));
		JSONObject mine = members(act.getLongValue("id")).get(c.me.ownerid);
		if (mine == null || mine.getIntValue("status") != 1 || mine.getIntValue("role") < 1) {
			throw fail("只有队长和副队长可以操作");
		}
		return act;
	}

	private JSONObject owned(Call c) {
		JSONObject act = act(c.id("actid"));
		if (act.getLongValue("ownerid") != c.me.ownerid) {
			throw fail("只有活动创建者可以操作");
		}
		return act;
	}

	/** ActDetailInfo (also read as ActSimpleInfo) with everything seen from me. */
	JSONObject detail(JSONObject act, User me) {
		long id = act.getLongValue("id");
		User owner = b.user(act.getLongValue("ownerid"));
		JSONObject row = new JSONObject(true);
		row.putAll(act);
		row.put("type", 1);
		JSONObject mine = members(id).get(me.ownerid);
		boolean joined = mine != null && mine.getIntValue("role") != 2;
		row.put("enter", joined ? 1 : 0);
		row.put("reg_pass_status", mine == null ? 0 : mine.getIntValue("status"));
		row.put("role", mine == null || mine.getIntValue("status") != 1 ? 0 : mine.getIntValue("role"));
		row.put("signin", mine != null && mine.containsKey("signin") ? 1 : 0);
		row.put("signout", mine != null && mine.containsKey("signout") ? 1 : 0);
		row.put("flagscore", mine != null && mine.containsKey("score") ? 1 : 0);
		int scores = 0, total = 0;
		for (JSONObject member : members(id).values()) {
			if (member.containsKey("score")) {
				scores++;
				total += member.getIntValue("score");
			}
		}
		row.put("scoreusernum", scores);
		// The sum of the scores: the app divides it by scoreusernum and adds a new score to it.
		row.put("totalscore", total);
		row.put("checkpass", count(id, 1));
		row.put("actsum", count(id, 1));
		row.put("pending", count(id, 0));
		row.put("enternum", count(id, 0) + count(id, 1));
		row.put("regPerSum", count(id, 0) + count(id, 1));
		row.put("flagpraise", b.mark("actPraise", id, me.ownerid) ? 1 : 0);
		row.put("praisesum", b.countMarks("actPraise", id));
		row.put("flagactatten", b.mark("actAtten", id, me.ownerid) ? 1 : 0);
		row.put("attensum", b.countMarks("actAtten", id));
		row.put("userownerid", owner.ownerid);
		row.put("username", owner.name);
		row.put("usericon", owner.icon);
		row.put("usersex", owner.sex);
		row.put("userattensum", b.fans(owner.ownerid));
		row.put("flagatten", b.follows(me.ownerid, owner.ownerid) ? 1 : 0);
		row.put("sheflagatten", b.follows(owner.ownerid, me.ownerid) ? 1 : 0);
		int posts = 0;
		for (JSONObject notice : store.notices.values()) {
			if (notice.getIntValue("status") == 1 && notice.getString("circleid").equals(String.valueOf(id))) {
				posts++;
			}
		}
		row.put("noticecommentcount", posts);
		if (me.located) {
			row.put("distance", Backend.distance(me.lat, me.lng, act.getDoubleValue("lat"), act.getDoubleValue("lng")));
		}
		return row;
	}

	private void join(JSONObject act, User user, int status, String answers) {
		JSONObject member = new JSONObject(true);
		member.put("status", status);
		member.put("role", act.getLongValue("ownerid") == user.ownerid ? 2 : 0);
		member.put("regtime", now());
		member.put("answers", answers);
		members(act.getLongValue("id")).put(user.ownerid, member);
		if (status == 1) {
			b.joinGroup(act.getIntValue("groupid"), user.ownerid);
		}
	}

	/** The sign-up form: ActEnterReq rows built from the comma-separated labels. */
	private String form(long actid, String labels, JSONObject values, long userid) {
		JSONArray rows = new JSONArray();
		for (String label : labels.split(",")) {
			if (!label.trim().isEmpty()) {
				JSONObject row = new JSONObject(true);
				row.put("id", rows.size() + 1);
				row.put("actid", actid);
				row.put("userid", userid);
				row.put("iskey", label.trim());
				row.put("isvalue", values == null || values.getString(label.trim()) == null ? "" : values.getString(label.trim()));
				row.put("createtime", now());
				rows.add(row);
			}
		}
		return rows.toJSONString();
	}

	private void save(JSONObject act, Call c) {
		for (String key : c.para.keySet()) {
			if (!SERVER_KEYS.contains(key)) {
				act.put(key, c.para.get(key));
			}
		}
		if (act.getString("actname") == null || act.getString("actname").trim().isEmpty()) {
			throw fail("活动名称不能为空");
		}
		act.put("actEnterReq", form(act.getLongValue("id"), act.getString("fillcontent") == null ? "" : act.getString("fillcontent"), null, 0));
		act.put("updatetime", now());
	}


	// ---- the activity's own methods ----

	private void activities() {
		b.on("activity/createActivity", c -> {
			JSONObject act = new JSONObject(true);
			long id = store.nextId();
			act.put("id", id);
			save(act, c);
			act.put("ownerid", c.me.ownerid);
			act.put("createtime", now());
			act.put("actstatus", 0);
			act.put("vstatus", 1);
			act.put("localclose", 0);
			act.put("groupid", b.newGroup(act.getString("actname"), c.me.ownerid, 2));
			store.acts.put(id, act);
			join(act, c.me, 1, "[]");
			return ok("活动创建成功");
		});
		b.on("activity/updateActivity", c -> {
			JSONObject act = owned(c);
			save(act, c);
			return ok("活动修改成功");
		});
		b.on("activity/delActivity", c -> {
			JSONObject act = owned(c);
			b.deleteGroup(act.getIntValue("groupid"));
			store.acts.remove(act.getLongValue("id"));
			store.actMembers.remove(act.getLongValue("id"));
			return ok("活动已删除");
		});
		b.on("activity/getActInfo", c -> ok(detail(act(c.id("actid")), c.me)));
		b.on("activity/startAct", c -> {
			JSONObject act = managed(c);
			if (act.getIntValue("actstatus") != 0) {
				throw fail("活动已经启动过了");
			}
			act.put("actstatus", 1);
			return ok("活动已启动");
		});
		b.on("activity/endAct", c -> {
			JSONObject act = managed(c);
			if (act.getIntValue("actstatus") != 1) {
				throw fail("活动还没有启动");
			}
			act.put("actstatus", 2);
			return ok("活动已结束");
		});
		b.on("activity/localSetupAct", c -> {
			managed(c).put("localclose", c.num("check") == 1 ? 1 : 0);
			return ok(c.num("check") == 1 ? "已开启位置签退" : "已关闭位置签退");
		});
		b.on("activity/enterAct", c -> {
			JSONObject act = act(c.id("actid"));
			long id = act.getLongValue("id");
			JSONObject mine = members(id).get(c.me.ownerid);
			if (act.getLongValue("ownerid") == c.me.ownerid) {
				throw fail("您是活动的创建者");
			}
			if (mine != null && mine.getIntValue("status") == 2) {
				throw fail("您已被加入该活动的黑名单");
			}
			if (mine != null && mine.getIntValue("status") >= 0) {
				throw fail("您已经报名了");
			}
			if (act.getIntValue("actstatus") == 2) {
				throw fail("活动已结束");
			}
			long deadline = time(act.getString("regetime"), true);
			if (deadline > 0 && System.currentTimeMillis() > deadline) {
				throw fail("报名已截止");
			}
			if (act.getIntValue("neednum") > 0 && count(id, 1) >= act.getIntValue("neednum")) {
				throw fail("报名人数已满");
			}
			JSONObject values = c.str("fillcontent").isEmpty() ? new JSONObject() : JSON.parseObject(c.str("fillcontent"));
			for (Object row : JSON.parseArray(act.getString("actEnterReq"))) {
				String label = ((JSONObject) row).getString("iskey");
				if (values.getString(label) == null || values.getString(label).trim().isEmpty()) {
					throw fail("请填写" + label);
				}
			}
			int status = act.getIntValue("regcheckstatus") == 1 ? 0 : 1;
			join(act, c.me, status, form(id, act.getString("fillcontent") == null ? "" : act.getString("fillcontent"), values, c.me.ownerid));
			return ok(status == 1 ? "报名成功" : "报名成功，请等待审核");
		});
		b.on("activity/exitActivity", c -> {
			JSONObject act = act(c.id("actid"));
			JSONObject mine = members(act.getLongValue("id")).get(c.me.ownerid);
			if (mine == null || mine.getIntValue("role") == 2) {
				throw fail("您没有报名该活动");
			}
			members(act.getLongValue("id")).remove(c.me.ownerid);
			b.leaveGroup(act.getIntValue("groupid"), c.me.ownerid, c.me.ownerid);
			return ok("已取消报名");
		});
		b.on("activity/signInAct", c -> sign(c, "signin"));
		b.on("activity/signOutAct", c -> sign(c, "signout"));
		b.on("activity/signOutLocalActivity", c -> {
			JSONObject act = act(c.id("actid"));
			JSONObject mine = members(act.getLongValue("id")).get(c.me.ownerid);
			if (act.getIntValue("localclose") != 1) {
				throw fail("该活动没有开启位置签退");
			}
			if (mine == null || mine.getIntValue("status") != 1) {
				throw fail("您不是该活动的成员");
			}
			if (mine.containsKey("signout")) {
				throw fail("您已经签退过了");
			}
			mine.put("signout", now());
			return ok("签退成功");
		});
		b.on("activity/getCaptainLocal", c -> {
			JSONObject act = act(c.id("actid"));
			JSONObject data = new JSONObject(true);
			data.put("lat", act.getDoubleValue("lat"));
			data.put("lng", act.getDoubleValue("lng"));
			return ok(data);
		});
		b.on("activity/createActScore", c -> {
			JSONObject act = act(c.id("actid"));
			JSONObject mine = members(act.getLongValue("id")).get(c.me.ownerid);
			if (mine == null || mine.getIntValue("status") != 1) {
				throw fail("只有活动成员可以评分");
			}
			if (mine.containsKey("score")) {
				throw fail("您已经评过分了");
			}
			if (c.num("score") < 1 || c.num("score") > 5) {
				throw fail("请选择1到5分");
			}
			mine.put("score", c.num("score"));
			mine.put("comment", c.str("content"));
			return ok("评分成功");
		});
		b.on("activity/throughPerson", c -> {
			JSONObject act = managed(c);
			long id = act.getLongValue("id");
			int check = c.num("check");
			for (long user : Backend.ids(c.str("userid"))) {
				JSONObject member = members(id).get(user);
				if (member == null || member.getIntValue("role") == 2) {
					throw fail("该用户没有报名");
				}
				if (check == 1) {
					member.put("status", 1);
					b.joinGroup(act.getIntValue("groupid"), user);
				} else {
					member.put("status", check == 2 ? 2 : -1);
					member.put("role", 0);
					b.leaveGroup(act.getIntValue("groupid"), user, c.me.ownerid);
				}
			}
			return ok(check == 1 ? "审核通过" : check == 2 ? "已加入黑名单" : "操作成功");
		});
		b.on("activity/nhvaidThroughAct", c -> {
			JSONObject act = managed(c);
			User user = byNhvaid(c.str("nhvaid"));
			JSONObject member = members(act.getLongValue("id")).get(user.ownerid);
			if (member != null && member.getIntValue("status") == 1) {
				throw fail(user.name + "已经是活动成员");
			}
			join(act, user, 1, form(act.getLongValue("id"), act.getString("fillcontent") == null ? "" : act.getString("fillcontent"), null, user.ownerid));
			return ok(user.name + "已加入活动");
		});
		b.on("activity/setCaptain", c -> {
			JSONObject act = owned(c);
			List<Long> users = Backend.ids(c.str("userid"));
			int vices = 0;
			for (JSONObject member : members(act.getLongValue("id")).values()) {
				vices += member.getIntValue("role") == 1 ? 1 : 0;
			}
			for (long user : users) {
				JSONObject member = members(act.getLongValue("id")).get(user);
				if (member == null || member.getIntValue("status") != 1 || member.getIntValue("role") == 2) {
					throw fail("只能设置活动成员为副队长");
				}
				if (c.num("setup") == 1 && member.getIntValue("role") == 0 && ++vices > 15) {
					throw fail("副队长不能超过15个");
				}
			}
			for (long user : users) {
				members(act.getLongValue("id")).get(user).put("role", c.num("setup") == 1 ? 1 : 0);
			}
			return ok(c.num("setup") == 1 ? "已设为副队长" : "已取消副队长");
		});
		b.on("activity/listActUser", c -> {
			JSONObject act = act(c.id("actid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<Long, JSONObject> entry : members(act.getLongValue("id")).entrySet()) {
				int status = entry.getValue().getIntValue("status");
				if (c.num("type") == 1 ? status == 1 : status == 0 || status == 2) {
					list.add(actMember(entry.getKey(), entry.getValue(), c.me));
				}
			}
			JSONObject data = page(list, c);
			if (c.num("page") > 1 && data.getJSONArray("data").isEmpty()) {
				throw new Backend.Fail("2", "没有更多数据了");
			}
			return ok(data);
		});
		b.on("activity/export", c -> {
			JSONObject act = managed(c);
			if (!c.str("email").contains("@")) {
				throw fail("邮箱格式不正确");
			}
			StringBuilder text = new StringBuilder("姓名,手机,报名时间\n");
			for (Map.Entry<Long, JSONObject> entry : members(act.getLongValue("id")).entrySet()) {
				if (entry.getValue().getIntValue("status") == 1) {
					User u = b.user(entry.getKey());
					text.append(u.name).append(',').append(u.mobile).append(',').append(entry.getValue().getString("regtime")).append('\n');
				}
			}
			// There is no mail server: the export is kept with the reports and printed.
			b.report(c, "export", act.getLongValue("id"));
			store.reports.get(store.reports.size() - 1).put("content", c.str("email") + "\n" + text);
			System.out.println("[邮件] " + c.str("email") + "\n" + text);
			return ok("导出成功");
		});
		b.on("activity/actPraise", c -> {
			act(c.id("actid"));
			if (!b.setMark("actPraise", c.id("actid"), c.me.ownerid, c.num("flag") == 1)) {
				throw fail(c.num("flag") == 1 ? "已经点过赞了" : "还没有点赞");
			}
			return ok(c.num("flag") == 1 ? "点赞成功" : "已取消点赞");
		});
		b.on("activity/actAtten", c -> {
			act(c.id("actid"));
			if (!b.setMark("actAtten", c.id("actid"), c.me.ownerid, c.num("flag") == 1)) {
				throw fail(c.num("flag") == 1 ? "已经关注过了" : "还没有关注");
			}
			return ok(c.num("flag") == 1 ? "关注成功" : "已取消关注");
		});
		b.on("activity/createActReport", c -> {
			act(c.id("actid"));
			b.report(c, "activity", c.id("actid"));
			return ok("举报成功，我们会尽快处理");
		});
	}

	private User byNhvaid(String nhvaid) {
		for (User u : store.users.values()) {
			if (u.nhvaid.equals(nhvaid)) {
				return u;
			}
		}
		throw fail("没有找到该志愿者");
	}

	private JSONObject sign(Call c, String what) {
		JSONObject act = managed(c);
		User user = byNhvaid(c.str("nhvaid"));
		JSONObject member = members(act.getLongValue("id")).get(user.ownerid);
		if (member == null || member.getIntValue("status") != 1) {
			throw fail(user.name + "不是该活动的成员");
		}
		if (member.containsKey(what)) {
			throw fail(user.name + ("signin".equals(what) ? "已经签到过了" : "已经签退过了"));
		}
		if ("signout".equals(what)) {
			if (!member.containsKey("signin")) {
				throw fail(user.name + "还没有签到");
			}
			long hours = (System.currentTimeMillis() - time(member.getString("signin"), false)) / 3600000L;
			user.hours += hours;
			user.points += hours;
		}
		member.put(what, now());
		return ok(user.name + ("signin".equals(what) ? "签到成功" : "签退成功"));
	}

	private JSONObject actMember(long userid, JSONObject member, User me) {
		User u = b.user(userid);
		JSONObject row = b.simple(u, me);
		row.put("username", u.name);
		row.put("mobile", u.mobile);
		row.put("role", member.getIntValue("role"));
		row.put("reg_check_status", member.getIntValue("status"));
		row.put("attensum", b.fans(userid));
		row.put("regtime", member.getString("regtime"));
		row.put("actUserReq", member.getString("answers"));
		return row;
	}

	// ---- lists of activities and votes ----

	/** Today (1), tomorrow (2) or the coming weekend (3) as {start, end}; null for any time. */
	private static long[] window(int when) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		int days = 1;
		if (when == 2) {
			day.add(Calendar.DATE, 1);
		} else if (when == 3) {
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			if (weekday != Calendar.SUNDAY) {
				day.add(Calendar.DATE, Calendar.SATURDAY - weekday);
				days = 2;
			}
		} else if (when != 1) {
			return null;
		}
		return new long[] {day.getTimeInMillis(), day.getTimeInMillis() + days * 86400000L};
	}

	private static boolean within(long[] window, String start, String end) {
		if (window == null) {
			return true;
		}
		long from = time(start, false), to = time(end, true);
		return from < window[1] && (to == 0 || to >= window[0]);
	}

	private List<JSONObject> newest(Iterable<JSONObject> items) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			list.add(item);
		}
		list.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
		return list;
	}

	/** Public activities (and, with votes, public votes) seen from me, newest first. */
	private List<JSONObject> search(User me, boolean withVotes, Predicate<JSONObject> actTest,
			Predicate<JSONObject> voteTest) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject act : newest(store.acts.values())) {
			if (visible(act, me) && actTest.test(act)) {
				list.add(detail(act, me));
			}
		}
		for (JSONObject vote : withVotes ? newest(store.votes.values()) : new ArrayList<JSONObject>()) {
			if ((vote.getIntValue("privatesettings") != 1 || vote.getLongValue("userid") == me.ownerid) && voteTest.test(vote)) {
				list.add(voteItem(vote, me));
			}
		}
		list.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
		return list;
	}

	/**
	 * SelectActivityType filters with codes of its own (100 义工活动, 201 知识分享, 202 比赛竞技, 203 派对聚会,
	 * 204 观景演出, 205 旅行游玩, 206 运动健身), while CreateActivityType makes activities of 301-309 (聚会, 运动,
	 * 亲子, 影音, 旅行, 公益, 讲座, 教育, 展览): a filter code finds the created types that its name covers.
	 */
	private static boolean ofType(int acttype, int type) {
		switch (type) {
		case 100:
			return acttype == 306;
		case 201:
			return acttype == 307 || acttype == 308;
		case 202:
		case 206:
			return acttype == 302;
		case 203:
			return acttype == 301;
		case 204:
			return acttype == 304 || acttype == 309;
		case 205:
			return acttype == 305 || acttype == 303;
		default:
			return type == 0 || acttype == type;
		}
	}

	/** The three buckets by progress: running (newacts), not started (notacts), ended (oldacts). */
	private JSONObject buckets(List<JSONObject> items, Call c, int type) {
		JSONObject data = page(items, c);
		JSONArray running = new JSONArray(), waiting = new JSONArray(), ended = new JSONArray();
		for (Object item : data.getJSONArray("data")) {
			int status = ((JSONObject) item).getIntValue("actstatus");
			(status == 1 ? running : status == 0 ? waiting : ended).add(item);
		}
		JSONObject lists = new JSONObject(true);
		lists.put("type", type);
		lists.put("newacts", running);
		lists.put("notacts", waiting);
		lists.put("oldacts", ended);
		data.put("data", lists);
		return data;
	}

	/** The activities a user created (created) or joined (joined), and the votes made or answered. */
	private List<JSONObject> track(long userid, User me, boolean created, boolean joined, boolean othersOnly) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject act : newest(store.acts.values())) {
			JSONObject member = members(act.getLongValue("id")).get(userid);
			boolean owner = member != null && member.getIntValue("role") == 2;
			if (member != null && (owner ? created : joined && (!othersOnly || member.getIntValue("status") == 1))
					&& (!othersOnly || visible(act, me))) {
				list.add(detail(act, me));
			}
		}
		for (JSONObject vote : newest(store.votes.values())) {
			long id = vote.getLongValue("id");
			boolean owner = vote.getLongValue("userid") == userid;
			if ((owner ? created : joined && voted(id, userid)) && !b.mark("voteExit", id, userid)
					&& (!othersOnly || vote.getIntValue("privatesettings") != 1)) {
				list.add(voteItem(vote, me));
			}
		}
		list.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
		return list;
	}

	private void lists() {
		b.on("activity/listMycreateActivity", c -> ok(buckets(track(c.me.ownerid, c.me, true, false, false), c, c.num("type"))));
		b.on("activity/listMyJoinActivity", c -> {
			long sheid = c.id("sheid") == 0 ? c.me.ownerid : c.id("sheid");
			User she = b.user(sheid);
			if (sheid != c.me.ownerid && she.dynamic == 1) {
				throw fail("对方设置了不公开动态");
			}
			if (c.num("type") == 0) {
				return ok(page(track(sheid, c.me, true, true, sheid != c.me.ownerid), c));
			}
			boolean mine = c.num("type") == 1 && sheid == c.me.ownerid;
			return ok(buckets(track(sheid, c.me, !mine, true, !mine), c, c.num("type")));
		});
		b.on("activity/getActListByName", c -> {
			String name = c.str("name");
			return ok(page(search(c.me, true, act -> act.getString("actname").contains(name),
					vote -> vote.getString("name").contains(name)), c));
		});
		b.on("activity/getActListByType", c -> ok(page(search(c.me, false, act -> ofType(act.getIntValue("acttype"), c.num("type")), null), c)));
		b.on("activity/getActListByTime", c -> {
			long[] window = window(c.num("type"));
			return ok(page(search(c.me, false, act -> within(window, act.getString("actstarttime"), act.getString("actendtime")), null), c));
		});
		b.on("activity/listHotTimeActivity", c -> {
			long[] window = window(c.num("time"));
			int type = c.num("type");
			return ok(page(search(c.me, type == 300,
					act -> (type == 300 || act.getIntValue("acttype") == type) && within(window, act.getString("actstarttime"), act.getString("actendtime")),
					vote -> within(window, vote.getString("createtime"), vote.getString("endtime"))), c));
		});
		b.on("activity/getNearListAct", c -> {
			b.locate(c);
			List<JSONObject> list = search(c.me, false, act -> act.containsKey("lat")
					&& Backend.distance(c.real("lat"), c.real("lng"), act.getDoubleValue("lat"), act.getDoubleValue("lng")) <= c.num("range"), null);
			list.sort((x, y) -> x.getIntValue("distance") - y.getIntValue("distance"));
			return ok(page(list, c));
		});
		b.on("dept/getDeptActList", c -> ok(page(search(c.me, false,
				act -> act.getString("dcode") != null && !c.str("dcode").isEmpty() && act.getString("dcode").startsWith(c.str("dcode")), null), c)));
		b.on("activity/getActAdvert", c -> {
			List<JSONObject> hot = search(c.me, true, act -> act.getIntValue("actstatus") != 2, vote -> !ended(vote));
			hot.sort((x, y) -> y.getIntValue("praisesum") + y.getIntValue("actsum") - x.getIntValue("praisesum") - x.getIntValue("actsum"));
			JSONArray list = new JSONArray();
			for (JSONObject item : hot.subList(0, Math.min(hot.size(), Math.max(1, c.num("number"))))) {
				JSONObject adv = new JSONObject(true);
				adv.put("objid", item.getLongValue("id"));
				adv.put("type", item.getIntValue("type"));
				adv.put("actname", item.getString("actname"));
				adv.put("actpic", firstPicture(item.getString("actpic")));
				adv.put("actsum", item.getIntValue("actsum"));
				adv.put("actstatus", item.getIntValue("actstatus"));
				adv.put("acttype", item.getIntValue("acttype"));
				list.add(adv);
			}
			return ok(list);
		});
		b.on("activity/getAdvert", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject item : search(c.me, false, act -> !firstPicture(act.getString("actpic")).isEmpty(), null)) {
				if (list.size() < Math.max(1, c.num("number"))) {
					JSONObject adv = new JSONObject(true);
					adv.put("img", firstPicture(item.getString("actpic")));
					adv.put("type", 1);
					adv.put("objid", item.getLongValue("id"));
					adv.put("url", "");
					list.add(adv);
				}
			}
			if (list.isEmpty()) {
				// The banner is never empty (the app divides by its length): the house link to the app's page.
				JSONObject adv = new JSONObject(true);
				adv.put("img", "");
				adv.put("type", 3);
				adv.put("objid", 0);
				adv.put("url", c.request.base + "app/");
				list.add(adv);
			}
			return ok(list);
		});
	}

	private static String firstPicture(String pictures) {
		return pictures == null || pictures.isEmpty() ? "" : pictures.split(",")[0];
	}

	// ---- votes ----

	private JSONObject vote(long id) {
		JSONObject vote = store.votes.get(id);
		if (vote == null) {
			throw fail("投票已被删除");
		}
		return vote;
	}

	private static boolean ended(JSONObject vote) {
		long end = time(vote.getString("endtime"), true);
		return end > 0 && System.currentTimeMillis() > end;
	}

	private boolean voted(long voteid, long userid) {
		for (JSONObject answer : store.answers) {
			if (answer.getLongValue("voteid") == voteid && answer.getLongValue("userid") == userid) {
				return true;
			}
		}
		return false;
	}

	private int voters(long voteid) {
		Set<Long> users = new LinkedHashSet<Long>();
		for (JSONObject answer : store.answers) {
			if (answer.getLongValue("voteid") == voteid) {
				users.add(answer.getLongValue("userid"));
			}
		}
		return users.size();
	}

	/** A vote as an item of the activity lists (type 2). */
	private JSONObject voteItem(JSONObject vote, User me) {
		long id = vote.getLongValue("id");
		User owner = b.user(vote.getLongValue("userid"));
		JSONObject row = new JSONObject(true);
		row.put("id", id);
		row.put("type", 2);
		row.put("actname", vote.getString("name"));
		row.put("actdetails", vote.getString("depict"));
		row.put("ownerid", owner.ownerid);
		row.put("userownerid", owner.ownerid);
		row.put("username", owner.name);
		row.put("usericon", owner.icon);
		row.put("createtime", vote.getString("createtime"));
		row.put("regstime", vote.getString("createtime"));
		row.put("regetime", vote.getString("endtime"));
		row.put("vstatus", 1);
		row.put("actstatus", ended(vote) ? 2 : 1);
		row.put("reg_pass_status", 1);
		row.put("actsum", voters(id));
		row.put("praisesum", b.countMarks("votePraise", id));
		row.put("flagpraise", b.mark("votePraise", id, me.ownerid) ? 1 : 0);
		List<JSONObject> comments = store.comments.get(id);
		row.put("noticecommentcount", comments == null ? 0 : comments.size());
		row.put("actpic", "");
		return row;
	}

	/** Vote: the whole vote with its themes, option sums and my choices. */
	private JSONObject voteDetail(JSONObject vote, User me) {
		long id = vote.getLongValue("id");
		User owner = b.user(vote.getLongValue("userid"));
		JSONObject row = JSON.parseObject(vote.toJSONString());
		row.put("username", owner.name);
		row.put("icon", owner.icon);
		row.put("flag", voted(id, me.ownerid) ? 1 : 0);
		row.put("flagpraise", b.mark("votePraise", id, me.ownerid) ? 1 : 0);
		row.put("praisesum", b.countMarks("votePraise", id));
		row.put("personsum", voters(id));
		row.put("vstatus", ended(vote) ? 2 : 1);
		int total = 0;
		for (Object theme : row.getJSONArray("theme")) {
			for (Object item : ((JSONObject) theme).getJSONArray("options")) {
				JSONObject option = (JSONObject) item;
				int sum = 0;
				boolean mine = false;
				for (JSONObject answer : store.answers) {
					if (answer.getLongValue("optionid") == option.getLongValue("id")) {
						sum++;
						mine |= answer.getLongValue("userid") == me.ownerid;
					}
				}
				option.put("sum", sum);
				option.put("flag", mine ? 1 : 0);
				total += sum;
			}
		}
		row.put("votesum", total);
		List<JSONObject> comments = store.comments.get(id);
		row.put("commsum", comments == null ? 0 : comments.size());
		return row;
	}

	private void votes() {
		b.on("vote/createVote", c -> {
			JSONArray themes = c.para.get("theme") instanceof String ? JSON.parseArray(c.str("theme")) : c.para.getJSONArray("theme");
			if (c.str("name").isEmpty() || themes == null || themes.isEmpty()) {
				throw fail("请填写投票名称和主题");
			}
			long id = store.nextId();
			JSONObject vote = new JSONObject(true);
			vote.put("id", id);
			vote.put("name", c.str("name"));
			vote.put("depict", c.str("depict"));
			vote.put("privatesettings", c.num("privatesettings"));
			vote.put("endtime", c.str("endtime"));
			vote.put("userid", c.me.ownerid);
			vote.put("createtime", now());
			vote.put("updatetime", now());
			JSONArray saved = new JSONArray();
			for (Object item : themes) {
				JSONObject theme = (JSONObject) item;
				JSONArray options = theme.getJSONArray("options");
				if (options == null || options.size() < 2) {
					throw fail("每个主题至少需要两个选项");
				}
				JSONObject row = new JSONObject(true);
				long themeid = store.nextId();
				row.put("id", themeid);
				row.put("voteid", id);
				row.put("name", theme.getString("name"));
				row.put("type", theme.getIntValue("type"));
				row.put("other", theme.getIntValue("other"));
				row.put("sort", saved.size() + 1);
				JSONArray rows = new JSONArray();
				for (Object option : options) {
					JSONObject choice = new JSONObject(true);
					choice.put("id", store.nextId());
					choice.put("themeid", themeid);
					choice.put("voteid", id);
					choice.put("content", ((JSONObject) option).getString("content"));
					choice.put("sort", rows.size() + 1);
					choice.put("createtime", now());
					choice.put("updatetime", now());
					rows.add(choice);
				}
				row.put("options", rows);
				saved.add(row);
			}
			vote.put("theme", saved);
			store.votes.put(id, vote);
			return ok("投票发布成功");
		});
		b.on("vote/getVoteDetail_1", c -> ok(voteDetail(vote(c.id("voteid")), c.me)));
		b.on("vote/userVote_1", c -> {
			JSONObject vote = vote(c.id("voteid"));
			if (ended(vote)) {
				throw fail("投票已结束");
			}
			if (voted(c.id("voteid"), c.me.ownerid)) {
				throw fail("您已经投过票了");
			}
			// answer: [{themeid, optionid: "id,id"}], one entry per theme (VoteDetailActivity).
			Map<Long, List<Long>> chosen = new LinkedHashMap<Long, List<Long>>();
			JSONArray answers = c.para.getJSONArray("answer");
			for (Object item : answers == null ? new JSONArray() : answers) {
				chosen.put(((JSONObject) item).getLongValue("themeid"), Backend.ids(((JSONObject) item).getString("optionid")));
			}
			List<JSONObject> picks = new ArrayList<JSONObject>();
			for (Object item : vote.getJSONArray("theme")) {
				JSONObject theme = (JSONObject) item;
				List<Long> ids = chosen.remove(theme.getLongValue("id"));
				if (ids == null || ids.isEmpty()) {
					throw fail("请为“" + theme.getString("name") + "”选择选项");
				}
				if (ids.size() > 1 && theme.getIntValue("type") == 0) {
					throw fail("“" + theme.getString("name") + "”只能选一项");
				}
				for (Object option : theme.getJSONArray("options")) {
					if (ids.remove(((JSONObject) option).getLong("id"))) {
						JSONObject answer = new JSONObject(true);
						answer.put("voteid", vote.getLongValue("id"));
						answer.put("themeid", theme.getLongValue("id"));
						answer.put("optionid", ((JSONObject) option).getLongValue("id"));
						answer.put("content", ((JSONObject) option).getString("content"));
						answer.put("userid", c.me.ownerid);
						answer.put("createtime", now());
						picks.add(answer);
					}
				}
				if (!ids.isEmpty()) {
					throw fail("选项不属于该投票");
				}
			}
			if (!chosen.isEmpty()) {
				throw fail("选项不属于该投票");
			}
			store.answers.addAll(picks);
			return ok("投票成功");
		});
		b.on("vote/consoleVotePraise", c -> {
			vote(c.id("voteid"));
			if (!b.setMark("votePraise", c.id("voteid"), c.me.ownerid, c.num("flag") == 1)) {
				throw fail(c.num("flag") == 1 ? "已经点过赞了" : "还没有点赞");
			}
			return ok(c.num("flag") == 1 ? "点赞成功" : "已取消点赞");
		});
		b.on("vote/delVote", c -> {
			JSONObject vote = vote(c.id("voteid"));
			if (vote.getLongValue("userid") != c.me.ownerid) {
				throw fail("只有发起人可以删除投票");
			}
			store.votes.remove(vote.getLongValue("id"));
			store.answers.removeIf(answer -> answer.getLongValue("voteid") == vote.getLongValue("id"));
			return ok("投票已删除");
		});
		b.on("vote/userExitVote", c -> {
			vote(c.id("voteid"));
			b.setMark("voteExit", c.id("voteid"), c.me.ownerid, true);
			return ok("已退出该投票");
		});
		b.on("vote/createVoteComm", c -> {
			vote(c.id("voteid"));
			if (c.str("content").isEmpty()) {
				throw fail("评论内容不能为空");
			}
			List<JSONObject> comments = store.comments.get(c.id("voteid"));
			if (comments == null) {
				store.comments.put(c.id("voteid"), comments = new ArrayList<JSONObject>());
			}
			JSONObject comment = new JSONObject(true);
			comment.put("id", store.nextId());
			comment.put("userid", c.me.ownerid);
			comment.put("content", c.str("content"));
			comment.put("createtime", now());
			comment.put("stamp", store.tick());
			comments.add(comment);
			return ok("评论成功");
		});
		b.on("vote/getVoteCommList", c -> {
			vote(c.id("voteid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			List<JSONObject> comments = store.comments.get(c.id("voteid"));
			for (JSONObject comment : comments == null ? new ArrayList<JSONObject>() : comments) {
				User u = b.user(comment.getLongValue("userid"));
				JSONObject row = new JSONObject(true);
				row.putAll(comment);
				row.remove("stamp");
				row.put("name", u.name);
				row.put("icon", u.icon);
				list.add(0, row);
			}
			JSONObject data = page(list, c);
			data.put("timestamp", store.tick());
			return ok(data);
		});
		b.on("vote/createVoteReport", c -> {
			vote(c.id("voteid"));
			b.report(c, "vote", c.id("voteid"));
			return ok("举报成功，我们会尽快处理");
		});
		b.on("vote/getVoteUserList", c -> {
			vote(c.id("voteid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject answer : store.answers) {
				if (answer.getLongValue("voteid") == c.id("voteid") && (c.id("themeid") == 0 || answer.getLongValue("themeid") == c.id("themeid"))
						&& (c.id("optionid") == 0 || answer.getLongValue("optionid") == c.id("optionid"))) {
					User u = b.user(answer.getLongValue("userid"));
					JSONObject row = new JSONObject(true);
					row.put("ownerid", String.valueOf(u.ownerid));
					row.put("name", u.name);
					row.put("icon", u.icon);
					row.put("sex", u.sex);
					row.put("optionsname", answer.getString("content"));
					row.put("createtime", answer.getString("createtime"));
					list.add(row);
				}
			}
			return ok(page(list, c));
		});
	}
}
