/*
 * Drives the activity screens end to end under Robolectric: other users and their activities are
 * set up through the same HTTP calls the app makes (call and createAct), then a user logs in and
 * the test taps, types and waits on the screens. Started screens are read from the Robolectric
 * shadows through started and forResult and then started by hand; results go back through
 * receiveResult, and screens that get a new intent through their controller's newIntent. The
 * checks read the server's records (server.store) and the app's local database, and list rows are
 * found by rebuilding each row view with row, rowView and count. Holding the store's lock keeps
 * the server from answering, so a test can see what a screen shows before the reply.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.joysim.kmsg.data.KID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.ActAddApplyConditionActivity;
import com.dorbelor.pm.activity.ActApplyReviewActivity;
import com.dorbelor.pm.activity.ActCostActivity;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.ActInfoActivity;
import com.dorbelor.pm.activity.ActManageActivity;
import com.dorbelor.pm.activity.ActMemberListActivity;
import com.dorbelor.pm.activity.ActPrivateActivity;
import com.dorbelor.pm.activity.CreateActivity;
import com.dorbelor.pm.activity.CreateActivityType;
import com.dorbelor.pm.activity.MyDeptActActivity;
import com.dorbelor.pm.activity.NewsActActivity;
import com.dorbelor.pm.activity.QRCodeActivity;
import com.dorbelor.pm.activity.ResultOfSelectActActivity;
import com.dorbelor.pm.activity.SearchDialogActivity;
import com.dorbelor.pm.activity.SelectActivityType;
import com.dorbelor.pm.activity.SelectActivityTypeOfUserDefiend;
import com.dorbelor.pm.activity.SignOutActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.ActMember;
import com.dorbelor.pm.views.CommentGetActivity;
import com.dorbelor.pm.views.CommentSendActivity;
import com.dorbelor.pm.views.DraftsListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.message.ui.Chat;
import com.message.ui.activity.PostActivity;
import com.message.ui.activity.ReportActivity;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.QRCodeUtil;
import com.pelnodor.BaseApplication;
import com.umeng.socialize.controller.UMSocialService;
import com.zxing.activity.CaptureActivity;

import standin.Store;

/**
 * The activity jobs run as a user runs them: the screens the app opens, with the
 * intents it sends, against the stand-in server. Other users' activities are set up through the
 * same server calls the app makes.
 */
public class ActivityJobsTest extends AppTest {

	/** Tab 0 recommends others' activities until I join one, then shows what I created and joined. */
	@Test
	public void homeTabShowsMyCreatedAndJoinedActivitiesOrRecommendations() throws Exception {
		// Only the other user's activity can be recommended, so the home tab starts on
		// recommendations for it.
		Store.User me = newUser("张三"), other = newUser("李四");
		createAct(me, "社区清扫");
		long joined = createAct(other, "敬老院探访");
		VolunteerMainActivity main = start(VolunteerMainActivity.class, login(me));
		waitForText(main, "活动推荐");
		assertTrue(screen(main).contains("敬老院探访"));
		// Joining goes through the server directly, and a pull-to-refresh on tab 0 makes the app
		// fetch the lists again.
		call(me, "activity", "enterAct", "actid", joined);
		((PullToRefreshBase<?>) main.fragmentList.get(0).getView().findViewById(R.id.pull_refresh_scrollview)).pull(true);
		waitForText(main, "我参与的");
		String shown = screen(main);
		// After the join the tab shows both my created and joined activities and no
		// recommendations.
		assertTrue(shown, shown.contains("社区清扫") && shown.contains("敬老院探访") && !shown.contains("活动推荐"));
	}

	/** The square's recommended tab shows the banner and the hot tiles; the banner opens the activity. */
	@Test
	public void recommendedTabShowsHotActivitiesAndTheBannerOpensOne() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		// The poster URL points at the upload server's files, so the banner has a picture to show.
		long id = createAct(other, "湿地观鸟", "actpic", ConfigUtils.getValue("Upload_Server") + "/files/poster.png");
		VolunteerMainActivity main = start(VolunteerMainActivity.class, login(me));
		tab(main, 2);
		waitForText(main, "湿地观鸟");
		final AdapterView<?> banner = (AdapterView<?>) main.findViewById(R.id.gallery);
		// The banner is tapped only once its adapter is set and a view is selected.
		waitUntil(() -> banner.getAdapter() != null && banner.getSelectedView() != null);
		banner.performItemClick(banner.getSelectedView(), banner.getSelectedItemPosition(), 0);
		Intent detail = started(main, ActDetailActivity.class);
		assertEquals(id, actid(detail));
	}

	/** The newest tab lists every type until a type is chosen. */
	@Test
	public void newestTabFiltersByType() throws Exception {
		Store.User me = newUser("张三");
		createAct(me, "周末聚餐");
		// The override gives this activity type 302 while the first keeps the default 301.
		createAct(me, "江边夜跑", "acttype", 302);
		VolunteerMainActivity main = start(VolunteerMainActivity.class, login(me));
		tab(main, 2);
		// Tab 2's right tab bar button switches the square to the newest list.
		press(main.fragmentList.get(2).getView().findViewById(R.id.tabbar_right));
		final ListView newest = ((PullToRefreshListView) main.findViewById(R.id.event_square_content).findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		waitUntil(() -> row(newest, "周末聚餐") >= 0 && row(newest, "江边夜跑") >= 0);
		click(main, R.id.any_type);
		GridView types = (GridView) shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.newest_any_gridview);
		// Picking "运动" in the type popup must keep only the 302 activity.
		pick(types, "运动");
		// The pick empties the list at once; the filtered page comes with the reply.
		settle();
		assertEquals(-1, row(newest, "周末聚餐"));
		assertTrue(row(newest, "江边夜跑") >= 0);
	}

	/** A search shows the matches and is kept in the history, which can be cleared. */
	@Test
	public void searchShowsMatchesAndKeepsTheHistoryUntilCleared() throws Exception {
		Store.User me = newUser("张三");
		createAct(me, "图书馆整理");
		createAct(me, "河道清淤");
		home(me);
		SearchDialogActivity search = start(SearchDialogActivity.class, new Intent(app, SearchDialogActivity.class));
		// The search field is given the focus, so the keyboard can be hidden through it.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_edittext));
		type(search, R.id.search_edittext, "图书");
		// The cancel button runs the search on what was typed.
		click(search, R.id.cancelButton);
		waitForText(search, "图书馆整理");
		assertFalse(screen(search).contains("河道清淤"));

		// Opening a new search screen must show the earlier keyword in its history.
		search = start(SearchDialogActivity.class, new Intent(app, SearchDialogActivity.class));
		assertTrue(screen(search).contains("图书"));
		click(search, R.id.clear_search_record);
		// Clearing the history asks first; the positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertFalse(screen(search).contains("图书"));
		assertEquals(null, BaseApplication.getInstance().getSearchRecord());
	}

	/** Hot, new (today's) and near lists, the near one with the distance from here. */
	@Test
	public void hotNewAndNearListsShowTheActivities() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		createAct(other, "公园护绿");
		NewsActActivity news = fromHub(home(me), R.id.news_activity, NewsActActivity.class);
		waitForText(news, "公园护绿");
		press(news.findViewById(R.id.tabbar_center));
		waitForText(news, "公园护绿");
		press(news.findViewById(R.id.tabbar_right));
		// "距离(" appears only on the near list, so the third tab is loaded once it shows.
		waitForText(news, "距离(");
		assertTrue(screen(news).contains("公园护绿"));
	}

	/** Filters by time, by type and by keyword (an empty keyword is refused); a result opens its information. */
	@Test
	public void filterByTimeTypeOrKeywordOpensTheActivityInformation() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		createAct(other, "义务植树");
		// These activities start far in the future, so the "今天" filter must leave them out.
		createAct(other, "下月义卖", "actstarttime", "2099-01-01 09:00:00", "actendtime", "2099-01-01 18:00:00");
		createAct(other, "江边夜跑", "acttype", 302, "actstarttime", "2099-01-02 09:00:00", "actendtime", "2099-01-02 18:00:00");
		createAct(other, "敬老助餐", "acttype", 306, "actstarttime", "2099-01-02 09:00:00", "actendtime", "2099-01-02 18:00:00");
		NewsActActivity news = fromHub(home(me), R.id.news_activity, NewsActActivity.class);
		click(news, R.id.tabbar_rightButton);
		SelectActivityType select = start(SelectActivityType.class, started(news, SelectActivityType.class));
		pick((GridView) select.findViewById(R.id.select_acttype_gridview), "今天");
		ResultOfSelectActActivity today = start(ResultOfSelectActActivity.class, started(select, ResultOfSelectActActivity.class));
		waitForText(today, "义务植树");
		// Only the activity running now is in today's results.
		assertFalse(screen(today).contains("下月义卖"));
		pick(((PullToRefreshListView) today.findViewById(R.id.result_select_act_pull_refresh_listview)).getRefreshableView(), "义务植树");
		ActInfoActivity info = start(ActInfoActivity.class, started(today, ActInfoActivity.class));
		assertTrue(screen(info).contains("人民公园"));

		pick((GridView) select.findViewById(R.id.select_acttype_gridview), "运动健身");
		ResultOfSelectActActivity sport = start(ResultOfSelectActActivity.class, started(select, ResultOfSelectActActivity.class));
		waitForText(sport, "江边夜跑");
		// Type 302 is what the "运动健身" filter returns; the type 306 activity stays out.
		assertFalse(screen(sport).contains("敬老助餐"));

		click(select, R.id.user_defined_layout);
		SelectActivityTypeOfUserDefiend keyword = start(SelectActivityTypeOfUserDefiend.class, started(select, SelectActivityTypeOfUserDefiend.class));
		click(keyword, R.id.rightButton);
		// An empty keyword shows a toast and starts no result screen.
		assertEquals("请输入关键字！", toast());
		type(keyword, R.id.activity_search_edittext, "义卖");
		click(keyword, R.id.rightButton);
		ResultOfSelectActActivity named = start(ResultOfSelectActActivity.class, started(keyword, ResultOfSelectActActivity.class));
		waitForText(named, "下月义卖");
		assertFalse(screen(named).contains("义务植树"));
	}

	/** Another's activity in detail, with its place, creator, members and topics. */
	@Test
	public void detailShowsTheActivityItsCreatorAndTopics() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long id = createAct(other, "社区义诊");
		// A circle notice on the activity is what the detail shows as its one topic; its explain
		// text is the topic shown.
		call(other, "circle", "createCircleNotice", "circleid", String.valueOf(id), "type", 1, "status", 1, "content", "", "explain", "请带上医保卡");
		home(me);
		ActDetailActivity detail = detail(id);
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		// The activity's row and one topic after the list's header rows.
		waitUntil(() -> list.getCount() == list.getHeaderViewsCount() + 2);
		// Only the creator has joined, so one member is counted.
		waitForText(detail, "活动成员:1人");
		String shown = screen(detail);
		assertTrue(shown, shown.contains("社区义诊") && shown.contains("人民公园") && shown.contains("李四"));
		// The topic's row is selected so that it is laid out before its text is waited for.
		list.setSelection(list.getHeaderViewsCount() + 1);
		waitForText(detail, "请带上医保卡");
	}

	/** Praising and following an activity and following its creator are stored and counted. */
	@Test
	public void praiseAndFollowTheActivityAndItsCreator() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long id = createAct(other, "社区义诊");
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "社区义诊");
		View panel = detail.findViewById(R.id.actDetailFirstView_NormalMember);
		click(detail, R.id.parseLinearLayout);
		// The server records a praise as a mark "actPraise:<actid>:<ownerid>".
		waitUntil(() -> server.store.marks.contains("actPraise:" + id + ":" + me.ownerid));
		// The app's own count, so that the praise is taken back from the state the reply left.
		waitUntil(() -> "1".equals(((TextView) panel.findViewById(R.id.praise_num)).getText().toString()));
		click(detail, R.id.focusLinearLayout);
		waitUntil(() -> server.store.marks.contains("actAtten:" + id + ":" + me.ownerid));
		TextView count = (TextView) panel.findViewById(R.id.attentionNum);
		// Following the activity leaves this count at "0)"; it goes to "1)" only once the creator
		// is followed.
		assertEquals("0)", count.getText().toString());
		underCreator(detail, R.id.attentionLinearLayout);
		waitForText(detail, "已关注(");
		waitUntil(() -> "1)".equals(count.getText().toString()));
		assertTrue(server.store.follows.get(me.ownerid).contains(other.ownerid));
		// A second tap on the praise row takes the praise back, which removes the mark.
		click(detail, R.id.parseLinearLayout);
		waitUntil(() -> !server.store.marks.contains("actPraise:" + id + ":" + me.ownerid));
	}

	/** The sign-up form checks its fields, signs me up with them, and the sign-up can be cancelled. */
	@Test
	public void signUpWithTheFormAndCancelIt() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		// The sign-up form asks for exactly these two fields.
		long id = createAct(other, "社区义诊", "fillcontent", "姓名,手机");
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "我要报名");
		click(detail, R.id.applyButton);
		Dialog form = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.confirm).performClick();
		// An empty form is refused with a toast naming the 手机 field, and nothing is sent.
		assertEquals("请填写手机", toast());
		// Row 0 of the form is 姓名 and row 1 is 手机, in the order of fillcontent.
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.itemLinearLayout);
		((TextView) rows.getChildAt(1).findViewById(R.id.nameEditText)).setText("13812345678");
		// A quote typed in a field stays inside its value.
		((TextView) rows.getChildAt(0).findViewById(R.id.nameEditText)).setText("张\"三");
		form.findViewById(R.id.confirm).performClick();
		waitForText(detail, "取消报名");
		JSONObject mine = server.store.actMembers.get(id).get(me.ownerid);
		assertEquals(1, mine.getIntValue("status"));
		assertTrue(mine.getString("answers"), mine.getString("answers").contains("13812345678"));
		// The answers are stored as a JSON array; the quote in the name must come back unchanged
		// as the first item's isvalue.
		assertEquals("张\"三", JSON.parseArray(mine.getString("answers")).getJSONObject(0).getString("isvalue"));
		click(detail, R.id.applyButton);
		waitForText(detail, "我要报名");
		// Cancelling removes the member entry from the server altogether.
		assertFalse(server.store.actMembers.get(id).containsKey(me.ownerid));
	}

	/** The captain scans the code a member's screen shows to sign the member in and out. */
	@Test
	public void captainSignsAMemberInAndOutByScanningTheirCode() throws Exception {
		Store.User captain = newUser("张三"), member = newUser("李四");
		long id = createAct(captain, "社区义诊");
		call(member, "activity", "enterAct", "actid", id);
		call(captain, "activity", "startAct", "actid", id);
		home(captain);
		QRCodeActivity code = start(QRCodeActivity.class, new Intent(app, QRCodeActivity.class)
				.putExtra("qrcode", QRCodeUtil.CreateVolunteerQRCode(member.nhvaid)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// The bitmap's pixels are copied into an RGB image and written to scan.png in the files
		// dir, where the scanner reads it.
		BufferedImage picture = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				picture.setRGB(x, y, shown.getPixel(x, y));
			}
		}
		ImageIO.write(picture, "png", new File(app.getFilesDir(), "scan.png"));

		ActDetailActivity detail = detail(id);
		waitForText(detail, "签到扫码");
		scan(detail, "签到扫码");
		// The toast names the member that the scanned code belongs to.
		waitForToast("李四签到成功");
		scan(detail, "签退扫码");
		waitForToast("李四签退成功");
		JSONObject signed = server.store.actMembers.get(id).get(member.ownerid);
		assertTrue(signed.toJSONString(), signed.containsKey("signin") && signed.containsKey("signout"));
	}

	/** Where the captain turned location sign-out on, a member at the place signs out by location. */
	@Test
	public void memberAtThePlaceSignsOutByLocation() throws Exception {
		Store.User captain = newUser("张三"), me = newUser("李四");
		long id = createAct(captain, "社区义诊");
		call(me, "activity", "enterAct", "actid", id);
		call(captain, "activity", "startAct", "actid", id);
		// check 1 turns location sign-out on for the activity.
		call(captain, "activity", "localSetupAct", "actid", id, "check", 1);
		home(me);
		ActDetailActivity detail = detail(id);
		// The detail first shows the copy that the home list stored; the fresh one has the switch.
		final long act = id;
		// Waits until the copy in the local database carries localclose 1, so the detail's
		// sign-out button reflects the switch.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ActDetailInfo stored = BaseApplication.getDataBaseUtils().findFirst(Selector.from(ActDetailInfo.class).where("id", "=", act));
				return stored != null && stored.getLocalclose() == 1;
			}
		});
		waitForText(detail, "签退");
		// The sign-out button opens the location sign-out screen, which signs out and then offers
		// the rating.
		button(detail, "签退").performClick();
		SignOutActivity signOut = start(SignOutActivity.class, started(detail, SignOutActivity.class));
		waitForToast("位置签退成功!");
		assertTrue(server.store.actMembers.get(id).get(me.ownerid).containsKey("signout"));
		assertTrue(screen(signOut).contains("评价"));
	}

	/** A member rates an ended activity and then sees the average of the ratings. */
	@Test
	public void memberRatesAnEndedActivityAndSeesTheAverageRating() throws Exception {
		Store.User captain = newUser("张三"), me = newUser("李四"), other = newUser("王五");
		long id = createAct(captain, "社区义诊");
		call(me, "activity", "enterAct", "actid", id);
		call(other, "activity", "enterAct", "actid", id);
		call(captain, "activity", "startAct", "actid", id);
		call(captain, "activity", "endAct", "actid", id);
		call(other, "activity", "createActScore", "actid", id, "score", 2);
		home(me);
		// The controller is kept so that the intent the rating screen sends back can be delivered
		// with newIntent.
		ActivityController<ActDetailActivity> controller = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent(app, ActDetailActivity.class).putExtra("actid", id)).setup();
		ActDetailActivity detail = controller.get();
		waitForText(detail, "已结束");
		more(detail, R.id.grade);
		CommentSendActivity send = start(CommentSendActivity.class, started(detail, CommentSendActivity.class));
		((ViewGroup) send.findViewById(R.id.score_layout)).getChildAt(3).performClick();
		click(send, R.id.rightButton);
		waitForToast("评分成功");
		assertEquals(4, server.store.actMembers.get(id).get(me.ownerid).getIntValue("score"));
		click(send, R.id.leftButton);
		// The detail is shown again with the intent the rating screen started.
		controller.newIntent(started(send, ActDetailActivity.class));
		// Meanwhile the other member praises it; the detail pulled down shows the server's figures.
		call(other, "activity", "actPraise", "actid", id, "flag", 1);
		((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).pull(true);
		waitUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.praise_num)).getText().toString()));
		more(detail, R.id.check_score);
		CommentGetActivity get = start(CommentGetActivity.class, started(detail, CommentGetActivity.class));
		ViewGroup stars = (ViewGroup) get.findViewById(R.id.score_layout);
		// The average of 2 and 4 is 3, so the first three stars are checked and the last two are
		// not.
		for (int i = 0; i < 5; i++) {
			assertEquals(i < 3 ? R.drawable.star_check : R.drawable.star_uncheck,
					shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	/** A new activity checks its name, uploads its poster and keeps its fee. */
	@Test
	public void createAnActivityWithAPosterAndAFee() throws Exception {
		Store.User me = newUser("张三");
		VolunteerMainActivity main = home(me);
		click(main, R.id.createActivitie);
		CreateActivityType types = start(CreateActivityType.class, started(main, CreateActivityType.class));
		// The "运动" tile creates type 302, as the stored activity later shows.
		pick((GridView) types.findViewById(R.id.gridView), "运动");
		// A controller is used so that the cost screen's return can be delivered with newIntent.
		ActivityController<CreateActivity> form = Robolectric.buildActivity(CreateActivity.class, started(types, CreateActivity.class)).setup();
		CreateActivity create = form.get();
		focus(create);
		click(create, R.id.rightButton);
		// Saving with no name shows this toast and creates nothing.
		assertEquals("活动名称不能忘记写上哦！", toast());
		fill(create, "环湖骑行");
		File poster = new File(app.getFilesDir(), "poster.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", poster);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(poster.getPath());
		// The image picker's broadcast is sent with the poster's path, as the picker itself would
		// send it.
		app.sendBroadcast(new Intent("kmsg_imageSelectedAction").putStringArrayListExtra("list", picked));
		idle();

		click(create, R.id.actCostLinearLayout);
		ActCostActivity cost = start(ActCostActivity.class, started(create, ActCostActivity.class));
		focus(cost);
		click(cost, R.id.need_fee);
		type(cost, R.id.fee, "20");
		click(cost, R.id.rightButton);
		// The cost screen's return intent goes to the same form, which then shows the fee per
		// person.
		form.newIntent(started(cost, CreateActivity.class));
		assertTrue(screen(create).contains("20元/人"));

		click(create, R.id.rightButton);
		waitForToast("活动创建成功");
		JSONObject act = stored(me, "环湖骑行");
		assertEquals(302, act.getIntValue("acttype"));
		assertEquals(20, act.getIntValue("cost"));
		String url = act.getString("actpic");
		// The poster must be on the server under the file name at the end of the stored URL.
		assertTrue(url, server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
	}

	/** The sign-up review, an added sign-up field and openness (a new activity starts private) go with it. */
	@Test
	public void createAPublicActivityWhoseSignUpIsReviewedWithAnAddedField() throws Exception {
		Store.User me = newUser("张三");
		home(me);
		ActivityController<CreateActivity> form = Robolectric.buildActivity(CreateActivity.class,
				new Intent(app, CreateActivity.class).putExtra("typeId", 306)).setup();
		CreateActivity create = form.get();
		focus(create);
		fill(create, "河道清洁");

		click(create, R.id.signUpReviewLinearLayout);
		ActivityController<ActApplyReviewActivity> reviewing = Robolectric.buildActivity(ActApplyReviewActivity.class,
				started(create, ActApplyReviewActivity.class)).setup();
		ActApplyReviewActivity review = reviewing.get();
		focus(review);
		click(review, R.id.apply_review);
		ViewGroup chips = (ViewGroup) review.findViewById(R.id.view_wordwrap);
		// The last chip's button opens the screen that adds a sign-up field.
		chips.getChildAt(chips.getChildCount() - 1).findViewById(R.id.button1).performClick();
		ActAddApplyConditionActivity add = start(ActAddApplyConditionActivity.class, started(review, ActAddApplyConditionActivity.class));
		focus(add);
		type(add, R.id.conditionEditText, "手机");
		click(add, R.id.rightButton);
		// 手机 is already one of the fields, so it is refused with a toast.
		assertEquals("该项已经存在", toast());
		type(add, R.id.conditionEditText, "身高");
		click(add, R.id.rightButton);
		reviewing.newIntent(started(add, ActApplyReviewActivity.class));
		click(review, R.id.rightButton);
		// Each screen's result comes back through newIntent: the field to the review screen, then
		// the review to the form.
		form.newIntent(started(review, CreateActivity.class));

		click(create, R.id.isPrivateLinearLayout);
		ActPrivateActivity privacy = start(ActPrivateActivity.class, started(create, ActPrivateActivity.class));
		focus(privacy);
		// A new activity starts private; this toggle makes it public.
		click(privacy, R.id.apply_review);
		click(privacy, R.id.rightButton);
		form.newIntent(started(privacy, CreateActivity.class));
		assertTrue(screen(create).contains("需要") && screen(create).contains("公开"));

		click(create, R.id.rightButton);
		waitForToast("活动创建成功");
		JSONObject act = stored(me, "河道清洁");
		assertEquals(1, act.getIntValue("regcheckstatus"));
		assertEquals(0, act.getIntValue("privatesettings"));
		// The added field is appended after the default 姓名 and 手机.
		assertEquals("姓名,手机,身高", act.getString("fillcontent"));
	}

	/** The creator edits an activity from its detail's menu. */
	@Test
	public void editAnActivityFromItsDetail() throws Exception {
		Store.User me = newUser("张三");
		// The sign-up end is set 5400000 ms (90 minutes) before now.
		String past = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 5400000));
		long id = createAct(me, "社区义诊", "regetime", past);
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "社区义诊");
		more(detail, R.id.edit_act);
		CreateActivity edit = start(CreateActivity.class, started(detail, CreateActivity.class));
		focus(edit);
		// The form opened for editing does not let the name be changed.
		assertFalse(edit.findViewById(R.id.act_name).isEnabled());
		type(edit, R.id.act_place, "社区卫生站");
		click(edit, R.id.rightButton);
		waitForToast("活动修改成功");
		assertEquals("社区卫生站", server.store.acts.get(id).getString("actplace"));
		// After saving, the detail is started with the edited activity, whose id must match.
		assertEquals(id, ((ActDetailInfo) started(edit, ActDetailActivity.class).getSerializableExtra("actinfo")).getId());
	}

	/** A draft kept on leaving the form is listed, reopened in the form and deleted. */
	@Test
	public void draftIsSavedReopenedAndDeleted() throws Exception {
		Store.User me = newUser("张三");
		home(me);
		CreateActivity create = start(CreateActivity.class, new Intent(app, CreateActivity.class).putExtra("typeId", 301));
		type(create, R.id.act_name, "读书分享会");
		type(create, R.id.act_place, "市图书馆");
		click(create, R.id.leftButton);
		// Leaving the form asks whether to keep the draft; the positive button keeps it and closes
		// the form.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(create.isFinishing());

		ActManageActivity manage = start(ActManageActivity.class, new Intent(app, ActManageActivity.class));
		click(manage, R.id.tabbar_rightButton);
		DraftsListActivity drafts = start(DraftsListActivity.class, started(manage, DraftsListActivity.class));
		ListView list = ((PullToRefreshListView) drafts.findViewById(R.id.my_activity_list)).getRefreshableView();
		pick(list, "读书分享会");
		CreateActivity reopened = start(CreateActivity.class, started(drafts, CreateActivity.class));
		assertEquals("市图书馆", ((TextView) reopened.findViewById(R.id.act_place)).getText().toString());

		// The right button is tapped twice before the delete button is pressed.
		click(drafts, R.id.rightButton);
		click(drafts, R.id.rightButton);
		click(drafts, R.id.delete_button);
		assertEquals(-1, row(list, "读书分享会"));
		// After deletion no ActDetailInfo with id 0 remains in the local database.
		assertEquals(0, BaseApplication.getDataBaseUtils().findAll(Selector.from(ActDetailInfo.class).where("id", "=", 0)).size());
	}

	/** The captain starts an activity, switches location sign-out on and ends it; another is cancelled. */
	@Test
	public void captainStartsAndEndsOneActivityAndCancelsAnother() throws Exception {
		Store.User me = newUser("张三");
		long id = createAct(me, "社区义诊");
		long other = createAct(me, "周末义卖");
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "启动活动");
		button(detail, "启动活动").performClick();
		waitForText(detail, "签到扫码");
		// actstatus is 1 after starting, 2 after ending.
		assertEquals(1, server.store.acts.get(id).getIntValue("actstatus"));
		click(detail, R.id.act_checkoutLinearLayout);
		// The checkout toggle sets localclose on the server.
		waitUntil(() -> server.store.acts.get(id).getIntValue("localclose") == 1);
		button(detail, "结束活动").performClick();
		waitForText(detail, "查看评分");
		assertEquals(2, server.store.acts.get(id).getIntValue("actstatus"));

		ActDetailActivity second = detail(other);
		waitForText(second, "周末义卖");
		more(second, R.id.cancel_act);
		waitUntil(() -> second.isFinishing());
		assertFalse(server.store.acts.containsKey(other));
		// Cancelling finishes the detail with a result whose Del_Type is "Del_Act".
		assertEquals("Del_Act", shadowOf(second).getResultIntent().getStringExtra("Del_Type"));
	}

	/** The captain passes an applicant and makes the member a vice-captain. */
	@Test
	public void captainPassesAnApplicantAndMakesThemViceCaptain() throws Exception {
		Store.User me = newUser("张三"), first = newUser("李四"), second = newUser("王五");
		// regcheckstatus 1 makes sign-ups wait for review, so both applicants start on the waiting
		// list.
		long id = createAct(me, "社区义诊", "regcheckstatus", 1, "fillcontent", "姓名,手机");
		apply(first, id, "13800000001");
		apply(second, id, "13800000002");
		ActMemberListActivity members = members(me, id);
		ListView waiting = ((PullToRefreshListView) members.findViewById(R.id.notAuditListView)).getRefreshableView();
		waitUntil(() -> row(waiting, "李四") >= 0 && row(waiting, "王五") >= 0);
		// Each row is built again from the adapter; its audit button is tapped first, then the
		// row, to select it.
		rowView(waiting, "李四").findViewById(R.id.audit_button).performClick();
		rowView(waiting, "李四").findViewById(R.id.auditLinearLayout).performClick();
		click(members, R.id.passButton);
		waitUntil(() -> server.store.actMembers.get(id).get(first.ownerid).getIntValue("status") == 1);
		// Passing one applicant leaves the other still waiting with status 0.
		assertEquals(0, server.store.actMembers.get(id).get(second.ownerid).getIntValue("status"));

		press(members.findViewById(R.id.tabbar_right));
		ListView passed = ((PullToRefreshListView) members.findViewById(R.id.passListView)).getRefreshableView();
		waitUntil(() -> row(passed, "李四") >= 0);
		rowView(passed, "李四").findViewById(R.id.audit_button).performClick();
		rowView(passed, "李四").findViewById(R.id.auditLinearLayout).performClick();
		click(members, R.id.setlVicecaptainButton);
		// role 1 marks the member as vice-captain.
		waitUntil(() -> server.store.actMembers.get(id).get(first.ownerid).getIntValue("role") == 1);
	}

	/** Each activity's waiting list shows and replaces only its own cached applicants. */
	@Test
	public void waitingListsOfTwoActivitiesKeepTheirOwnCache() throws Exception {
		Store.User me = newUser("张三"), first = newUser("李四"), second = newUser("王五");
		// Both activities need review, so each applicant waits on one activity only.
		long one = createAct(me, "社区义诊", "regcheckstatus", 1);
		long two = createAct(me, "社区义诊二", "regcheckstatus", 1);
		apply(first, one, "13800000001");
		apply(second, two, "13800000002");
		ListView firstWaiting = ((PullToRefreshListView) members(me, one).findViewById(R.id.notAuditListView)).getRefreshableView();
		waitUntil(() -> row(firstWaiting, "李四") >= 0);
		ActDetailActivity detail = detail(two);
		waitForText(detail, "社区义诊二");
		click(detail, R.id.show_more);
		Intent open = started(detail, ActMemberListActivity.class);
		final ListView waiting;
		// Before the server answers, the list shows what the cache holds for this activity.
		synchronized (server.store) {
			waiting = ((PullToRefreshListView) start(ActMemberListActivity.class, open).findViewById(R.id.notAuditListView)).getRefreshableView();
			assertEquals(-1, row(waiting, "李四"));
		}
		waitUntil(() -> row(waiting, "王五") >= 0);
		settle();
		// Loading the second list must not replace the first activity's cached applicant; exactly
		// one row remains for it.
		assertEquals(1, BaseApplication.getDataBaseUtils().findAll(Selector.from(ActMember.class).where("actId", "=", one)).size());
	}

	/** Vice-captains are counted over the loaded pages; a member of page two, never cached, is blacklisted. */
	@Test
	public void viceCaptainLimitAndBlacklistReachPageTwo() throws Exception {
		Store.User me = newUser("张三"), last = newUser("王五");
		long id = createAct(me, "社区义诊");
		StringBuilder vices = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			Store.User vice = newUser("队员" + i);
			// The mobiles run from 13800000110 to 13800000124, one per vice-captain.
			apply(vice, id, "138000001" + (10 + i));
			vices.append(i == 0 ? "" : ",").append(vice.ownerid);
		}
		apply(last, id, "13800000099");
		// All 15 ids are sent in one call, comma-separated, so the limit is already reached.
		call(me, "activity", "setCaptain", "actid", id, "userid", vices.toString(), "setup", 1);
		ActMemberListActivity members = members(me, id);
		PullToRefreshListView pull = (PullToRefreshListView) members.findViewById(R.id.passListView);
		ListView passed = pull.getRefreshableView();
		waitUntil(() -> row(passed, "张三") >= 0);
		// The pull loads the next page, where the last applicant is.
		pull.pull(true);
		waitUntil(() -> row(passed, "王五") >= 0);
		rowView(passed, "王五").findViewById(R.id.audit_button).performClick();
		rowView(passed, "王五").findViewById(R.id.auditLinearLayout).performClick();
		click(members, R.id.setlVicecaptainButton);
		// A sixteenth vice-captain is refused with a toast, counted over every loaded page.
		assertEquals("副队长不能超过15个哦！", toast());

		click(members, R.id.blacklistButton);
		waitUntil(() -> row(passed, "王五") < 0);
		// Blacklisting removes the row and sets the member's status to 2.
		assertEquals(2, server.store.actMembers.get(id).get(last.ownerid).getIntValue("status"));
	}

	/** The captain calls a member from the sign-up form and exports the members by mail. */
	@Test
	public void captainCallsAMemberAndExportsTheMembers() throws Exception {
		Store.User me = newUser("张三"), member = newUser("李四"), bare = newUser("王五");
		long id = createAct(me, "社区义诊", "fillcontent", "姓名,手机");
		apply(member, id, "13800000001");
		apply(bare, id, "13800000002");
		synchronized (server.store) {
			// A member the server keeps without sign-up form data.
			server.store.actMembers.get(id).get(bare.ownerid).remove("answers");
		}
		ActMemberListActivity members = members(me, id);
		ListView passed = ((PullToRefreshListView) members.findViewById(R.id.passListView)).getRefreshableView();
		waitUntil(() -> row(passed, "李四") >= 0);
		View row = rowView(passed, "李四");
		row.findViewById(R.id.itemLinearLayout).performClick();
		ViewGroup form = (ViewGroup) row.findViewById(R.id.detailLinearLayout);
		for (int i = 0; i < form.getChildCount(); i++) {
			if ("手机".equals(((TextView) form.getChildAt(i).findViewById(R.id.conditionKey)).getText().toString())) {
				form.getChildAt(i).findViewById(R.id.call_phone).performClick();
			}
		}
		// The call asks for confirmation; the intent it then starts must dial the member's mobile.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("tel:13800000001", started(members, null).getDataString());
		// A member with no answers shows an empty form.
		assertEquals(0, ((ViewGroup) rowView(passed, "王五").findViewById(R.id.detailLinearLayout)).getChildCount());

		click(members, R.id.rightButton);
		Dialog export = ShadowDialog.getLatestDialog();
		((TextView) export.findViewById(R.id.emailEditText)).setText("zhangsan@example.com");
		export.findViewById(R.id.confirm).performClick();
		waitUntil(() -> report("export", id) != null);
		String mail = report("export", id).getString("content");
		// The export is recorded as a report whose content starts with the address and lists the
		// member.
		assertTrue(mail, mail.startsWith("zhangsan@example.com") && mail.contains("李四"));
	}

	/** My joined and created lists; an activity cancelled from its detail leaves the list. */
	@Test
	public void manageListsMyActivitiesAndDropsACancelledOne() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long mine = createAct(me, "社区义诊");
		long joined = createAct(other, "敬老院探访");
		call(me, "activity", "enterAct", "actid", joined);
		VolunteerMainActivity main = home(me);
		press(main.fragmentList.get(0).getView().findViewById(R.id.rightButton));
		Intent opened = started(main, ActManageActivity.class);
		// The tab's right button opens the manage screen with type 1, which lists the created
		// activities.
		assertEquals(1, opened.getIntExtra("type", 0));
		ActManageActivity manage = start(ActManageActivity.class, new Intent(app, ActManageActivity.class));
		ListView list = ((PullToRefreshExpandableListView) manage.findViewById(R.id.expandable_listview)).getRefreshableView();
		waitUntil(() -> row(list, "敬老院探访") >= 0);
		assertEquals(-1, row(list, "社区义诊"));

		manage = start(ActManageActivity.class, opened);
		final ListView created = ((PullToRefreshExpandableListView) manage.findViewById(R.id.expandable_listview)).getRefreshableView();
		waitUntil(() -> row(created, "社区义诊") >= 0);
		rowView(created, "社区义诊").findViewById(R.id.ll_brief_act_detail).performClick();
		ShadowActivity.IntentForResult request = forResult(manage, ActDetailActivity.class);
		assertEquals(mine, actid(request.intent));
		ActDetailActivity detail = start(ActDetailActivity.class, request.intent);
		waitForText(detail, "社区义诊");
		more(detail, R.id.cancel_act);
		waitUntil(() -> detail.isFinishing());
		// The detail's result is handed back to the manage screen, which drops the cancelled
		// activity from its list.
		shadowOf(manage).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		idle();
		assertEquals(-1, row(created, "社区义诊"));
	}

	/** A unit's page lists the activities of the unit and its branches. */
	@Test
	public void unitPageListsItsActivities() throws Exception {
		Store.User me = newUser("张三");
		long id = createAct(me, "红星义诊", "dcode", "D01002");
		// Only a dcode under D01 belongs to the unit; D02001 is in another branch.
		createAct(me, "外区活动", "dcode", "D02001");
		home(me);
		Intent intent = new Intent("android.intent.action.DeptAct").putExtra("dcode", "D01").putExtra("title", "红星志愿队");
		// The activity is found by resolving the intent's action through the package manager, not
		// named directly.
		String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		MyDeptActActivity unit = start(MyDeptActActivity.class, intent.setClassName(app, target));
		ListView list = ((PullToRefreshExpandableListView) unit.findViewById(R.id.expandable_listview)).getRefreshableView();
		waitUntil(() -> row(list, "红星义诊") >= 0);
		assertEquals(-1, row(list, "外区活动"));
		assertTrue(screen(unit).contains("红星志愿队"));
		pick(list, "红星义诊");
		assertEquals(id, actid(started(unit, ActDetailActivity.class)));
	}

	/** A member posts a topic on an activity from its detail, and it shows there. */
	@Test
	public void memberPostsATopicThatShowsOnTheActivity() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long id = createAct(other, "社区义诊");
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "社区义诊");
		click(detail, R.id.addTopicLinearLayout_NormalMember);
		// The topic dialog's text button starts the post screen for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_post_text).performClick();
		ShadowActivity.IntentForResult request = forResult(detail, PostActivity.class);
		PostActivity post = start(PostActivity.class, request.intent);
		focus(post);
		type(post, R.id.post_message, "大家记得带水");
		click(post, R.id.rightButton);
		waitUntil(() -> post.isFinishing());
		// The post screen's result goes back to the detail, which then lists the new topic.
		shadowOf(detail).receiveResult(request.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
		// The activity's row and one topic after the list's header rows.
		waitUntil(() -> list.getCount() == list.getHeaderViewsCount() + 2);
		list.setSelection(list.getHeaderViewsCount() + 1);
		waitForText(detail, "大家记得带水");
	}

	/** From the detail a member invites by SMS, shares, reports the activity and opens a chat with its creator. */
	@Test
	public void memberInvitesSharesReportsAndChatsWithTheCreator() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long id = createAct(other, "社区义诊");
		home(me);
		ActDetailActivity detail = detail(id);
		waitForText(detail, "社区义诊");
		click(detail, R.id.inviteFriendsLinearLayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_msg).performClick();
		Intent sms = started(detail, null);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS text must contain the configured share host.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(ConfigUtils.getValue("ShareIP")));

		// The share result is set to 200 for this tap and reset in finally, so that later tests do
		// not share.
		UMSocialService.setShareResult(200);
		try {
			click(detail, R.id.shareLinearLayout);
			ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
			assertEquals("分享成功", toast());
		} finally {
			UMSocialService.setShareResult(-1);
		}

		more(detail, R.id.report);
		ReportActivity report = start(ReportActivity.class, started(detail, ReportActivity.class));
		// The second reason in the list is picked by its shown text.
		pick((ListView) report.findViewById(R.id.mReportListView), reasonOf(report, 1));
		type(report, R.id.report_instruction_edit_message, "虚假活动");
		click(report, R.id.rightButton);
		waitUntil(() -> report("activity", id) != null);
		assertEquals("虚假活动", report("activity", id).getString("content"));

		underCreator(detail, R.id.sendMsgLinearLayout);
		Intent chat = started(detail, Chat.class);
		// The chat opens with the creator's KID, built from the app id, the creator's ownerid and
		// 0.
		assertEquals(new KID(BaseApplication.getInstance().getAppId(), other.ownerid, (short) 0).toString(), chat.getStringExtra("kid"));
	}

	// ---- driving the screens ----

	/** The next screen this one started for a result of this class. */
	static ShadowActivity.IntentForResult forResult(Activity activity, Class<?> type) {
		// Takes starts off the for-result queue until one is for this class; earlier starts of
		// other classes are dropped.
		while (true) {
			ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			if (request == null) {
				throw new AssertionError(type.getSimpleName() + " not started for a result");
			}
			if (request.intent.getComponent().getClassName().equals(type.getName())) {
				return request;
			}
		}
	}

	/** The activity an intent opens, read as ActDetailActivity reads it. */
	static long actid(Intent intent) {
		// The extra may be a number or a text, so its string form is parsed either way.
		return Long.parseLong(String.valueOf(intent.getExtras().get("actid")));
	}

	/** The stored report of this kind about this thing, or null. */
	static JSONObject report(String kind, long target) {
		// The first report matching both kind and target is returned.
		for (JSONObject report : server.store.reports) {
			if (kind.equals(report.getString("kind")) && report.getLongValue("target") == target) {
				return report;
			}
		}
		return null;
	}

	/** Waits until the last toast reads this. */
	static void waitForToast(String text) throws Exception {
		try {
			waitUntil(() -> text.equals(toast()));
		} catch (AssertionError e) {
			// On timeout the error names the expected toast and the last one shown.
			throw new AssertionError("toast \"" + text + "\" not shown; the last one: " + toast());
		}
	}

	/** Gives the screen the input focus the device gives it (the keyboard is hidden through it). */
	static void focus(Activity activity) {
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView());
	}

	/** Fills the new activity's form: the name, tomorrow from 9 to 17, the place. */
	static void fill(CreateActivity create, String name) {
		// Tomorrow is now plus 86400000 ms, formatted as a date, with the times added after it.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000));
		type(create, R.id.act_name, name);
		type(create, R.id.act_begin_time, tomorrow + " 09:00");
		type(create, R.id.act_end_time, tomorrow + " 17:00");
		type(create, R.id.act_place, "东湖");
	}

	/** The stored activity of this user with this name. */
	static JSONObject stored(Store.User owner, String name) {
		for (JSONObject act : server.store.acts.values()) {
			// Matches both the name and the owner; fails if neither matches.
			if (act.getString("actname").equals(name) && act.getLongValue("ownerid") == owner.ownerid) {
				return act;
			}
		}
		throw new AssertionError(name + " not stored");
	}

	/** Signs the user up as the app does, with a name and a mobile. */
	static void apply(Store.User user, long id, String mobile) throws Exception {
		// The form answers are sent as a JSON object text with the keys 姓名 and 手机.
		call(user, "activity", "enterAct", "actid", id, "fillcontent", "{\"姓名\":\"" + user.name + "\",\"手机\":\"" + mobile + "\"}");
	}

	/** The member list of an activity, opened from its detail by its creator. */
	ActMemberListActivity members(Store.User creator, long id) throws Exception {
		home(creator);
		ActDetailActivity detail = detail(id);
		// The wait text is fixed, so the activity's name must contain "社区义诊".
		waitForText(detail, "社区义诊");
		click(detail, R.id.show_more);
		return start(ActMemberListActivity.class, started(detail, ActMemberListActivity.class));
	}

	/** A fresh row of a list for the row that shows this text (its listeners are the row's). */
	static View rowView(AdapterView<?> list, String text) {
		// The row must already show the text; its view is built afresh with no view to reuse.
		int position = row(list, text);
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of a report reason row. */
	static String reasonOf(ReportActivity report, int position) {
		ListView reasons = (ListView) report.findViewById(R.id.mReportListView);
		View view = reasons.getAdapter().getView(position, null, reasons);
		// A row is either itself a TextView or a group whose first child holds the text.
		return view instanceof TextView ? ((TextView) view).getText().toString() : ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
	}

	/** The visible button that shows this text. */
	static View button(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("no button " + text + " on " + screen(activity));
		}
		return found;
	}

	/**
	 * Depth-first; an invisible view hides its whole subtree, and only a Button whose text is
	 * exactly this matches.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof Button && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the detail's scan button; the scanner reads scan.png and the detail gets what it read. */
	static void scan(ActDetailActivity detail, String text) throws Exception {
		button(detail, text).performClick();
		ShadowActivity.IntentForResult request = forResult(detail, CaptureActivity.class);
		// The scanner is only created, and its result is read and passed straight back to the
		// detail.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get();
		shadowOf(detail).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle();
	}

	/** Taps a row of the panel under the creator's name (关注TA, 发送消息). */
	static void underCreator(ActDetailActivity detail, int row) {
		detail.findViewById(R.id.actDetailFirstView_NormalMember).findViewById(row).performClick();
		idle();
	}

	/** Taps an item of the detail's more menu. */
	static void more(ActDetailActivity detail, int item) {
		click(detail, R.id.rightButton);
		// The right button opens the more menu as a popup; the item is taken from the latest popup
		// window.
		shadowOf((Application) detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		idle();
	}

	/** Opens the detail of an activity as the lists do. */
	/** The activity's detail, once the fresh copy replaced the one the lists stored. */
	ActDetailActivity detail(long id) throws Exception {
		ActDetailActivity detail = start(ActDetailActivity.class, new Intent(app, ActDetailActivity.class).putExtra("actid", id));
		// settle waits for the detail's request to finish before it is returned.
		settle();
		return detail;
	}

	/** Taps a view that needs no click listener of its own (a radio button, a list row). */
	static void press(View view) {
		view.performClick();
		idle();
	}

	/** Taps the row of a list or grid that shows this text. */
	static void pick(final AdapterView<?> list, final String text) throws Exception {
		// Waits until the adapter is set and the text is shown, since lists fill in after their
		// reply.
		waitUntil(() -> list.getAdapter() != null && row(list, text) >= 0);
		int position = row(list, text);
		// The click is given a fresh row view, the position and the adapter's id for that
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	static int row(AdapterView<?> list, String text) {
		// Each row is built fresh and searched; the first index showing the text is returned, -1
		// when none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (count(list.getAdapter().getView(i, null, list), text) > 0) {
				return i;
			}
		}
		return -1;
	}

	/** How many visible texts under the view hold this text. */
	static int count(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return 0;
		}
		// A view counts when its text contains the text; an invisible view adds nothing, its
		// children included.
		int found = view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found += count(((ViewGroup) view).getChildAt(i), text);
		}
		return found;
	}

	/** The next screen this one started of this class, or any when null (waiting for the network). */
	static Intent started(Activity activity, Class<?> type) throws Exception {
		while (true) {
			Intent intent = waitForStart(activity);
			// An intent with no component, such as one for dialing or SMS, matches only when type
			// is null.
			if (type == null || intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
	}

	// ---- setup through the server calls the app makes ----

	/** A call to the backend as the app makes it, signed in as this user; the reply. */
	static JSONObject call(Store.User user, String route, String method, Object... keyValues) throws Exception {
		// A user with no session is logged in on the server first, which gives the user a session.
		if (user.session.isEmpty()) {
			server.store.login(user.account, user.password);
		}
		JSONObject para = new JSONObject();
		para.put("ownerid", user.ownerid);
		para.put("session", user.session);
		// The pairs follow in key, value order; a later put of a key replaces the earlier value.
		for (int i = 0; i < keyValues.length; i += 2) {
			para.put((String) keyValues[i], keyValues[i + 1]);
		}
		HttpURLConnection http = (HttpURLConnection) new URL(ConfigUtils.getValue("Http_Server_API") + route + "?method=" + method).openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		// The JSON is URL-encoded and posted as the form field para.
		out.write(("para=" + URLEncoder.encode(para.toJSONString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = http.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) {
			bytes.write(n);
		}
		JSONObject reply = JSON.parseObject(bytes.toString("UTF-8"));
		// Any reply whose status is not "1" fails, with the whole reply as the message.
		assertEquals(reply.toJSONString(), "1", reply.getString("status"));
		return reply;
	}

	/** A public activity of this user at 人民公园 (where the location stand-in is), running from an hour ago to tomorrow; its id. */
	static long createAct(Store.User owner, String name, Object... more) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Sign-up runs from two hours ago to one hour ahead, the activity from an hour ago to a
		// day ahead, at the set coordinates.
		Object[] fields = {"actname", name, "acttype", 301, "actplace", "人民公园", "actdetails", name + "的详情",
				"regstime", format.format(new Date(now - 7200000)), "regetime", format.format(new Date(now + 3600000)),
				"actstarttime", format.format(new Date(now - 3600000)), "actendtime", format.format(new Date(now + 86400000)),
				"lat", 30.657, "lng", 104.066};
		// The extra pairs are appended after the defaults, so they override them: adding
		// "acttype", 302 replaces 301.
		Object[] all = new Object[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		call(owner, "activity", "createActivity", all);
		long id = 0;
		// The id is found by name and owner in the store; the last match wins, and 0 means none
		// was found.
		for (JSONObject act : server.store.acts.values()) {
			if (act.getString("actname").equals(name) && act.getLongValue("ownerid") == owner.ownerid) {
				id = act.getLongValue("id");
			}
		}
		return id;
	}
}
