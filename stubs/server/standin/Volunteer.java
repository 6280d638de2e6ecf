/*
 * Stand-in server: the old volunteer server that HttpAdapter calls (it can't be had). Mounted at
 * /volunteer/: dynamic/common?funid=N takes GET query fields, or POST form fields handle, shandle
 * and data (the gzip bytes of a JSON object carried as an ISO-8859-1 string), and answers plain
 * UTF-8 JSON {"result":{"status":1,"msg":".."}, ...payload} in the shapes HttpDataPaser reads
 * (status -2 with a message for a refused request). upload/<name> serves the pictures the records
 * name (a plain coloured square for the seed records) and per?id= a showcase item's page.
 * Volunteers are the backend's users: vnum is a user's nhvaid and the points are theirs.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import standin.Store.User;

public class Volunteer implements HttpHandler {

	private static final int PAGE = 10;

	private final Store store;

	public Volunteer(Store store) {
		this.store = store;
	}

	/** A refused request: status -2 and a message the app shows. */
	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/volunteer/".length());
		StandInServer.Request request = new StandInServer.Request(ex);
		if (path.startsWith("upload/")) {
			byte[] picture = picture(path.substring("upload/".length()));
			StandInServer.send(ex, picture == null ? 404 : 200, StandInServer.contentType(path), picture == null ? new byte[0] : picture);
			return;
		}
		if (path.equals("per")) {
			JSONObject pearl;
			synchronized (store) {
				pearl = find("pearl", "pearlid", request.get("id"));
			}
			String page = pearl == null ? "<html><body>没有找到该内容</body></html>"
					: "<html><body><h3>" + pearl.getString("name") + "</h3><img width=\"100%\" src=\"" + request.base + "volunteer/upload/"
							+ pearl.getString("image") + "\"/><p>" + pearl.getString("details") + "</p><p>点赞 " + pearl.getJSONArray("praisers").size()
							+ "</p></body></html>";
			StandInServer.send(ex, pearl == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("coupons")) {
			// My coupons: 1 usable (the exchanged ones), 2 used and 3 expired (none are tracked).
			StringBuilder page = new StringBuilder("<html><body>");
			synchronized (store) {
				for (JSONObject coupon : store.volunteer.get("coupon")) {
					if ("1".equals(request.get("state")) && coupon.getString("vnum").equals(request.get("vnum"))) {
						page.append("<p>").append(coupon.getString("name")).append(" ").append(coupon.getString("createtime")).append("</p>");
					}
				}
			}
			page.append(page.length() == 12 ? "<p>暂无兑换券</p>" : "").append("</body></html>");
			StandInServer.send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.equals("dynamic/common")) {
			StandInServer.send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		JSONObject params = new JSONObject();
		params.putAll(request.fields);
		params.put("base", request.base);
		if (!request.get("data").isEmpty()) {
			byte[] zipped = request.get("data").getBytes(StandardCharsets.ISO_8859_1);
			params.putAll(JSON.parseObject(new String(StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8)));
		}
		JSONObject reply = new JSONObject(true);
		JSONObject result = new JSONObject(true);
		reply.put("result", result);
		try {
			synchronized (store) {
				serve(params.getIntValue("funid"), params, reply);
			}
			result.put("status", 1);
			result.put("msg", "成功");
		} catch (Refused refused) {
			reply.clear();
			reply.put("result", result);
			result.put("status", -2);
			result.put("msg", refused.getMessage());
		}
		StandInServer.send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private void serve(int funid, JSONObject p, JSONObject reply) {
		switch (funid) {
		case 19: {
			JSONArray teams = new JSONArray();
			for (JSONObject dept : store.depts.values()) {
				if (dept.getString("dcode").length() == 6) {
					JSONObject team = new JSONObject(true);
					team.put("orgid", dept.getIntValue("id"));
					team.put("orgname", path(dept.getString("dcode")));
					teams.add(team);
				}
			}
			reply.put("organizes", teams);
			break;
		}
		case 21:
		case 43: {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject shop : store.volunteer.get("shop")) {
				if (funid == 21 ? type(p).equals("0") || shop.getString("typeid").equals(type(p)) : shop.getString("name").contains(p.getString("name"))) {
					shops.add(shop);
				}
			}
			page(shops, p, "dealers", reply);
			break;
		}
		case 22: {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			double lat = p.getDoubleValue("latitude"), lng = p.getDoubleValue("longitude");
			for (JSONObject shop : store.volunteer.get("shop")) {
				if ((type(p).equals("0") || shop.getString("typeid").equals(type(p)))
						&& Backend.distance(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng")) <= 5000) {
					shops.add(shop);
				}
			}
			shops.sort((x, y) -> Backend.distance(lat, lng, x.getDoubleValue("lat"), x.getDoubleValue("lng"))
					- Backend.distance(lat, lng, y.getDoubleValue("lat"), y.getDoubleValue("lng")));
			reply.put("dealers", shops);
			break;
		}
		case 23: {
			JSONArray types = new JSONArray();
			String[] names = {"优秀个人", "优秀团队", "优秀项目"};
			for (int i = 0; i < names.length; i++) {
				JSONObject type = new JSONObject(true);
				type.put("id", 101 + i);
				type.put("name", names[i]);
				types.add(type);
			}
			reply.put("types", types);
			break;
		}
		case 24: {
			List<JSONObject> pearls = new ArrayList<JSONObject>();
			for (JSONObject pearl : store.volunteer.get("pearl")) {
				if (pearl.getIntValue("typeid") == p.getIntValue("typeid")) {
					JSONObject row = new JSONObject(true);
					row.putAll(pearl);
					row.remove("praisers");
					row.put("praisenum", pearl.getJSONArray("praisers").size());
					row.put("flag", pearl.getJSONArray("praisers").contains(p.getString("vnum")));
					pearls.add(row);
				}
			}
			page(pearls, p, "pearls", reply);
			break;
		}
		case 28: {
			User user = byUid(p.getString("uid"));
			JSONObject info = find("volunteer", "uid", p.getString("uid"));
			JSONObject row = new JSONObject(true);
			if (info != null) {
				row.putAll(info);
			}
			row.put("uid", p.getString("uid"));
			row.put("vnum", user.nhvaid);
			row.putIfAbsent("vname", user.name);
			row.putIfAbsent("idnum", user.idcard);
			row.putIfAbsent("sex", user.sex);
			row.putIfAbsent("birth", user.birth);
			row.putIfAbsent("pic", user.icon);
			JSONObject dept = store.depts.get(user.dcode);
			row.putIfAbsent("orgname", dept == null ? "" : dept.getString("name"));
			row.put("shours", user.hours);
			row.put("vstars", user.grade);
			reply.put("volunteerinfo", row);
			break;
		}
		case 31: {
			JSONObject pearl = find("pearl", "pearlid", p.getString("pearlid"));
			if (pearl == null) {
				throw new Refused("该内容不存在");
			}
			JSONArray praisers = pearl.getJSONArray("praisers");
			boolean done = p.getIntValue("nice") == 1 ? !praisers.contains(p.getString("vnum")) && praisers.add(p.getString("vnum"))
					: praisers.remove(p.getString("vnum"));
			if (!done) {
				throw new Refused(p.getIntValue("nice") == 1 ? "已经点过赞了" : "还没有点赞");
			}
			break;
		}
		case 33: {
			List<JSONObject> infos = new ArrayList<JSONObject>();
			for (JSONObject info : store.volunteer.get("info")) {
				if (info.getIntValue("type") == p.getIntValue("type") && matches(info, p, "resource_type") && matches(info, p, "service_area")) {
					infos.add(info);
				}
			}
			page(infos, p, "infos", reply);
			break;
		}
		case 34: {
			page(store.volunteer.get("ticket"), p, "tickets", reply);
			break;
		}
		case 35: {
			User user = byVnum(p.getString("vnum"));
			JSONObject ticket = find("ticket", "id", p.getString("id"));
			if (ticket == null || ticket.getIntValue("expend") != p.getIntValue("expend")) {
				throw new Refused("该兑换券不存在");
			}
			if (user.points < ticket.getIntValue("expend")) {
				throw new Refused("积分不足");
			}
			user.points -= ticket.getIntValue("expend");
			JSONObject coupon = new JSONObject(true);
			coupon.putAll(ticket);
			coupon.put("vnum", user.nhvaid);
			coupon.put("mobile", p.getString("mobile"));
			coupon.put("createtime", Backend.now());
			store.volunteer.get("coupon").add(coupon);
			break;
		}
		case 102: {
			User user = byUid(p.getString("uid"));
			JSONObject info = p.getJSONObject("volunteerinfo");
			if (info == null || info.getString("vname") == null || info.getString("vname").trim().isEmpty()) {
				throw new Refused("请填写姓名");
			}
			info.put("uid", p.getString("uid"));
			store.volunteer.get("volunteer").remove(find("volunteer", "uid", p.getString("uid")));
			store.volunteer.get("volunteer").add(info);
			user.name = info.getString("vname");
			user.idcard = info.getString("idnum") == null ? user.idcard : info.getString("idnum");
			user.sex = info.getIntValue("sex");
			user.stamp = store.tick();
			// No one reviews here: a completed profile is accepted at once (2, GlobalValue.STATE_SUCCESS).
			reply.put("vstatus", 2);
			reply.put("vdimencode", user.nhvaid);
			reply.put("uid", p.getString("uid"));
			reply.put("uname", p.getString("uname"));
			reply.put("vname", user.name);
			reply.put("pic", info.getString("pic"));
			reply.put("mobile", user.mobile);
			reply.put("jf", user.points);
			reply.put("idnum", user.idcard);
			reply.put("dynamic", user.dynamic);
			for (int state = 1; state <= 3; state++) {
				reply.put("ticket_url_" + state, p.getString("base") + "volunteer/coupons?vnum=" + user.nhvaid + "&state=" + state);
			}
			break;
		}
		default:
			throw new Refused("YZone Api faild: 不支持的功能 " + funid);
		}
	}

	private static String type(JSONObject p) {
		return p.getString("typeid") == null ? "0" : p.getString("typeid");
	}

	private static boolean matches(JSONObject info, JSONObject p, String key) {
		String wanted = p.getString(key);
		return wanted == null || wanted.isEmpty() || wanted.equals(info.getString(key));
	}

	/** One page (pageid from 1) of a list: {key:[..], pageid, pages}. */
	private static void page(List<JSONObject> items, JSONObject p, String key, JSONObject reply) {
		int page = Math.max(1, p.getIntValue("pageid"));
		int from = Math.min(items.size(), (page - 1) * PAGE);
		reply.put(key, new ArrayList<JSONObject>(items.subList(from, Math.min(items.size(), from + PAGE))));
		reply.put("pageid", page);
		reply.put("pages", (items.size() + PAGE - 1) / PAGE);
	}

	private JSONObject find(String kind, String key, String value) {
		for (JSONObject record : store.volunteer.get(kind)) {
			if (record.getString(key).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** The department's name with those above it, "A-B-C". */
	private String path(String dcode) {
		JSONObject dept = store.depts.get(dcode);
		return dept.getString("parent").isEmpty() ? dept.getString("name") : path(dept.getString("parent")) + "-" + dept.getString("name");
	}

	private User byVnum(String vnum) {
		for (User user : store.users.values()) {
			if (user.nhvaid.equals(vnum)) {
				return user;
			}
		}
		throw new Refused("没有该志愿者");
	}

	/** The account of a uid: its account name or its id. */
	private User byUid(String uid) {
		for (User user : store.users.values()) {
			if (user.account.equals(uid) || String.valueOf(user.ownerid).equals(uid)) {
				return user;
			}
		}
		throw new Refused("没有该账号");
	}

	/** An uploaded picture of this name, or a plain square in a colour of its own for a seed record. */
	private byte[] picture(String name) throws IOException {
		synchronized (store) {
			if (store.files.containsKey(name)) {
				return store.files.get(name);
			}
		}
		if (!name.matches("(pearl|shop|ticket)\\d+\\.png")) {
			return null;
		}
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 120; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The records the volunteer server holds: its showcase, merchants, supply and demand and coupons. */
	static void seed(Store store) {
		for (String kind : new String[] {"pearl", "shop", "info", "ticket", "coupon", "volunteer"}) {
			store.volunteer.put(kind, new ArrayList<JSONObject>());
		}
		String[][] pearls = {
				{"101", "王小明", "十年如一日照顾社区孤寡老人，累计服务时长超过两千小时。"},
				{"101", "李芳", "组织山区支教活动，带领志愿者为留守儿童开设美术课。"},
				{"102", "锦江区环保志愿服务队", "每周清理河道垃圾，带动周边居民参与垃圾分类。"},
				{"102", "青羊区助残服务队", "为残障人士提供出行陪伴与康复训练帮助。"},
				{"103", "爱心书屋计划", "募集图书两万余册，在二十个社区建成爱心书屋。"},
				{"103", "暖冬行动", "为环卫工人送去冬衣和热饮，覆盖全市十个城区。"}};
		for (int i = 0; i < pearls.length; i++) {
			JSONObject pearl = new JSONObject(true);
			pearl.put("pearlid", i + 1);
			pearl.put("typeid", Integer.parseInt(pearls[i][0]));
			pearl.put("name", pearls[i][1]);
			pearl.put("details", pearls[i][2]);
			pearl.put("image", "pearl" + (i + 1) + ".png");
			pearl.put("praisers", new JSONArray());
			store.volunteer.get("pearl").add(pearl);
		}
		String[][] shops = {
				{"101", "蜀味小厨", "地道川菜，环境干净", "志愿者凭证就餐九折", "30.6585", "104.0672"},
				{"101", "老街面馆", "手工面条，现做现卖", "志愿者加面免费", "30.6550", "104.0640"},
				{"102", "邻里超市", "日用百货一站购齐", "满百减十", "30.6602", "104.0701"},
				{"103", "星光影城", "最新影片同步上映", "志愿者观影八折", "30.6531", "104.0611"},
				{"104", "快捷单车", "城市共享单车服务", "每月免费骑行三次", "30.6570", "104.0655"},
				{"105", "便民洗衣店", "衣物干洗与缝补", "志愿者洗衣八五折", "30.6615", "104.0720"},
				{"101", "城南茶馆", "盖碗茶与川剧表演", "茶水八折", "30.5900", "104.0600"}};
		for (int i = 0; i < shops.length; i++) {
			JSONObject shop = new JSONObject(true);
			shop.put("id", i + 1);
			shop.put("typeid", shops[i][0]);
			shop.put("name", shops[i][1]);
			shop.put("details", shops[i][2]);
			shop.put("sellinginfo", shops[i][3]);
			shop.put("lat", Double.parseDouble(shops[i][4]));
			shop.put("lng", Double.parseDouble(shops[i][5]));
			shop.put("pic", "shop" + (i + 1) + ".png");
			store.volunteer.get("shop").add(shop);
		}
		String[][] infos = {
				{"1", "周末陪伴老人志愿者", "义工资源", "桂城", "可提供周末陪伴服务"},
				{"1", "闲置书籍捐赠", "其他资源", "罗村", "有两百余册儿童读物可捐赠"},
				{"1", "医疗义诊团队", "义工资源", "九江", "每月可安排一次社区义诊"},
				{"0", "社区图书馆需要管理员", "义工资源", "西樵", "每周三下午需要两名志愿者"},
				{"0", "山区学校需要课桌椅", "其他资源", "丹灶", "需要课桌椅三十套"},
				{"0", "敬老院需要理发志愿者", "义工资源", "狮山", "每月一次为老人理发"}};
		for (int i = 0; i < infos.length; i++) {
			JSONObject info = new JSONObject(true);
			info.put("id", i + 1);
			info.put("type", Integer.parseInt(infos[i][0]));
			info.put("title", infos[i][1]);
			info.put("resource_type", infos[i][2]);
			info.put("service_area", infos[i][3]);
			info.put("simpledetail", infos[i][4]);
			info.put("detail", infos[i][4] + "，有意者请与联系人联系。");
			info.put("validity_date", "2030-12-31");
			info.put("address", infos[i][3] + "社区服务中心");
			info.put("contact", "张老师");
			info.put("contact_phone", "13800000000");
			info.put("pair_status", 0);
			store.volunteer.get("info").add(info);
		}
		String[][] tickets = {{"蜀味小厨代金券", "20"}, {"邻里超市购物券", "30"}, {"星光影城观影券", "50"}};
		for (int i = 0; i < tickets.length; i++) {
			JSONObject ticket = new JSONObject(true);
			ticket.put("id", i + 1);
			ticket.put("bcid", i + 1);
			ticket.put("tpid", 1);
			ticket.put("name", tickets[i][0]);
			ticket.put("expend", Integer.parseInt(tickets[i][1]));
			ticket.put("pic", "ticket" + (i + 1) + ".png");
			ticket.put("depictinfo", tickets[i][0] + "一张");
			ticket.put("instructions", "凭短信到店使用，有效期三十天");
			ticket.put("use_shops", "全市各门店");
			store.volunteer.get("ticket").add(ticket);
		}
	}
}
