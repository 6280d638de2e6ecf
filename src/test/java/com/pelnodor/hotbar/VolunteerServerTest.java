/*
 * Exercises the volunteer-server screens: showcase, supply and demand, merchants, point exchange
 * and coupons, and the profile pages, plus the first-run guide. Most tests create a user, reach a
 * screen from the home hub or by a bare intent, wait for the server's replies, and then check both
 * the rendered text and the records in `server.store.volunteer`. Volunteer registration state
 * lives in the static `GlobalValue.sRegistVtinfo`; `completeProfile` and one test write it, and
 * the `@After` method replaces it. The private helpers find the visible ListView and click rows
 * with header rows accounted for.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.dorbelor.pm.activity.CreditsExchangeActivity;
import com.dorbelor.pm.activity.ExcellentDetailActivity;
import com.dorbelor.pm.activity.ExcellentDisplayActivity;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.MyCouponActivity;
import com.dorbelor.pm.activity.RegisterDetailActivity;
import com.dorbelor.pm.activity.ShopDetailActivity;
import com.dorbelor.pm.activity.ShopListActivity;
import com.dorbelor.pm.activity.SupplyDemandDetailActivity;
import com.dorbelor.pm.activity.SupplyDemandInfoActivity;
import com.dorbelor.pm.activity.TicketDetailActivity;
import com.dorbelor.pm.activity.UnionBusinessActivity;
import com.dorbelor.pm.activity.VolunteerDetailActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.http.HttpDataPaser;
import com.dorbelor.pm.http.reqbean.RqRegistVtinfo;
import com.dorbelor.pm.model.VlounteerTeam;
import com.dorbelor.pm.model.VolunteerInfo;
import com.dorbelor.pm.utils.GlobalValue;
import com.dorbelor.pm.views.PreviewActivity;
import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.message.ui.utils.ConfigUtils;

import standin.Store;

/**
 * The volunteer server's pages (HttpAdapter funids, answered by the stand-in server at the
 * Volunteer_Server setting) and the first-run guide, driven from the screens the app opens them
 * with.
 */
public class VolunteerServerTest extends AppTest {

	@Test
	public void newInstallShowsTheGuideThenTheLoginScreen() throws Exception {
		// No first-open flag is set here, so the login screen finishes in onCreate and starts the
		// guide instead.
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).create();
		assertTrue(first.get().isFinishing());
		Intent guide = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), guide.getComponent().getClassName());
		PreviewActivity preview = start(PreviewActivity.class, guide);
		assertTrue(screen(preview).contains("欢迎加入志愿者"));
		click(preview, R.id.preview_enter);
		Intent login = shadowOf(preview).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The guide's login intent yields a screen that stays open, unlike the first launch.
		LoginActivity again = start(LoginActivity.class, login);
		assertFalse(again.isFinishing());
		assertTrue(again.findViewById(R.id.btn_login).isShown());
	}

	@Test
	public void showcaseTypesListDetailAndPraise() throws Exception {
		Store.User user = newUser("小李");
		ExcellentDisplayActivity display = fromHub(home(user), R.id.news_display, ExcellentDisplayActivity.class);
		// The first tab's list is asked for with the type id that funid 23 gave.
		waitForText(display, "王小明");
		// The first visible ListView in depth-first order is taken to be the current tab's list.
		ListView list = firstList(display);
		row(list, 0).findViewById(R.id.excellent_praise).performClick();
		// After praising, the row shows a count of 1, and the server's first "pearl" record lists
		// this user's `nhvaid` among its praisers.
		waitForText(display, "王小明|十年如一日照顾社区孤寡老人，累计服务时长超过两千小时。|1|");
		assertTrue(server.store.volunteer.get("pearl").get(0).getJSONArray("praisers").contains(user.nhvaid));

		clickRow(list, 0);
		ExcellentDetailActivity detail = start(ExcellentDetailActivity.class, shadowOf(display).getNextStartedActivity());
		assertTrue(screen(detail).contains("优秀个人"));
		WebView page = (WebView) detail.findViewById(R.id.detail);
		// The detail page is a WebView; the URL is the volunteer server base plus the path for
		// record id 1.
		assertEquals(ConfigUtils.getValue("Volunteer_Server") + "/volunteer/per?id=1", shadowOf(page).getLastLoadedUrl());
		// Praised already, so the detail's praise withdraws it.
		detail.findViewById(R.id.excellent_detail_praise).performClick();
		// Praise toggles: a second praise by the same user empties the praisers list on the
		// server.
		waitUntil(() -> server.store.volunteer.get("pearl").get(0).getJSONArray("praisers").isEmpty());
	}

	@Test
	public void supplyAndDemandListFilterDetailCallAndSms() throws Exception {
		final SupplyDemandInfoActivity info = fromHub(home(newUser("小王")), R.id.news_supply, SupplyDemandInfoActivity.class);
		waitForText(info, "周末陪伴老人志愿者");
		// The screen asks once per tab and spinner as it opens; let those answers all arrive.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(HttpAdapter.class.getName())));
		tap(info, R.id.tabbar_right);
		waitForText(info, "社区图书馆需要管理员");
		// The right tab replaces the left tab's items instead of adding to them.
		assertFalse(screen(info).contains("周末陪伴老人志愿者"));
		((Spinner) info.findViewById(R.id.area)).setSelection(5);
		// Picking spinner position 5 refilters the list: the library row disappears while the desk
		// row remains.
		waitUntil(() -> !screen(info).contains("社区图书馆需要管理员"));
		assertTrue(screen(info).contains("山区学校需要课桌椅"));

		ListView list = (ListView) info.findViewById(R.id.supply_demand_list);
		clickRow(list, 0);
		SupplyDemandDetailActivity detail = start(SupplyDemandDetailActivity.class, shadowOf(info).getNextStartedActivity());
		// The detail shows title, contact and phone in order; the same number is then used for
		// both call and SMS.
		assertTrue(screen(detail).contains("山区学校需要课桌椅|张老师|13800000000|"));
		click(detail, R.id.make_call);
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Action and URI are compared as one string, so one assertion checks both the dial
		// intent's action and its tel: target.
		assertEquals(Intent.ACTION_CALL + " tel:13800000000", call.getAction() + " " + call.getData());
		click(detail, R.id.send_sms);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000000", sms.getAction() + " " + sms.getData());
	}

	@Test
	public void merchantsCategoriesNearbySearchListAndDetail() throws Exception {
		UnionBusinessActivity union = fromHub(home(newUser("小张")), R.id.news_love_united, UnionBusinessActivity.class);
		waitForText(union, "餐饮美食");
		// Nearby: the shops within 5 km of the location setting, nearest first.
		tap(union, R.id.tabbar_right);
		waitForText(union, "蜀味小厨");
		// The teahouse is outside the nearby radius, so it must be absent from this tab even
		// though it appears in its category below.
		assertFalse(screen(union).contains("城南茶馆"));
		// Search by name.
		click(union, R.id.tabbar_rightButton);
		View search = union.findViewById(R.id.search_edittext);
		// The field has the focus, as on a device (Robolectric reports the focus only when told).
		search.requestFocus();
		shadowOf(union).setCurrentFocus(search);
		type(union, R.id.search_edittext, "面馆");
		// The search runs on the Enter key rather than a button, so the key event is sent to the
		// field itself.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForText(union, "老街面馆");
		// Back closes the search view but leaves the merchant screen open; idle lets that happen
		// before the tab is tapped.
		union.onBackPressed();
		idle();
		// A category's shops, then one shop.
		tap(union, R.id.tabbar_left);
		ListView categories = firstList(union);
		clickRow(categories, 0);
		ShopListActivity shops = start(ShopListActivity.class, shadowOf(union).getNextStartedActivity());
		waitForText(shops, "城南茶馆");
		assertTrue(screen(shops).contains("餐饮美食"));
		// The category's shop list holds only that category, so a shop from another category must
		// be absent.
		assertFalse(screen(shops).contains("邻里超市"));
		ListView list = firstList(shops);
		clickRow(list, 0);
		ShopDetailActivity detail = start(ShopDetailActivity.class, shadowOf(shops).getNextStartedActivity());
		assertTrue(screen(detail).contains("蜀味小厨|地道川菜，环境干净|优惠信息|志愿者凭证就餐九折|"));
	}

	@Test
	public void exchangeACouponWithPointsAndSeeMyCoupons() throws Exception {
		Store.User user = newUser("小赵");
		// 40 points is enough for the first coupon but not for the third.
		user.points = 40;
		login(user);
		// Exchange needs the volunteer record and `sRegistVtinfo` that completing the profile
		// produces.
		completeProfile(user);
		// The notification opens the exchange list with a bare intent.
		CreditsExchangeActivity exchange = start(CreditsExchangeActivity.class, new Intent(app, CreditsExchangeActivity.class));
		waitForText(exchange, "星光影城观影券");
		ListView list = firstList(exchange);
		// Row 2 costs more than 40 points, so exchanging it fails with a toast and leaves the
		// points unchanged.
		clickRow(list, 2);
		TicketDetailActivity expensive = start(TicketDetailActivity.class, shadowOf(exchange).getNextStartedActivity());
		click(expensive, R.id.exchange);
		waitUntil(() -> "积分不足".equals(toast()));
		clickRow(list, 0);
		TicketDetailActivity ticket = start(TicketDetailActivity.class, shadowOf(exchange).getNextStartedActivity());
		assertTrue(screen(ticket).contains("蜀味小厨代金券"));
		click(ticket, R.id.exchange);
		waitUntil(() -> "兑换成功，请到我的券查看".equals(toast()));
		// The successful exchange of row 0 cost 20 points: 40 − 20 = 20, read back from the same
		// user object the server keeps.
		assertEquals(20, user.points);
		// Exactly one coupon record on the server carries this user's `nhvaid` as `vnum`, so the
		// failed attempt stored nothing.
		assertEquals(1, server.store.volunteer.get("coupon").stream().filter(c -> user.nhvaid.equals(c.getString("vnum"))).count());

		MyCouponActivity mine = start(MyCouponActivity.class, new Intent(app, MyCouponActivity.class));
		WebView page = (WebView) mine.findViewById(R.id.coupon_webview);
		// The coupon page URL comes from the profile reply stored by `completeProfile`, so this
		// depends on that call having run.
		String url = GlobalValue.sRegistVtinfo.ticket_url_1;
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(url.startsWith(ConfigUtils.getValue("Volunteer_Server")));
		// What that page shows: the coupon just exchanged.
		try (Scanner shown = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The "\A" delimiter makes the whole stream one token, so `next()` returns the full
			// page body.
			assertTrue(shown.useDelimiter("\\A").next().contains("蜀味小厨代金券"));
		}
	}

	@Test
	public void profileTeamsAndVolunteerDetails() throws Exception {
		Store.User user = newUser("小陈");
		user.hours = 12;
		login(user);
		// What the volunteer login of the screen's (missing) caller leaves: the account.
		GlobalValue.sRegistVtinfo.uid = user.account;
		final RegisterDetailActivity profile = start(RegisterDetailActivity.class, new Intent(app, RegisterDetailActivity.class));
		// The area spinner fills only after the server replies; reading the screen before that
		// would see empty fields.
		waitUntil(() -> ((Spinner) profile.findViewById(R.id.area_spinner)).getCount() > 0);
		// The three levels of the first team (funid 19), and the name the server holds (funid 28).
		waitForText(profile, "小陈");
		assertTrue(screen(profile).contains("四川省志愿者联合会|成都市志愿者协会|锦江区志愿服务队|"));

		// A one-element array lets the anonymous listener hand its result out, since a local
		// variable it captures cannot be reassigned.
		final VolunteerInfo[] info = new VolunteerInfo[1];
		new HttpAdapter(profile, new Listener() {
			public void onFinish(THttpRequest request, IResponse response) {
				info[0] = HttpDataPaser.paserVolunteerInfo((JSONObject) response.getResponse());
			}
		}).getVolunteerInfo(user.account);
		waitUntil(() -> info[0] != null);
		// The detail screen reads the parsed VolunteerInfo from the "volunteerInfo" extra, so the
		// test fetches it first and passes it in.
		Intent intent = new Intent(app, VolunteerDetailActivity.class).putExtra("volunteerInfo", info[0]);
		VolunteerDetailActivity detail = start(VolunteerDetailActivity.class, intent);
		assertTrue(screen(detail).contains(user.nhvaid + "|小陈|"));
		// The 12 hours set on the user before login show up on the detail screen as "12小时".
		assertTrue(screen(detail).contains("12小时"));
	}

	@After
	public void dropVolunteer() {
		// `sRegistVtinfo` is static, so it is swapped for an empty object after each test;
		// otherwise a later test would start with this test's uid or coupon URL.
		GlobalValue.sRegistVtinfo = new RqRegistVtinfo();
	}

	/** Completes the volunteer profile (funid 102) as the profile screen does, keeping the reply. */
	private void completeProfile(Store.User user) throws Exception {
		// The profile names only one team: the one the server stores under department key
		// "510104", with its id.
		VolunteerInfo info = new VolunteerInfo();
		info.vname = user.name;
		info.organizes.add(new VlounteerTeam(server.store.depts.get("510104").getIntValue("id"), "锦江区志愿服务队"));
		final boolean[] done = new boolean[1];
		// A plain started Activity, which HttpAdapter needs as its first argument; no screen of
		// the app is involved.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new HttpAdapter(host, new Listener() {
			public void onFinish(THttpRequest request, IResponse response) {
				// The parsed reply becomes the global registration state that later screens, such
				// as the coupon page, read.
				GlobalValue.sRegistVtinfo = HttpDataPaser.paserRegistVtinfo((JSONObject) response.getResponse());
				done[0] = true;
			}
		}).reqRegistVolunteer(info, user.account, user.account);
		waitUntil(() -> done[0]);
	}

	/**
	 * Leaves only onFinish to implement; a failed request triggers nothing here, so a caller's
	 * wait condition never becomes true.
	 */
	private abstract static class Listener implements IConnectListener {
		public void onStart(THttpRequest request) {
		}

		public void onException(THttpRequest request, int reason) {
		}
	}

	/** A tap on a view that reports it by a listener other than a click one (a tab). */
	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static ListView firstList(Activity activity) {
		// Searches from the window's decor view, so lists in any part of the layout are found.
		return find(activity.getWindow().getDecorView());
	}

	private static ListView find(View view) {
		// Depth-first in child order; the first shown ListView is returned, and a hidden one is
		// skipped together with the lists inside it.
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = find(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		// Null when no visible ListView exists; callers then fail with a NullPointerException.
		return null;
	}

	/** The row view at this position (header rows counted). */
	private static View row(ListView list, int position) {
		// Child views are indexed from the first visible row, so with one header and nothing
		// scrolled, position 0 is child 1; a row scrolled out of view gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the row at this position, handing on the position as the list sees it (header rows counted). */
	private static void clickRow(ListView list, int position) {
		// The item id passed is the bare position, while the position argument includes headers,
		// as a real tap would report it.
		list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), position);
	}
}
