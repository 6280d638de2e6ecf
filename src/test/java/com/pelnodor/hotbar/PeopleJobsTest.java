package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.ActTrackActivity;
import com.dorbelor.pm.activity.MyAttentionActivity;
import com.dorbelor.pm.activity.MyInfoActivity;
import com.dorbelor.pm.activity.NearUserActivity;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.views.MyFansActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.message.ui.Chat;
import com.message.ui.activity.ReportActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.cropImage.CropImageActivity;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.QRCodeUtil;
import com.pelnodor.BaseApplication;
import com.umeng.socialize.controller.UMSocialService;

import standin.Store;

/**
 * Jobs about people: home pages, the profile, fans and following, the feed of followed users,
 * people nearby, reports and shares.
 */
public class PeopleJobsTest extends AppTest {

	/**
	 * Another user's home page (opened by its implicit action): tracks by year, follow, chat, fans;
	 * opened as a related account's page (from 1), its tracks come through the flat list.
	 */
	@Test
	public void otherUsersHomePageFollowsChatsAndListsFans() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		other.info = "爱心公益";
		actsOfFourYears(other);
		login(me);
		ActTrackActivity page = start(ActTrackActivity.class, implicit(new Intent("android.intent.action.ActTrackActivity").putExtra("id", other.ownerid)));
		waitForText(page, "爱心公益");
		waitUntil(() -> yearGroups(page) == 5);
		click(page, R.id.with_focus_on);
		waitUntil(() -> "关注成功".equals(toast()));
		assertTrue(follows(me, other));
		assertEquals("1", ((TextView) page.findViewById(R.id.fans_num)).getText().toString());
		click(page, R.id.send_msg);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("李四", chat.getStringExtra("userName"));
		click(page, R.id.ll_fans);
		MyFansActivity fans = start(MyFansActivity.class, shadowOf(page).getNextStartedActivity());
		waitForText(fans, "张三");

		ActTrackActivity related = start(ActTrackActivity.class,
				implicit(new Intent("android.intent.action.ActTrackActivity").putExtra("id", other.ownerid).putExtra("from", 1)));
		waitUntil(() -> yearGroups(related) == 5);
	}

	/** My own home page: tracks by year, the signature edited from it, and a background from the gallery. */
	@Test
	public void ownHomePageEditsSignatureAndBackground() throws Exception {
		Store.User me = newUser("张三");
		actsOfFourYears(me);
		VolunteerMainActivity main = main(me, "我");
		click(main, R.id.ll_my);
		ActivityController<ActTrackActivity> controller = Robolectric.buildActivity(ActTrackActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ActTrackActivity page = controller.get();
		waitForText(page, "张三");
		waitUntil(() -> yearGroups(page) == 5);
		click(page, R.id.ll_signature);
		UserInfoDetailsActivity edit = start(UserInfoDetailsActivity.class, shadowOf(page).getNextStartedActivity());
		type(edit, R.id.signature_edit, "助人为乐");
		controller.pause().stop();
		click(edit, R.id.rightButton);
		waitUntil(() -> edit.isFinishing());
		controller.restart().start().resume();
		assertEquals("助人为乐", me.info);
		waitForText(page, "助人为乐");

		click(page, R.id.userinfo_mycenter_bg);
		ShadowDialog.getLatestDialog().findViewById(R.id.edit_choose_photo).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = picture("bg.png");
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("file://" + picture.getPath(), prefs().getString(me.account + "_center_bg", ""));
	}

	/**
	 * My profile: a picture from the gallery, cropped and uploaded as my icon; the mobile and
	 * password rows open their editors (which SettingsJobsTest drives, with nickname and gender).
	 */
	@Test
	public void profilePictureIsCroppedAndUploadedAsMyIcon() throws Exception {
		Store.User me = newUser("张三");
		main(me, "我");
		MyInfoActivity info = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
		click(info, R.id.ll_head_icon);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		choices.performItemClick(null, 0, 0);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("me.png"))));
		Intent crop = shadowOf(info).getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitUntil(() -> me.icon.startsWith("http") && "修改成功".equals(toast()));
		assertEquals(me.icon, BaseApplication.getInstance().getNewUserInfo().getIcon());

		click(info, R.id.ll_bind_mobile);
		assertEquals(5, shadowOf(info).getNextStartedActivity().getIntExtra("setting_index", 0));
		click(info, R.id.ll_change_pwd);
		assertEquals(5, shadowOf(info).getNextStartedActivity().getIntExtra("userinfo_index", 0));
	}

	/** My fans, one followed back from the list, and my following, where one is unfollowed. */
	@Test
	public void fanIsFollowedBackAndThenUnfollowedFromTheLists() throws Exception {
		Store.User me = newUser("张三"), fan = newUser("李四");
		follow(fan, me);
		login(me);
		MyFansActivity fans = start(MyFansActivity.class, new Intent(app, MyFansActivity.class).putExtra("flag", 0).putExtra("id", me.ownerid));
		waitForText(fans, "李四");
		click(fans, R.id.status);
		waitUntil(() -> follows(me, fan));

		MyFansActivity following = start(MyFansActivity.class, new Intent(app, MyFansActivity.class).putExtra("flag", 1).putExtra("id", me.ownerid));
		waitForText(following, "李四");
		click(following, R.id.status);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(() -> !follows(me, fan));
		waitUntil(() -> !screen(following).contains("李四"));
	}

	/** The feed of a followed user's activity: praise it, unfollow its owner, chat, report. */
	@Test
	public void feedOfFollowedUsersPraisesFollowsChatsAndReports() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		follow(me, other);
		long act = act(other, "敬老院探访");
		login(me);
		MyAttentionActivity feed = start(MyAttentionActivity.class, new Intent(app, MyAttentionActivity.class));
		waitForText(feed, "敬老院探访");
		click(feed, R.id.praiseLinearLayout);
		waitUntil(() -> "1|".equals(text(feed, R.id.praise_number)));
		assertTrue(server.store.marks.contains("actPraise:" + act + ":" + me.ownerid));
		click(feed, R.id.attentionLinearLayout);
		waitUntil(() -> "关注TA(|".equals(text(feed, R.id.attentionShe)));
		assertFalse(follows(me, other));
		click(feed, R.id.sendMsgLinearLayout);
		assertEquals("李四", shadowOf(feed).getNextStartedActivity().getStringExtra("userName"));
		click(feed, R.id.moreLinearLayout);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		choices.performItemClick(null, 1, 1);
		Intent report = shadowOf(feed).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(act, report.getLongExtra("actid", 0));
	}

	/** The hub's scan: a user's code opens their home page, an activity's code its detail. */
	@Test
	public void scanFromTheHubOpensAHomePageOrAnActivity() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long act = ActivityJobsTest.createAct(other, "河边捡垃圾");
		VolunteerMainActivity main = home(me);
		Intent page = waitForStart(scanFromHub(main, QRCodeUtil.CreateVolunteerBitmap(other.nhvaid)));
		assertEquals("android.intent.action.PersonalHomePage", page.getAction());
		assertEquals(other.ownerid, page.getLongExtra("id", 0));
		Intent detail = shadowOf(scanFromHub(main, QRCodeUtil.CreateActivityBitmap(String.valueOf(act)))).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(act, detail.getIntExtra("actid", 0));
	}

	/** People nearby the place the location stand-in reports, each opening a home page. */
	@Test
	public void peopleNearbyAreListedByDistanceAndOpenTheirHomePage() throws Exception {
		Store.User me = newUser("张三"), near = newUser("李四"), far = newUser("北京的志愿者");
		near.info = "周末有空";
		locate(near, 30.658, 104.067);
		locate(far, 39.9, 116.4);
		VolunteerMainActivity main = home(me);
		waitUntil(() -> !prefs().getString("location_lat", "").isEmpty());
		NearUserActivity nearby = fromHub(main, R.id.news_nearby, NearUserActivity.class);
		waitForText(nearby, "周末有空");
		assertFalse(screen(nearby).contains("北京的志愿者"));
		View row = row(nearby, "周末有空");
		assertTrue(((TextView) row.findViewById(R.id.near_user_distance)).getText().toString().matches("1\\d\\dm"));
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertEquals(near.ownerid, shadowOf(nearby).getNextStartedActivity().getLongExtra("id", 0));
	}

	/** A vote shared to QQ (the share stand-in scripted to succeed), the app by SMS, and a failed share. */
	@Test
	public void voteAndAppAreSharedFromTheirDialogs() throws Exception {
		Store.User me = newUser("张三");
		api(me, "vote", "createVote", "{\"name\":\"去哪\",\"endtime\":\"2099-01-01\",\"theme\":[{\"name\":\"地点\",\"options\":[{\"content\":\"公园\"},{\"content\":\"海边\"}]}]}");
		VolunteerMainActivity main = main(me, "我");
		VoteDetailActivity vote = start(VoteDetailActivity.class, new Intent(app, VoteDetailActivity.class).putExtra("Vote_Id", last(server.store.votes)));
		waitForText(vote, "去哪");
		UMSocialService.setShareResult(200);
		try {
			click(vote, R.id.vote_detail_share);
			ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
			assertEquals("分享成功", toast());
		} finally {
			UMSocialService.setShareResult(-1);
		}

		click(main, R.id.ll_soft_share);
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_sina).performClick();
		assertEquals(0, ShadowToast.shownToastCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_msg).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(ConfigUtils.getValue("ShareSoftIP")));
	}

	/**
	 * Reports of a notice, a user and a vote (ActivityJobsTest reports an activity), each
	 * with the reason picked and the words typed.
	 */
	@Test
	public void reportsOfANoticeAUserAndAVoteAreStored() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		login(me);
		long act = act(other, "敬老院探访");
		api(other, "circle", "createCircleNotice", "{\"circleid\":\"" + act + "\",\"status\":1,\"type\":1,\"explain\":\"集合时间改了\"}");
		api(other, "vote", "createVote", "{\"name\":\"去哪\",\"endtime\":\"2099-01-01\",\"theme\":[{\"name\":\"地点\",\"options\":[{\"content\":\"公园\"},{\"content\":\"海边\"}]}]}");
		long[] targets = { last(server.store.notices), other.ownerid, last(server.store.votes) };
		String[][] kinds = { { "noticeid", "notice" }, { "userid", "user" }, { "voteid", "vote" } };
		int before = server.store.reports.size();
		for (int i = 0; i < kinds.length; i++) {
			Intent intent = new Intent(app, ReportActivity.class).putExtra("type", i + 1).putExtra(kinds[i][0], targets[i]);
			ReportActivity report = start(ReportActivity.class, intent);
			ListView reasons = (ListView) report.findViewById(R.id.mReportListView);
			reasons.performItemClick(reasons.getChildAt(2), 2, 2);
			type(report, R.id.report_instruction_edit_message, "内容不实");
			click(report, R.id.rightButton);
			waitUntil(report::isFinishing);
			assertEquals("举报成功！客服人员将尽快处理。", toast());
			JSONObject stored = server.store.reports.get(before + i);
			assertEquals(kinds[i][1] + " " + targets[i] + " 3 内容不实 " + me.ownerid, stored.getString("kind") + " " + stored.getLongValue("target") + " "
					+ stored.getIntValue("type") + " " + stored.getString("content") + " " + stored.getLongValue("reporter"));
		}
	}

	/** Where this user's device last reported itself (the app reports it with its nearby searches). */
	static void locate(Store.User user, double lat, double lng) {
		synchronized (server.store) {
			user.lat = lat;
			user.lng = lng;
			user.located = true;
		}
	}

	static void follow(Store.User user, Store.User other) {
		synchronized (server.store) {
			server.store.follows.computeIfAbsent(user.ownerid, id -> new HashSet<Long>()).add(other.ownerid);
		}
	}

	static boolean follows(Store.User user, Store.User other) {
		synchronized (server.store) {
			Set<Long> followed = server.store.follows.get(user.ownerid);
			return followed != null && followed.contains(other.ownerid);
		}
	}

	/** The texts of the views with this id, as screen() gives them. */
	static String text(Activity activity, int id) {
		return texts(activity.getWindow().getDecorView(), id);
	}

	private static String texts(View view, int id) {
		if (view.getId() == id && view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder found = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.append(texts(((ViewGroup) view).getChildAt(i), id));
			}
		}
		return found.toString();
	}

	/** An activity created on the server by this user, as the app's create screen sends it. */
	static long act(Store.User user, String name) throws Exception {
		api(user, "activity", "createActivity", "{\"actname\":\"" + name + "\",\"acttype\":301,\"privatesettings\":0}");
		return last(server.store.acts);
	}

	/** Four activities by this user, created this year and in each of the three years before. */
	static void actsOfFourYears(Store.User user) throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 4; i++) {
			long id = ActivityJobsTest.createAct(user, "环保行动" + i);
			synchronized (server.store) {
				server.store.acts.get(id).put("createtime", (year - i) + "-01-01 08:00:00");
			}
		}
	}

	/** The groups of a home page's track list: the header, then one for each year. */
	static int yearGroups(ActTrackActivity page) {
		return ((PullToRefreshExpandableListView) page.findViewById(R.id.expandable_listview)).getRefreshableView().getExpandableListAdapter().getGroupCount();
	}

	/** The id of the newest record of this kind in the server's store. */
	static long last(Map<Long, ?> records) {
		synchronized (server.store) {
			long last = 0;
			for (long id : records.keySet()) {
				last = id;
			}
			return last;
		}
	}

	/** A backend call made as this user (another user's device), para = fields plus ownerid and session. */
	static JSONObject api(Store.User user, String route, String method, String fields) throws Exception {
		JSONObject para = JSON.parseObject(fields);
		para.put("ownerid", user.ownerid);
		para.put("session", user.session.isEmpty() ? server.store.login(user.account, user.password).session : user.session);
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + route + "?method=" + method).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(("para=" + URLEncoder.encode(para.toJSONString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		JSONObject reply = JSON.parseObject(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
		assertEquals(reply.toJSONString(), "1", reply.getString("status"));
		return reply;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Logs in as a user does, opens the main screen with the intent the login sends and taps the tab with this name. */
	VolunteerMainActivity main(Store.User user, String tab) throws Exception {
		VolunteerMainActivity main = home(user);
		for (View view = find(main.getWindow().getDecorView(), TextView.class, tab); !view.performClick();) {
			view = (View) view.getParent();
		}
		idle();
		return main;
	}

	/** The activity that the package manager resolves an implicit intent to. */
	static Intent implicit(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** A small picture in the app's files folder, as a gallery or camera would hand it over. */
	static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The first view of this type in the tree (with this text, when one is given). */
	static <T extends View> T find(View view, Class<T> type, String... text) {
		if (type.isInstance(view) && (text.length == 0 || ((TextView) view).getText().toString().equals(text[0]))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list on the screen that shows this text. */
	static View row(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), TextView.class, text);
		while (!(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Scrolls the list to its last row, as a user does, until the screen shows the text. */
	static Callable<Boolean> shownAtEnd(final Activity activity, final ListView list, final String text) {
		return () -> {
			list.setSelection(list.getCount() - 1);
			return screen(activity).contains(text);
		};
	}
}
