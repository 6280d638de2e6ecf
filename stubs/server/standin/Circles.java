/*
 * Stand-in server: the backend's circles (the "circle" route: circles, members, managers) and the
 * posts ("notices") of circles, activities and departments with their comments and praise, the
 * department's post list and the followed users' feed. A member's type is 0 member, 1 manager,
 * 2 owner; a post's status names its place: 0 circle, 1 activity, 2 department.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend.Call;
import standin.Store.User;

import static standin.Backend.fail;
import static standin.Backend.now;
import static standin.Backend.ok;
import static standin.Backend.page;

class Circles {

	private final Backend b;
	private final Store store;

	Circles(Backend backend) {
		b = backend;
		store = backend.store;
		circles();
		notices();
	}

	private JSONObject circle(long id) {
		JSONObject circle = store.circles.get(id);
		if (circle == null) {
			throw new Backend.Fail("2", "该圈子已被删除");
		}
		return circle;
	}

	private Map<Long, Integer> members(long id) {
		Map<Long, Integer> members = store.circleMembers.get(id);
		if (members == null) {
			store.circleMembers.put(id, members = new LinkedHashMap<Long, Integer>());
		}
		return members;
	}

	/** 2 owner, 1 manager, 0 member, 3 not a member. */
	private int belong(long circleid, long user) {
		Integer type = members(circleid).get(user);
		return type == null ? 3 : type;
	}

	/** Circle with the caller's belong. */
	private JSONObject row(JSONObject circle, User me) {
		long id = circle.getLongValue("id");
		JSONObject row = new JSONObject(true);
		row.putAll(circle);
		row.put("username", b.user(circle.getLongValue("ownerid")).name);
		row.put("persum", members(id).size());
		row.put("belong", belong(id, me.ownerid));
		return row;
	}

	private List<JSONObject> rows(Iterable<JSONObject> circles, User me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject circle : circles) {
			list.add(row(circle, me));
		}
		return list;
	}

	private void put(JSONObject circle, Call c) {
		for (String key : new String[] {"name", "type", "icon", "notice", "local", "lng", "lat", "status"}) {
			if (c.para.containsKey(key)) {
				circle.put(key, c.para.get(key));
			}
		}
		if (circle.getString("name") == null || circle.getString("name").trim().isEmpty()) {
			throw fail("圈子名称不能为空");
		}
	}

	private void circles() {
		b.on("circle/createCircle", c -> {
			long id = store.nextId();
			JSONObject circle = new JSONObject(true);
			circle.put("id", id);
			put(circle, c);
			circle.put("ownerid", c.me.ownerid);
			circle.put("status", 0);
			circle.put("createtime", now());
			circle.put("groupid", b.newGroup(c.str("name"), c.me.ownerid, 1));
			store.circles.put(id, circle);
			members(id).put(c.me.ownerid, 2);
			return ok("圈子创建成功");
		});
		b.on("circle/updateCircle", c -> {
			JSONObject circle = circle(c.id("circleid"));
			if (belong(c.id("circleid"), c.me.ownerid) > 2 || belong(c.id("circleid"), c.me.ownerid) < 1) {
				throw fail("只有圈主和管理员可以修改圈子");
			}
			put(circle, c);
			return ok("圈子修改成功");
		});
		b.on("circle/userAddCircle", c -> {
			JSONObject circle = circle(c.id("circleid"));
			if (belong(c.id("circleid"), c.me.ownerid) != 3) {
				throw fail("您已经是圈子成员了");
			}
			members(c.id("circleid")).put(c.me.ownerid, 0);
			b.joinGroup(circle.getIntValue("groupid"), c.me.ownerid);
			return ok("加入圈子成功");
		});
		b.on("circle/userExitsCircle", c -> {
			JSONObject circle = circle(c.id("circleid"));
			int belong = belong(c.id("circleid"), c.me.ownerid);
			if (belong == 2) {
				throw fail("圈主不能退出圈子");
			}
			if (belong == 3) {
				throw fail("您不是圈子成员");
			}
			members(c.id("circleid")).remove(c.me.ownerid);
			b.leaveGroup(circle.getIntValue("groupid"), c.me.ownerid, c.me.ownerid);
			return ok("已退出圈子");
		});
		b.on("circle/getCircleDetail", c -> ok(row(circle(c.id("circleid")), c.me)));
		b.on("circle/getMyCreateCircle", c -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject circle : store.circles.values()) {
				if (circle.getLongValue("ownerid") == c.me.ownerid) {
					mine.add(circle);
				}
			}
			return ok(rows(mine, c.me));
		});
		b.on("circle/getMyJoinCircle", c -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject circle : store.circles.values()) {
				if (belong(circle.getLongValue("id"), c.me.ownerid) != 3) {
					mine.add(circle);
				}
			}
			return ok(rows(mine, c.me));
		});
		b.on("circle/getCircleByCreateTime", c -> {
			List<JSONObject> list = rows(store.circles.values(), c.me);
			if (c.num("type") == 0) {
				list.sort((x, y) -> y.getIntValue("persum") - x.getIntValue("persum"));
			} else {
				list.sort((x, y) -> Long.compare(y.getLongValue("id"), x.getLongValue("id")));
			}
			return ok(page(list, c));
		});
		b.on("circle/getCircleByName", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject row : rows(store.circles.values(), c.me)) {
				if (row.getString("name").contains(c.str("name")) && (c.str("type").isEmpty() || c.str("type").equals(row.getString("type")))) {
					list.add(row);
				}
			}
			return ok(page(list, c));
		});
		b.on("circle/getCircleUser", c -> ok(page(users(c, ""), c)));
		b.on("circle/getCircleUserByName", c -> ok(page(users(c, c.str("name")), c)));
		b.on("circle/setCircleManage", c -> {
			circle(c.id("circleid"));
			long user = Long.parseLong(c.str("userid"));
			if (belong(c.id("circleid"), c.me.ownerid) != 2) {
				throw fail("只有圈主可以设置管理员");
			}
			int belong = belong(c.id("circleid"), user);
			if (belong == 2 || belong == 3) {
				throw fail("只能设置圈子成员为管理员");
			}
			members(c.id("circleid")).put(user, c.num("setup") == 1 ? 1 : 0);
			return ok(c.num("setup") == 1 ? "已设为管理员" : "已取消管理员");
		});
		b.on("circle/deleteCircleUser", c -> {
			JSONObject circle = circle(c.id("circleid"));
			long user = Long.parseLong(c.str("userid"));
			int mine = belong(c.id("circleid"), c.me.ownerid), theirs = belong(c.id("circleid"), user);
			if (mine == 0 || mine == 3 || theirs == 3 || theirs >= mine) {
				throw fail("没有权限踢出该成员");
			}
			members(c.id("circleid")).remove(user);
			b.leaveGroup(circle.getIntValue("groupid"), user, c.me.ownerid);
			return ok("已踢出圈子");
		});
	}

	/** CircleUser rows, the owner first, then the managers, then the members. */
	private List<JSONObject> users(Call c, String name) {
		circle(c.id("circleid"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Map.Entry<Long, Integer> entry : members(c.id("circleid")).entrySet()) {
			User u = b.user(entry.getKey());
			if (u.name.contains(name)) {
				JSONObject row = b.member(u, c.me);
				row.put("circleid", c.id("circleid"));
				row.put("type", entry.getValue());
				list.add(row);
			}
		}
		list.sort((x, y) -> y.getIntValue("type") - x.getIntValue("type"));
		return list;
	}

	// ---- posts ----

	private JSONObject notice(long id) {
		JSONObject notice = store.notices.get(id);
		if (notice == null) {
			throw fail("帖子已被删除");
		}
		return notice;
	}

	private List<JSONObject> comments(long noticeid) {
		List<JSONObject> list = store.comments.get(noticeid);
		if (list == null) {
			store.comments.put(noticeid, list = new ArrayList<JSONObject>());
		}
		return list;
	}

	/** CricleNotice seen from me. */
	private JSONObject noticeRow(JSONObject notice, User me) {
		long id = notice.getLongValue("id");
		User author = b.user(notice.getLongValue("ownerid"));
		JSONObject row = new JSONObject(true);
		row.putAll(notice);
		row.put("name", author.name);
		row.put("icon", author.icon);
		row.put("sex", author.sex);
		row.put("verattensum", b.fans(author.ownerid));
		row.put("attensum", b.fans(author.ownerid));
		row.put("flagatten", b.follows(me.ownerid, author.ownerid) ? 1 : 0);
		row.put("sheflagatten", b.follows(author.ownerid, me.ownerid) ? 1 : 0);
		row.put("praisesum", b.countMarks("noticePraise", id));
		row.put("flagpraise", b.mark("noticePraise", id, me.ownerid) ? 1 : 0);
		int mine = 0;
		for (JSONObject comment : comments(id)) {
			mine += comment.getLongValue("ownerid") == me.ownerid ? 1 : 0;
		}
		row.put("flagcomm", mine > 0 ? 1 : 0);
		row.put("commsum", comments(id).size());
		return row;
	}

	/** The posts of one place (status and circleid), newest first. */
	private List<JSONObject> posts(int status, String place, User me) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject notice : store.notices.values()) {
			if (notice.getIntValue("status") == status && notice.getString("circleid").equals(place)) {
				list.add(0, noticeRow(notice, me));
			}
		}
		return list;
	}

	/** The name of the place a post goes to, checked to exist and, for a circle, that I am in it. */
	private String place(int status, String circleid, User me) {
		if (status == 0) {
			JSONObject circle = circle(Long.parseLong(circleid));
			if (belong(circle.getLongValue("id"), me.ownerid) == 3) {
				throw fail("请先加入圈子");
			}
			return circle.getString("name");
		}
		if (status == 1) {
			JSONObject act = store.acts.get(Long.parseLong(circleid));
			if (act == null) {
				throw fail("活动已被删除");
			}
			return act.getString("actname");
		}
		if (status == 2) {
			return b.team(circleid).getString("name");
		}
		throw fail("发布位置不正确");
	}

	private void notices() {
		b.on("circle/createCircleNotice", c -> {
			int status = c.num("status");
			String circleid = c.str("circleid");
			JSONObject notice = new JSONObject(true);
			long id = store.nextId();
			notice.put("id", id);
			notice.put("circleid", circleid);
			notice.put("status", status);
			notice.put("instname", place(status, circleid, c.me));
			notice.put("type", c.num("type"));
			notice.put("content", c.str("content"));
			notice.put("explain", c.str("explain"));
			notice.put("ownerid", c.me.ownerid);
			notice.put("createtime", now());
			if (c.str("content").isEmpty() && c.str("explain").isEmpty()) {
				throw fail("发布内容不能为空");
			}
			store.notices.put(id, notice);
			return ok("发布成功");
		});
		b.on("circle/getCircleNoticeList", c -> ok(page(posts(0, String.valueOf(c.id("circleid")), c.me), c)));
		b.on("activity/listActNotice", c -> ok(page(posts(1, String.valueOf(c.id("actid")), c.me), c)));
		b.on("dept/getDeptNoticeList", c -> ok(page(posts(2, c.str("dcode"), c.me), c)));
		b.on("circle/getCircleNotice", c -> {
			JSONObject row = noticeRow(notice(c.id("noticeid")), c.me);
			JSONArray list = new JSONArray();
			for (JSONObject comment : comments(c.id("noticeid"))) {
				User u = b.user(comment.getLongValue("ownerid"));
				JSONObject item = new JSONObject(true);
				item.putAll(comment);
				item.put("username", u.name);
				item.put("icon", u.icon);
				item.put("sex", u.sex);
				item.put("verattensum", b.fans(u.ownerid));
				item.put("flagatten", b.follows(c.me.ownerid, u.ownerid) ? 1 : 0);
				list.add(item);
			}
			row.put("comments", list);
			return ok(row);
		});
		b.on("circle/createCircleNoticeComments", c -> {
			notice(c.id("noticeid"));
			if (c.str("content").isEmpty()) {
				throw fail("评论内容不能为空");
			}
			JSONObject comment = new JSONObject(true);
			comment.put("id", store.nextId());
			comment.put("ownerid", c.me.ownerid);
			comment.put("content", c.str("content"));
			comment.put("createtime", now());
			comments(c.id("noticeid")).add(comment);
			return ok("评论成功");
		});
		b.on("circle/createCircleNoticePraise", c -> {
			notice(c.id("noticeid"));
			if (!b.setMark("noticePraise", c.id("noticeid"), c.me.ownerid, c.num("check") == 1)) {
				throw fail(c.num("check") == 1 ? "已经点过赞了" : "还没有点赞");
			}
			return ok(c.num("check") == 1 ? "点赞成功" : "已取消点赞");
		});
		b.on("circle/delCircleNotice", c -> {
			JSONObject notice = notice(c.id("noticeid"));
			boolean allowed = notice.getLongValue("ownerid") == c.me.ownerid;
			if (notice.getIntValue("status") == 0) {
				int belong = belong(Long.parseLong(notice.getString("circleid")), c.me.ownerid);
				allowed |= belong == 1 || belong == 2;
			} else if (notice.getIntValue("status") == 1) {
				JSONObject act = store.acts.get(Long.parseLong(notice.getString("circleid")));
				allowed |= act != null && act.getLongValue("ownerid") == c.me.ownerid;
			}
			if (!allowed) {
				throw fail("没有权限删除该帖子");
			}
			store.notices.remove(notice.getLongValue("id"));
			store.comments.remove(notice.getLongValue("id"));
			return ok("帖子已删除");
		});
		b.on("circle/createCircleNoticeReport", c -> {
			notice(c.id("noticeid"));
			b.report(c, "notice", c.id("noticeid"));
			return ok("举报成功，我们会尽快处理");
		});
		b.on("circle/getSuperNoticeList", c -> {
			// The feed of the users I follow (and mine): their activities and their posts in activities.
			List<JSONObject> feed = new ArrayList<JSONObject>();
			for (JSONObject act : store.acts.values()) {
				long owner = act.getLongValue("ownerid");
				if (act.getIntValue("privatesettings") != 1 && shown(owner, c.me)) {
					feed.add(item(1, act.getLongValue("id"), act, owner, c.me));
				}
			}
			for (JSONObject notice : store.notices.values()) {
				long owner = notice.getLongValue("ownerid");
				if (notice.getIntValue("status") == 1 && shown(owner, c.me)) {
					feed.add(item(2, notice.getLongValue("id"), notice, owner, c.me));
				}
			}
			feed.sort((x, y) -> y.getString("actcreatetime").compareTo(x.getString("actcreatetime")) != 0
					? y.getString("actcreatetime").compareTo(x.getString("actcreatetime")) : Long.compare(y.getLongValue("key"), x.getLongValue("key")));
			for (JSONObject item : feed) {
				item.remove("key");
			}
			return ok(page(feed, c));
		});
	}

	private boolean shown(long owner, User me) {
		return owner == me.ownerid || b.follows(me.ownerid, owner) && b.user(owner).dynamic == 0;
	}

	/** EventSquare: an activity (type 1) or an activity post (type 2) in the feed. */
	private JSONObject item(int type, long id, JSONObject thing, long owner, User me) {
		User u = b.user(owner);
		JSONObject item = new JSONObject(true);
		item.put("key", id);
		item.put("type", type);
		item.put("usericon", u.icon);
		item.put("usersex", u.sex);
		item.put("username", u.name);
		item.put("userownerid", owner);
		item.put("userattensum", b.fans(owner));
		item.put("flagshe", b.follows(me.ownerid, owner) ? 1 : 0);
		item.put("sheflag", b.follows(owner, me.ownerid) ? 1 : 0);
		item.put("actcreatetime", thing.getString("createtime"));
		if (type == 1) {
			JSONObject act = b.events.detail(thing, me);
			item.put("actid", id);
			item.put("actname", act.getString("actname"));
			item.put("actpraisesum", act.getIntValue("praisesum"));
			item.put("actattensum", act.getIntValue("attensum"));
			item.put("actstatus", act.getIntValue("actstatus"));
			item.put("actpic", act.getString("actpic"));
			item.put("actdetails", act.getString("actdetails"));
			item.put("flagpraise", act.getIntValue("flagpraise"));
			item.put("flagactatten", act.getIntValue("flagactatten"));
		} else {
			JSONObject notice = noticeRow(thing, me);
			item.put("noticeid", id);
			item.put("actid", Long.parseLong(notice.getString("circleid")));
			item.put("actname", notice.getString("instname"));
			item.put("actpraisesum", notice.getIntValue("praisesum"));
			item.put("noticetype", notice.getIntValue("type"));
			item.put("noticecontent", notice.getString("content"));
			item.put("noticeexplain", notice.getString("explain"));
			item.put("noticecommsum", notice.getIntValue("commsum"));
			item.put("flagpraise", notice.getIntValue("flagpraise"));
			item.put("flagcommnotice", notice.getIntValue("flagcomm"));
		}
		return item;
	}
}
