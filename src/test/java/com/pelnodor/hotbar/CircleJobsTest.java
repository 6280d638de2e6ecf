/*
 * Robolectric tests that walk circle and team pages the way a user would, checking the results on
 * both the screen and an in-memory server store. Each test seeds that store through api calls or
 * the circle and notice helpers, then logs in and starts an activity. Robolectric only records the
 * intents that an activity launches, so each test starts the next screen itself from the recorded
 * intent, or passes a child's result back with receiveResult. Small helpers drive the shared
 * steps: tapping buttons, picking from the latest dialog and searching. The Gallery provider gives
 * the media chooser a single picture.
 */
package com.pelnodor.hotbar;

import static com.pelnodor.hotbar.PeopleJobsTest.api;
import static com.pelnodor.hotbar.PeopleJobsTest.find;
import static com.pelnodor.hotbar.PeopleJobsTest.last;
import static com.pelnodor.hotbar.PeopleJobsTest.picture;
import static com.pelnodor.hotbar.PeopleJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.NewsCircleActivity;
import com.dorbelor.pm.activity.ResultOfSelectActActivity;
import com.message.ui.RecordVideoActivity;
import com.message.ui.activity.CircleDetailActivity;
import com.message.ui.activity.CircleInfoActivity;
import com.message.ui.activity.CircleNoticeDetail;
import com.message.ui.activity.ContactsActivity;
import com.message.ui.activity.CreateCircleActivity;
import com.message.ui.activity.EditCircleInfoActivity;
import com.message.ui.activity.MemberListActivity;
import com.message.ui.activity.MyTeamActivity;
import com.message.ui.activity.PostActivity;
import com.message.ui.cropImage.CropImageActivity;
import com.message.ui.mediachooser.MediaChooserActivity;
import com.message.ui.models.Team;
import com.nostra13.universalimageloader.core.ImageLoader;

import standin.Store;

/**
 * Jobs about circles and teams: browsing and searching circles, creating and editing one, joining
 * and leaving, members and moderation, my circles and team, and the notices posted to them.
 */
public class CircleJobsTest extends AppTest {

	/** Hot and new circles (opened from the hub), and a search by keyword. */
	@Test
	public void circlesAreBrowsedAndFoundByKeyword() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		long hot = circle(other, "银杏守护圈");
		// Four extra joiners plus the owner make the count of 5 that the 最热 tab shows for this
		// circle.
		for (int i = 0; i < 4; i++) {
			api(newUser("志愿者"), "circle", "userAddCircle", "{\"circleid\":" + hot + "}");
		}
		// Created last and holding only its owner, this circle heads the 最新 tab with 1人.
		circle(other, "星光读书会");
		NewsCircleActivity circles = fromHub(home(me), R.id.news_circle, NewsCircleActivity.class);
		waitForText(circles, "银杏守护圈");
		// startsWith checks the order as well as the content, so the five-member circle must come
		// first under 最热.
		assertTrue(screen(circles).startsWith("返回|最热|最新|筛选|银杏守护圈|5人|"));
		click(circles, R.id.tabbar_right);
		// The tab reloads its list later, so the test polls rather than asserting at once.
		waitUntil(() -> screen(circles).startsWith("返回|最热|最新|筛选|星光读书会|1人|"));

		click(circles, R.id.tabbar_rightButton);
		// Submitting the search with an empty box must only raise a toast and start nothing.
		click(circles, R.id.rightButton);
		assertEquals("请输入关键字！", toast());
		type(circles, R.id.activity_search_edittext, "银杏");
		click(circles, R.id.rightButton);
		// The search screen launches the result page by intent, and the test starts it from that
		// recorded intent.
		ResultOfSelectActActivity result = start(ResultOfSelectActActivity.class, shadowOf(circles).getNextStartedActivity());
		waitForText(result, "银杏守护圈");
		assertFalse(screen(result).contains("星光读书会"));
		ListView list = find(result.getWindow().getDecorView(), ListView.class);
		// Header rows come before the data, so the first circle's position equals the header
		// count; with one header it is position 1.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(first), first, 0);
		// The tapped row must open the circle by its id; 0 would mean that the extra was missing.
		assertEquals(hot, shadowOf(result).getNextStartedActivity().getLongExtra("Circle_Id", 0));
	}

	/** A circle created with a cropped icon, a type and a hot city (the circles' most used), then renamed from its settings. */
	@Test
	public void circleIsCreatedWithIconTypeAndCityThenEdited() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		// Both seeded circles use the circle helper's 成都市, which makes it the first hot city and
		// the city asserted below.
		circle(other, "读书会");
		circle(other, "夜跑团");
		login(me);
		// Started with no extras, the activity creates a new circle; the edit later on comes from
		// the intent that the settings page sends.
		CreateCircleActivity create = start(CreateCircleActivity.class, new Intent(app, CreateCircleActivity.class));
		click(create, R.id.rightButton);
		assertEquals("还有必填选项没有填上喔！", toast());
		click(create, R.id.circle_icon);
		((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(create).getNextStartedActivity();
		// Returning a file URI makes the activity launch the cropper with that picture.
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("circle.png"))));
		Intent crop = shadowOf(create).getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
		// The cropper's result is read right after onCreate, so it must be set by then; it is
		// handed back to the creator.
		shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		type(create, R.id.circle_name, "植树圈");
		// The first item of each grid fixes the type (the 101 checked below) and the city.
		pickIn(create, R.id.circle_type_layout, R.id.selecttype_gridview);
		pickIn(create, R.id.circle_position_layout, R.id.hot_city_gridview);
		// No location fix yet: the circle is created all the same.
		prefs().edit().remove("location_lng").remove("location_lat").commit();
		click(create, R.id.rightButton);
		// The create request completes later, so the test waits for the activity to finish.
		waitUntil(create::isFinishing);
		JSONObject circle = server.store.circles.get(last(server.store.circles));
		assertEquals("植树圈 101 成都市", circle.getString("name") + " " + circle.getIntValue("type") + " " + circle.getString("local"));
		// The icon is uploaded first, so the circle stores a URL rather than a local path.
		assertTrue(circle.getString("icon").startsWith("http"));

		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", circle.getLongValue("id")));
		waitForText(info, "植树圈");
		click(info, R.id.rightButton);
		CircleDetailActivity settings = start(CircleDetailActivity.class, shadowOf(info).getNextStartedActivity());
		click(settings, R.id.rightButton);
		Intent modify = shadowOf(settings).getNextStartedActivity();
		// The modify intent is kept so that the edit's result can be returned to the settings page
		// later on.
		CreateCircleActivity edit = start(CreateCircleActivity.class, modify);
		type(edit, R.id.circle_name, "植树护林圈");
		click(edit, R.id.rightButton);
		waitUntil(edit::isFinishing);
		// This reads the JSONObject fetched before the edit, so the check depends on the store
		// updating that same object.
		assertEquals("植树护林圈", circle.getString("name"));
		// Only after it receives this result does the settings page show the new name.
		shadowOf(settings).receiveResult(modify, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(screen(settings).contains("植树护林圈|"));
	}

	/** Another user's circle is viewed, joined, and left again from its settings. */
	@Test
	public void circleIsViewedJoinedAndLeft() throws Exception {
		Store.User me = newUser("张三"), owner = newUser("李四");
		long id = circle(owner, "植树圈");
		login(me);
		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		// 欢迎 is the notice text that every circle gets from the circle helper, so its presence
		// means the page data has loaded.
		waitForText(info, "欢迎");
		assertTrue(screen(info).contains("植树圈"));
		click(info, R.id.circle_join);
		// Joining is confirmed in a dialog, and nothing is sent until positiveButton is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The settings button appears only once the join has gone through.
		waitUntil(() -> info.findViewById(R.id.rightButton).isShown());
		// A plain joiner has role 0; promotion later changes it to 1.
		assertEquals(0, (int) server.store.circleMembers.get(id).get(me.ownerid));
		// Owner plus the new member gives 2人.
		waitUntil(() -> screen(info).contains("|2人|"));

		click(info, R.id.rightButton);
		CircleDetailActivity settings = start(CircleDetailActivity.class, shadowOf(info).getNextStartedActivity());
		click(settings, R.id.circle_logout);
		// Leaving is also confirmed through the dialog's positiveButton.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitUntil(settings::isFinishing);
		assertEquals("退出圈子成功", toast());
		// After leaving, the user's key is removed from the member map, not just given another
		// role.
		assertFalse(server.store.circleMembers.get(id).containsKey(me.ownerid));
	}

	/** The owner's member list: a search, cleared again; follow a member, chat with one, make one a manager, remove another. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void circleOwnerFollowsPromotesAndRemovesMembers() throws Exception {
		// The h1200dp qualifier gives a tall screen, so every member row is laid out and row can
		// find it.
		Store.User me = newUser("张三"), li = newUser("李四"), wang = newUser("王五");
		long id = circle(me, "植树圈");
		api(li, "circle", "userAddCircle", "{\"circleid\":" + id + "}");
		api(wang, "circle", "userAddCircle", "{\"circleid\":" + id + "}");
		login(me);
		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		// Owner plus two joiners make 3人.
		waitForText(info, "|3人|");
		click(info, R.id.btn_view_more);
		MemberListActivity members = start(MemberListActivity.class, shadowOf(info).getNextStartedActivity());
		waitForText(members, "王五");
		// Only 李四 matches 李, so 王五 must disappear from the list.
		EditText search = search(members, "李");
		waitUntil(() -> !screen(members).contains("王五") && screen(members).contains("李四"));
		// Clearing the box brings back the full member list.
		search.setText("");
		// The keyboard that the app hides gives the list a new layout while the members reload.
		members.getWindow().getDecorView().requestLayout();
		// idle runs the layout and reload tasks queued on the main looper.
		idle();
		waitForText(members, "王五");

		row(members, "李四").findViewById(R.id.attention).performClick();
		waitUntil(() -> PeopleJobsTest.follows(me, li));
		manage(members, "李四", "指定为管理员");
		// Promotion sets the member's role to 1 on the server, polled here because the request
		// completes later.
		waitUntil(() -> server.store.circleMembers.get(id).get(li.ownerid) == 1);
		manage(members, "王五", "踢出圈子");
		waitUntil(() -> !screen(members).contains("王五"));
		assertFalse(server.store.circleMembers.get(id).containsKey(wang.ownerid));
		row(members, "李四").findViewById(R.id.send_message).performClick();
		// The chat screen is given the member's name in the userName extra.
		assertEquals("李四", shadowOf(members).getNextStartedActivity().getStringExtra("userName"));
	}

	/** My team, created and joined circles under 通讯录, then the team page and a search of its members. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void myTeamAndCirclesListedThenTeamMembersSearchedAndFollowed() throws Exception {
		Store.User me = newUser("张三"), li = newUser("李四"), wang = newUser("王五"), other = newUser("赵六");
		// A shared dcode puts these three in one team; 赵六 keeps what newUser gave.
		me.dcode = li.dcode = wang.dcode = "510104";
		circle(me, "植树圈");
		long books = circle(other, "读书会");
		// One created circle and one joined circle should both be listed for me.
		api(me, "circle", "userAddCircle", "{\"circleid\":" + books + "}");
		server.store.files.put("team.png", Files.readAllBytes(PeopleJobsTest.picture("team.png").toPath()));
		// The icon is served by the test server on loopback from its /files path, with the store's
		// bytes.
		server.store.depts.get("510104").put("icon", "http://127.0.0.1:" + server.getPort() + "/files/team.png");
		login(me);
		ContactsActivity contacts = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
		// tabbar_right shows the team and circles tab.
		click(contacts, R.id.tabbar_right);
		for (String row : new String[] { "锦江区志愿服务队", "植树圈", "读书会" }) {
			waitForText(contacts, row);
		}
		// The team row loads the team's icon.
		waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/files/team.png"));
		server.store.depts.get("510104").put("icon", "");
		ListView list = (ListView) row(contacts, "锦江区志愿服务队").getParent();
		// The child index is passed as the position, which matches the adapter position only while
		// the list is scrolled to the top.
		list.performItemClick(row(contacts, "锦江区志愿服务队"), list.indexOfChild(row(contacts, "锦江区志愿服务队")), 0);
		MyTeamActivity team = start(MyTeamActivity.class, shadowOf(contacts).getNextStartedActivity());
		waitForText(team, "王五");
		// Its size counts the team's members on the server: these three, and any that other tests put there.
		long size = server.store.users.values().stream().filter(u -> u.dcode.startsWith("510104")).count();
		assertTrue(screen(team).contains("锦江区志愿服务队|" + size + "|"));

		click(team, R.id.btn_view_more);
		MemberListActivity members = start(MemberListActivity.class, shadowOf(team).getNextStartedActivity());
		waitForText(members, "王五");
		search(members, "李");
		waitUntil(() -> !screen(members).contains("王五") && screen(members).contains("李四"));
		row(members, "李四").findViewById(R.id.attention).performClick();
		waitUntil(() -> PeopleJobsTest.follows(me, li));
	}

	/** Types this in the member list's search box and presses Enter. */
	static EditText search(MemberListActivity members, String text) {
		EditText search = (EditText) members.findViewById(R.id.search_edittext);
		// Focus is set in the shadow, as a real tap on the box would set it.
		shadowOf(members).setCurrentFocus(search);
		search.setText(text);
		// Only the ACTION_DOWN Enter event is sent, and that runs the search.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The box is returned so that a caller can clear it and restore the full list.
		return search;
	}

	/** A text notice posted to my circle, and an album from the gallery posted to my team. */
	@Test
	public void textAndAlbumNoticesArePostedToCircleAndTeam() throws Exception {
		Store.User me = newUser("张三");
		me.dcode = "510104";
		long id = circle(me, "植树圈");
		login(me);
		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		waitForText(info, "植树圈");
		PostActivity text = post(info, R.id.btn_post_text);
		type(text, R.id.post_message, "周六植树，九点集合");
		click(text, R.id.rightButton);
		waitUntil(text::isFinishing);
		JSONObject notice = server.store.notices.get(last(server.store.notices));
		// A circle notice is stored with the circle's id, status 0 and the typed words.
		assertEquals(id + " 0 周六植树，九点集合", notice.getString("circleid") + " " + notice.getIntValue("status") + " " + notice.getString("explain"));

		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/tree.png");
		photo.getParentFile().mkdirs();
		// The picture is moved under external storage, where the gallery row points.
		picture("tree.png").renameTo(photo);
		// setupContentProvider returns the registered instance, so its path can be set; every
		// MediaStore query then answers with this file.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).path = photo.getPath();
		// The team page is opened with the Team object parsed from getMyDept, as the contacts
		// screen would pass it.
		MyTeamActivity team = start(MyTeamActivity.class, new Intent(app, MyTeamActivity.class).putExtra("Team_Key", myTeam(me)));
		waitForText(team, "锦江区志愿服务队");
		PostActivity album = post(team, R.id.btn_post_album);
		MediaChooserActivity chooser = start(MediaChooserActivity.class, shadowOf(album).getNextStartedActivity());
		GridView pictures = find(chooser.getWindow().getDecorView(), GridView.class);
		// The first grid cell is the gallery's only picture.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		click(chooser, R.id.btn_done);
		type(album, R.id.post_message, "植树照片");
		click(album, R.id.rightButton);
		waitUntil(album::isFinishing);
		notice = server.store.notices.get(last(server.store.notices));
		// For the team post, circleid holds the team code, and status and type are both 2.
		assertEquals("510104 2 2 植树照片", notice.getString("circleid") + " " + notice.getIntValue("status") + " " + notice.getIntValue("type") + " " + notice.getString("explain"));
		// The album picture is uploaded first, so content carries the server's /files/ URL.
		assertTrue(notice.getString("content").contains("/files/"));
	}

	/** A photo from the camera posted to an activity, and a recorded video posted to a circle. */
	@Test
	public void photoAndVideoNoticesArePostedToActivityAndCircle() throws Exception {
		Store.User me = newUser("张三");
		long act = PeopleJobsTest.act(me, "敬老院探访");
		long id = circle(me, "植树圈");
		login(me);
		ActDetailActivity detail = start(ActDetailActivity.class, new Intent(app, ActDetailActivity.class).putExtra("actid", act));
		waitForText(detail, "敬老院探访");
		click(detail, R.id.addTopic);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_post_photo).performClick();
		PostActivity photo = start(PostActivity.class, shadowOf(detail).getNextStartedActivity());
		// PostActivity opens the camera at once, naming in EXTRA_OUTPUT the file that the shot
		// should be written to.
		Intent camera = shadowOf(photo).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture("shot.png").renameTo(new File(shot.getPath()));
		// The data intent is null because the picture is already at the output URI; the editor
		// reads it from there.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(photo).setCurrentFocus(photo.findViewById(R.id.post_message));
		click(photo, R.id.rightButton);
		waitUntil(photo::isFinishing);
		JSONObject notice = server.store.notices.get(last(server.store.notices));
		// An activity topic stores the activity's id as circleid, with status 1 and photo type 2.
		assertEquals(act + " 1 2", notice.getString("circleid") + " " + notice.getIntValue("status") + " " + notice.getIntValue("type"));

		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		waitForText(info, "植树圈");
		PostActivity video = post(info, R.id.btn_post_video);
		Intent record = shadowOf(video).getNextStartedActivity();
		RecordVideoActivity recorder = start(RecordVideoActivity.class, record);
		// The first tap starts recording and the second stops it, which sets the recorder's
		// result.
		click(recorder, R.id.record_video_button);
		click(recorder, R.id.record_video_button);
		Intent clip = shadowOf(recorder).getResultIntent();
		// The result names a file path, and these bytes are written to it so that the clip exists
		// and has content for the upload.
		Files.write(new File(clip.getStringExtra("filePath")).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		shadowOf(video).receiveResult(record, shadowOf(recorder).getResultCode(), clip);
		type(video, R.id.post_message, "植树现场");
		click(video, R.id.rightButton);
		waitUntil(video::isFinishing);
		notice = server.store.notices.get(last(server.store.notices));
		assertEquals(id + " 0 3 植树现场", notice.getString("circleid") + " " + notice.getIntValue("status") + " " + notice.getIntValue("type") + " " + notice.getString("explain"));
		// The video is uploaded before the post is made, so content refers to an .mp4 file.
		assertTrue(notice.getString("content").contains(".mp4"));
	}

	/** A member reads a notice of the circle and comments on it; an empty comment is refused. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void noticeIsReadAndCommented() throws Exception {
		Store.User me = newUser("张三"), owner = newUser("李四");
		long id = circle(owner, "植树圈");
		// Joining first makes me a member who can see and comment on the owner's notice.
		api(me, "circle", "userAddCircle", "{\"circleid\":" + id + "}");
		long notice = notice(owner, id, "周六植树，九点集合");
		login(me);
		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		waitForText(info, "周六植树，九点集合");
		click(info, R.id.cardview_comment);
		CircleNoticeDetail detail = start(CircleNoticeDetail.class, shadowOf(info).getNextStartedActivity());
		waitForText(detail, "周六植树，九点集合");
		// An empty comment must stop at a toast and send nothing.
		comment(detail, "");
		assertEquals("不能发送空评论", toast());
		comment(detail, "我也去");
		waitForText(detail, "我也去");
		// Comments are listed per notice id, and this is the first one.
		assertEquals("我也去", server.store.comments.get(notice).get(0).getString("content"));
	}

	/** Notice cards: praise one, copy its words, and delete it as the circle's owner. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void noticeIsPraisedCopiedAndDeleted() throws Exception {
		Store.User me = newUser("张三"), member = newUser("李四");
		long id = circle(me, "植树圈");
		api(member, "circle", "userAddCircle", "{\"circleid\":" + id + "}");
		long notice = notice(member, id, "周六植树，九点集合");
		login(me);
		CircleInfoActivity info = start(CircleInfoActivity.class, new Intent(app, CircleInfoActivity.class).putExtra("Circle_Id", id));
		waitForText(info, "周六植树，九点集合");
		click(info, R.id.cardview_praise);
		// The praise count shows as |(1)| on the card.
		waitUntil(() -> screen(info).contains("|(1)|"));
		// A praise is recorded as a mark made from the notice id and the user's ownerid.
		assertTrue(server.store.marks.contains("noticePraise:" + notice + ":" + me.ownerid));
		more(info, R.id.cardview_more, "复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the notice's words on the system clipboard as the first item of the primary
		// clip.
		assertEquals("周六植树，九点集合", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// As the circle's owner, me may delete a notice that another member wrote.
		more(info, R.id.cardview_more, "删除");
		waitUntil(() -> !screen(info).contains("周六植树，九点集合"));
		assertFalse(server.store.notices.containsKey(notice));
	}

	/** A topic of my activity (a TopicView card on its page) is praised and then deleted. */
	@Test
	public void topicOfAnActivityIsPraisedAndDeleted() throws Exception {
		Store.User me = newUser("张三");
		long act = PeopleJobsTest.act(me, "敬老院探访");
		// Status 1 ties this notice to the activity, as with the photo topic above.
		api(me, "circle", "createCircleNotice", "{\"circleid\":\"" + act + "\",\"status\":1,\"type\":1,\"explain\":\"带上水果\"}");
		long notice = last(server.store.notices);
		login(me);
		ActDetailActivity detail = start(ActDetailActivity.class, new Intent(app, ActDetailActivity.class).putExtra("actid", act));
		// Waits through PeopleJobsTest.shownAtEnd until the topic's words show in the page's list.
		waitUntil(PeopleJobsTest.shownAtEnd(detail, find(detail.getWindow().getDecorView(), ListView.class), "带上水果"));
		View topic = detail.findViewById(R.id.topicView);
		topic.findViewById(R.id.praiseLinearLayout).performClick();
		// The card's own praise counter must read 1 after the tap.
		waitUntil(() -> "1".equals(((TextView) topic.findViewById(R.id.praiseNumTextView)).getText().toString()));
		assertTrue(server.store.marks.contains("noticePraise:" + notice + ":" + me.ownerid));
		topic.findViewById(R.id.moreLinearLayout).performClick();
		// Deleting goes through the same label-matching pick as the notice cards.
		pick("删除");
		waitUntil(() -> !screen(detail).contains("带上水果"));
		assertFalse(server.store.notices.containsKey(notice));
	}

	/** Opens the comment box from the notice's own comment button, types the words and sends them. */
	private static void comment(CircleNoticeDetail detail, String words) {
		// The comment box is a dialog opened from the topic card inside the detail page.
		detail.findViewById(R.id.topicView).findViewById(R.id.commentLinearLayout).performClick();
		EditText input = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.chat_input);
		// The input needs focus in the shadow before its text is sent.
		shadowOf(detail).setCurrentFocus(input);
		input.setText(words);
		ShadowDialog.getLatestDialog().findViewById(R.id.chat_send_message).performClick();
		// idle runs the send, so a toast or request has started by the time the caller checks.
		idle();
	}

	/** Picks an item from the more menu that this button opens. */
	private static void more(Activity activity, int button, String item) {
		// The tap opens a list dialog, and pick then chooses from it.
		click(activity, button);
		pick(item);
	}

	/** Picks the item with this label in the list dialog on top. */
	private static void pick(String item) {
		// The dialog's list uses the platform's android.R.id.list id.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		for (int i = 0; i < items.getCount(); i++) {
			// Items are compared with equals, so the adapter must hold plain label strings.
			if (item.equals(items.getItemAtPosition(i))) {
				// Each matching position gets clicked, with a null view; if nothing matches,
				// nothing is clicked and no error is raised.
				items.performItemClick(null, i, i);
			}
		}
		// The click's follow-up work runs on the main looper, so it is drained here.
		idle();
	}

	/** A text notice posted on the server by this user to a circle. */
	static long notice(Store.User user, long circle, String words) throws Exception {
		// The words go into the JSON as they are, so they must not contain quotes or backslashes;
		// status 0 and type 1 make a text notice for a circle.
		api(user, "circle", "createCircleNotice", "{\"circleid\":\"" + circle + "\",\"status\":0,\"type\":1,\"explain\":\"" + words + "\"}");
		// last gives the key of the newest notice, which is the one just created.
		return last(server.store.notices);
	}

	/** Taps the post button of a circle or team page, then a kind in the post dialog; the editor it opens. */
	private static PostActivity post(Activity page, int kind) {
		click(page, R.id.btn_post);
		// kind is the id of a button in the post dialog that chooses the kind of post.
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
		PostActivity post = start(PostActivity.class, shadowOf(page).getNextStartedActivity());
		// The tap that puts the cursor in the text field (Robolectric keeps the focus in the shadow).
		shadowOf(post).setCurrentFocus(post.findViewById(R.id.post_message));
		return post;
	}

	/** My team as ContactsCircleFragment hands it to MyTeamActivity (its getMyDept reply). */
	private static Team myTeam(Store.User user) throws Exception {
		// The reply's data field is a JSON string that fastjson parses into a Team.
		return JSON.parseObject(api(user, "dept", "getMyDept", "{}").getString("data"), Team.class);
	}

	/** The device's picture gallery (MediaStore), holding one picture. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test after the provider is registered; until then, queries return a row
		 * holding null.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query ignores its URI, projection, selection and order, and answers with one
			// DATA row.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing can be written to this gallery; insert, delete and update do nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks an item from the manage menu of a member's row. */
	private static void manage(Activity activity, String name, String item) {
		// Each member row has its own manage button that opens the menu.
		row(activity, name).findViewById(R.id.circle_manage).performClick();
		pick(item);
	}

	/** Taps a row that opens EditCircleInfoActivity, picks the first item of its grid and hands the choice back. */
	private void pickIn(Activity activity, int row, int grid) throws Exception {
		click(activity, row);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The picker is started from the recorded intent, and that intent is reused to return the
		// result.
		EditCircleInfoActivity edit = start(EditCircleInfoActivity.class, intent);
		GridView items = (GridView) edit.findViewById(grid);
		// The grid fills later, so the test waits for its first child.
		waitUntil(() -> items.getChildCount() > 0);
		items.performItemClick(items.getChildAt(0), 0, 0);
		// Tapping an item must finish the picker at once with its result set.
		assertTrue(edit.isFinishing());
		shadowOf(activity).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** A circle created on the server by this user, as CreateCircleActivity sends it. */
	static long circle(Store.User user, String name) throws Exception {
		// Every circle made this way gets type 1, 成都市 and the notice 欢迎; the name is inserted into
		// the JSON as it is, so it must not contain quotes.
		api(user, "circle", "createCircle", "{\"name\":\"" + name + "\",\"type\":1,\"local\":\"成都市\",\"notice\":\"欢迎\"}");
		// The newest key in the circle store is the circle just created.
		return last(server.store.circles);
	}
}
