/*
 * Drives the account screens of the app end to end under Robolectric against the test server,
 * whose records (server.store) each test reads to check what the app sent. Each test creates users
 * with newUser, launches the login screen through StartTest.launch, types and clicks as a user
 * would, and waits for the next started screen, a toast or a text before checking. The app's
 * session and relay connection live in the BaseApplication singleton and carry over between steps,
 * so restart() or disconnectToServer() is called before a second launch. Tests that change shared
 * server data such as the department list put it back in a finally block.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.ForgotPasswordActivity;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.MoreSettingActivity;
import com.dorbelor.pm.activity.MyInfoActivity;
import com.dorbelor.pm.activity.NewsActActivity;
import com.dorbelor.pm.activity.RegisterAccountActivity;
import com.dorbelor.pm.activity.RegisterDetailActivity;
import com.dorbelor.pm.activity.RegisterFillDetailActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.utils.GlobalValue;
import com.dorbelor.pm.views.component.image.SelectPicActivity;
import com.dorbelor.pm.views.component.image.UploadImage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.message.ui.activity.QQOauthActivity;
import com.message.ui.utils.ConfigUtils;
import com.message.ui.utils.EncryptUtil;
import com.message.ui.utils.RequestHelper;
import com.pelnodor.BaseApplication;
import com.umeng.socialize.controller.UMSocialService;

import standin.Store;

/** The account jobs: start and auto-login, log in, third-party sign-in, sign-up, reset, log out. */
public class AccountJobsTest extends AppTest {
	/**
	 * Counter mixed into each generated mobile, so that two calls within the same microsecond
	 * still give different numbers.
	 */
	private static int mobiles;

	/**
	 * Builds a mobile from "139" and eight digits: microseconds since an arbitrary origin plus the
	 * bumped counter, modulo 100000000, zero-padded. For example 1234567890123 microseconds with
	 * the counter at 1 gives 1234567890124 % 100000000 = 67890124, so "13967890124".
	 */
	private static String mobile() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++mobiles) % 100000000);
	}

	/**
	 * Waits for the next screen the login screen starts and fails unless it is the main screen;
	 * the intent is returned so the caller can start that screen.
	 */
	private static Intent mainOf(LoginActivity login) throws Exception {
		Intent main = waitForStart(login);
		assertEquals(VolunteerMainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/**
	 * Polls until the latest toast equals the text exactly; a toast that only contains it does not
	 * match.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	/** The next start of the app: a new process, not logged in to the relay. */
	private static void restart() {
		// Both are needed for the next launch to behave as a cold start: the relay connection is
		// dropped and the once-logged-in flag is cleared.
		BaseApplication.getInstance().getConnectKMsgObject().disconnectToServer();
		BaseApplication.getInstance().setOnceLogin(false);
	}

	@Test
	public void welcomeThenAutoLoginWithTheSavedPassword() throws Exception {
		// The user logs in once so that the account and password are saved for the launch that
		// follows the restart.
		Store.User user = newUser("钱七");
		login(user);
		restart();
		LoginActivity login = StartTest.launch(null);
		// A launch with no intent after a restart shows the welcome view and fills in the saved
		// account, then goes on to the main screen by itself.
		assertEquals(View.VISIBLE, login.findViewById(R.id.welcome).getVisibility());
		assertEquals(user.account, ((TextView) login.findViewById(R.id.login_account_edittext)).getText().toString());
		mainOf(login);
		// The automatic login must leave the app holding the same session the server gave this
		// user.
		assertEquals(user.session, BaseApplication.getInstance().getSessionKey());

		// A second launch while still logged in finishes the login screen at once and forwards to
		// the main screen.
		LoginActivity again = StartTest.launch(null);
		assertTrue(again.isFinishing());
		assertEquals(VolunteerMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** 游客: the tabs with no one's conversations, and the activities to browse from the hub. */
	@Test
	public void aVisitorBrowsesTheTabs() throws Exception {
		// Another user's activity is created first, so the visitor's activity list has something
		// to show.
		ActivityJobsTest.createAct(newUser("李四"), "公园护绿");
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = StartTest.launch(null);
		click(login, R.id.btn_visitor);
		VolunteerMainActivity main = start(VolunteerMainActivity.class, mainOf(login));
		// Tab 1 holds the conversations, which a visitor does not have, so only the empty view
		// shows.
		tab(main, 1);
		assertTrue(main.findViewById(R.id.message_empty).isShown());
		waitForText(fromHub(main, R.id.news_activity, NewsActActivity.class), "公园护绿");
	}

	/** Two users take turns on one device: 我 → 更多设置 → 退出, then the other logs in and lands on 我 as itself. */
	@Test
	public void logOutAndInAgainAlternatingTwoUsers() throws Exception {
		Store.User a = newUser("孙八"), b = newUser("周九");
		Intent next = null;
		// Alternating a, b, a, b checks that each login replaces the previous user's name and id
		// rather than keeping the first one.
		for (Store.User user : new Store.User[] { a, b, a, b }) {
			prefs().edit().putBoolean("client_first_open", false).commit();
			// The first pass launches with no intent; later passes reuse the intent that logging
			// out started, as the app itself would.
			LoginActivity login = StartTest.launch(next);
			type(login, R.id.login_account_edittext, user.account);
			type(login, R.id.login_password_edittext, user.password);
			click(login, R.id.btn_login);
			VolunteerMainActivity main = start(VolunteerMainActivity.class, mainOf(login));
			// The 我 tab reads the profile as it opens: it is opened once the profile is here.
			waitUntil(() -> BaseApplication.getInstance().getNewUserInfo() != null);
			tab(main, 3);
			waitForText(main, user.name);
			// The main screen's user id must be this user's ownerid, not the one left over from
			// the previous pass.
			assertEquals(user.ownerid, BaseApplication.getUserId_2());
			click(main, R.id.ll_more_setting);
			MoreSettingActivity more = SettingsJobsTest.next(main, MoreSettingActivity.class);
			click(more, R.id.logout);
			// The logout asks for confirmation; the positive button of the dialog showing that
			// message is pressed.
			SettingsJobsTest.answer(app.getString(R.string.dialog_logout_message), R.id.positiveButton);
			next = waitForStart(more);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void logInWithASavedAccount() throws Exception {
		Store.User a = newUser("孙八"), b = newUser("周九");
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = StartTest.launch(null);
		// Logging in with an empty account sets an error on the account field instead of calling
		// the server.
		click(login, R.id.btn_login);
		assertEquals("账号要填上哦！", ((TextView) login.findViewById(R.id.login_account_edittext)).getError().toString());
		type(login, R.id.login_account_edittext, a.account);
		type(login, R.id.login_password_edittext, a.password);
		click(login, R.id.btn_login);
		mainOf(login);

		BaseApplication.getInstance().getConnectKMsgObject().disconnectToServer();
		login = StartTest.launch(null);
		type(login, R.id.login_account_edittext, b.account);
		type(login, R.id.login_password_edittext, b.password);
		((CheckBox) login.findViewById(R.id.login_remberpassword)).setChecked(false);
		click(login, R.id.btn_login);
		mainOf(login);
		assertEquals("", EncryptUtil.decryptCrypto(app, b.account));

		BaseApplication.getInstance().getConnectKMsgObject().disconnectToServer();
		login = StartTest.launch(null);
		// On the next launch the last account is filled in, but the password is empty and the box
		// stays unchecked, as the second login left them.
		AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.login_account_edittext);
		assertEquals(b.account, account.getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_password_edittext)).getText().toString());
		assertFalse(((CheckBox) login.findViewById(R.id.login_remberpassword)).isChecked());
		// The saved accounts' drop-down: tapping the row of a.
		android.widget.ListView dropDown = new android.widget.ListView(app);
		dropDown.setAdapter(account.getAdapter());
		for (int i = 0; i < account.getAdapter().getCount(); i++) {
			// Only the row whose item equals the first user's account is tapped; the row index is
			// passed as both position and id.
			if (a.account.equals(account.getAdapter().getItem(i))) {
				// As the drop-down's tap does: the text is replaced without filtering the list.
				account.setText(a.account, false);
				account.getOnItemClickListener().onItemClick(dropDown, null, i, i);
			}
		}
		idle();
		assertEquals(a.account, account.getText().toString());
		// Picking a saved account fills in that account's saved password, so the login that
		// follows needs no typing.
		assertEquals(a.password, ((TextView) login.findViewById(R.id.login_password_edittext)).getText().toString());
		click(login, R.id.btn_login);
		mainOf(login);
		assertEquals(a.ownerid, BaseApplication.getUserId_2());
	}

	@Test
	public void signInWithQq() throws Exception {
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = StartTest.launch(null);
		click(login, R.id.login_qq);
		// The tap starts the authorization screen for a result; that result is later handed back
		// to the login screen by hand.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		// The same start is also queued as a plain start; it is taken off here so the later wait
		// for the main screen does not get it.
		shadowOf(login).getNextStartedActivity();
		QQOauthActivity qq = start(QQOauthActivity.class, asked.intent);
		// What the QQ authorization page does on the callback page.
		WebView page = (WebView) qq.findViewById(R.id.QR_code_webview);
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://oauth.vendor.example/auth/callback?code=x");
		// The page's JavaScript interface named "imec" is fetched from the WebView and its
		// showSource method is called by reflection, as the page would call it; setAccessible
		// allows a non-public class.
		Object imec = shadowOf(page).getJavascriptInterface("imec");
		Method showSource = imec.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		// The uid is made unique with nanoTime so that each run signs in as a new account.
		String qqUid = "qq" + System.nanoTime();
		showSource.invoke(imec, "{\"uid\":\"" + qqUid + "\",\"access_token\":\"tok1\",\"nickname\":\"小Q\",\"gender\":\"男\"}");
		assertTrue(qq.isFinishing());
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(qq).getResultIntent());
		mainOf(login);
		// The server keeps the QQ uid as the account; the test expects fromtype 1 and the nickname
		// as the name.
		Store.User user = server.store.findByAccount(qqUid);
		assertEquals(1, user.fromtype);
		assertEquals("小Q", user.name);
		assertEquals(user.ownerid, BaseApplication.getUserId_2());
	}

	@Test
	public void signInWithWeChatNeedsItsClient() throws Exception {
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = StartTest.launch(null);
		click(login, R.id.login_wechat);
		// Without the client's package installed, the tap only shows this toast and starts
		// nothing.
		assertEquals("还没有安装微信，请安装...", toast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Once a package with that name is installed, the tap goes on to authorization.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		String unionid = "wx" + System.nanoTime();
		Bundle value = new Bundle();
		value.putString("uid", "openid1");
		value.putString("unionid", unionid);
		value.putString("access_token", "tok2");
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", "微微");
		info.put("sex", 2);
		// The authorization result is set on UMSocialService before the tap; the uid, unionid and
		// token go in the Bundle and the profile in the map.
		UMSocialService.setOauthResult(value, info);
		try {
			click(login, R.id.login_wechat);
			mainOf(login);
		} finally {
			// The result is cleared in finally so that later tests do not sign in with it.
			UMSocialService.setOauthResult(null, null);
		}
		// The unionid becomes the account on the server, with fromtype 2.
		Store.User user = server.store.findByAccount(unionid);
		assertEquals(2, user.fromtype);
		assertEquals(user.ownerid, BaseApplication.getUserId_2());
	}

	@Test
	public void signUpRefusesATakenMobileAndAWrongCode() throws Exception {
		Store.User taken = newUser("吴十");
		// Setting mobile on the stored user object makes the number count as registered.
		taken.mobile = mobile();
		RegisterAccountActivity register = start(RegisterAccountActivity.class, new Intent(app, RegisterAccountActivity.class));
		type(register, R.id.viewstub_phonenumber_edittext, taken.mobile);
		click(register, R.id.viewstub_code_btn);
		waitForToast("该手机号已注册");
		String mobile = mobile();
		type(register, R.id.viewstub_phonenumber_edittext, mobile);
		click(register, R.id.viewstub_code_btn);
		waitForToast("获取验证码成功");
		// Whichever of "000000" and "111111" differs from the code the server sent is typed, so
		// the code is always wrong.
		type(register, R.id.viewstub_code_edittext, "000000".equals(server.store.smsCodes.get(mobile)) ? "111111" : "000000");
		click(register, R.id.viewstub_next_btn);
		waitForToast("校验验证码失败，请稍后重试...");
		// A failed check keeps the user on the first sign-up step, still titled "注册", and the
		// number is not marked verified.
		assertEquals("注册", ((TextView) register.findViewById(R.id.topbar_title)).getText().toString());
		assertFalse(server.store.verifiedMobiles.contains(mobile));
	}

	/**
	 * Selects the first row equal to the item and idles so the selection listener runs; fails if
	 * the spinner does not offer it.
	 */
	private static void pick(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	@Test
	public void registerWithDetailsAndAnOrganization() throws Exception {
		final RegisterFillDetailActivity fill;
		// As on a device, the screen is laid out (its spinners select their first row) before the
		// server answers.
		synchronized (server.store) {
			fill = Robolectric.buildActivity(RegisterFillDetailActivity.class).setup().get();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// The organization spinner has more than one row only once the server's reply has filled
		// it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) fill.findViewById(R.id.fillarea_spinner1)).getCount() > 1;
			}
		});
		// The account takes the last six digits of nanoTime, keeping it short and varying from run
		// to run.
		String account = "reg" + System.nanoTime() % 1000000;
		type(fill, R.id.register_fillaccount_edit, account);
		type(fill, R.id.register_fillpassword_edit, "abc456");
		type(fill, R.id.register_fillconfirmpassword_edit, "abc456");
		type(fill, R.id.fillname_edit, "冯二");
		pick((Spinner) fill.findViewById(R.id.fillsex_spinner), "女");
		pick((Spinner) fill.findViewById(R.id.fillarea_spinner1), "成都市志愿者协会");
		pick((Spinner) fill.findViewById(R.id.fillarea_spinner2), "锦江区志愿服务队");
		// This number differs from the accepted one only in its last digit; the form refuses it
		// with an error on the field and sends nothing.
		type(fill, R.id.fillidentity_edit, "510104199003071238");
		click(fill, R.id.rightButton);
		assertEquals("身份证号码有误！", ((TextView) fill.findViewById(R.id.fillidentity_edit)).getError().toString());
		type(fill, R.id.fillidentity_edit, "510104199003071237");
		click(fill, R.id.rightButton);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fill.isFinishing();
			}
		});
		assertEquals("注册成功！", toast());
		Store.User user = server.store.findByAccount(account);
		assertEquals("冯二", user.name);
		assertEquals(2, user.sex);
		// The server stores the first six digits of the ID number as dcode and the next eight as
		// the birth date, with the sex picked in the form.
		assertEquals("510104", user.dcode);
		assertEquals("1990-03-07", user.birth);
		assertTrue(server.store.login(account, "abc456") != null);
	}

	@Test
	public void completeTheVolunteerProfileWithAPhoto() throws Exception {
		Store.User user = newUser("陈三");
		login(user);
		// The volunteer server's account of the signed-in user (nothing in the app sets it).
		GlobalValue.sRegistVtinfo.uid = user.account;
		GlobalValue.sRegistVtinfo.uname = user.name;
		final RegisterDetailActivity detail = start(RegisterDetailActivity.class, new Intent(app, RegisterDetailActivity.class));
		// The area spinner being non-empty shows that the screen's first server reply has arrived.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) detail.findViewById(R.id.area_spinner)).getCount() > 0;
			}
		});
		click(detail, R.id.head_image_layout);
		SelectPicActivity select = start(SelectPicActivity.class, shadowOf(detail).getNextStartedActivity());
		click(select, R.id.select_pic_album);
		File photo = new File(app.getFilesDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		// An 8×8 PNG is written to the app's files dir and returned as the album's result, as a
		// gallery pick would be.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		final UploadImage upload = start(UploadImage.class, shadowOf(select).getNextStartedActivity());
		click(upload, R.id.uploadImage);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		// The upload screen has finished; idling delivers its result to the profile screen before
		// the form is filled in.
		idle();
		type(detail, R.id.email_edit, "chen@example.com");
		type(detail, R.id.identity_edit, "510104199003071237");
		type(detail, R.id.postal_address_edit, "成都市红星路1号");
		type(detail, R.id.telephone_edit, "13900001111");
		pick((Spinner) detail.findViewById(R.id.area_spinner1), "成都市志愿者协会");
		pick((Spinner) detail.findViewById(R.id.area_spinner2), "青羊区志愿服务队");
		click(detail, R.id.regist_btn);
		Intent next = waitForStart(detail);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, GlobalValue.sRegistVtinfo.vstatus);
		// The last profile the server stored is this one; its picture must be the uploaded file's
		// URL, and its organization is the three levels joined by "-".
		JSONObject saved = server.store.volunteer.get("volunteer").get(server.store.volunteer.get("volunteer").size() - 1);
		assertEquals(user.account, saved.getString("uid"));
		assertTrue(saved.getString("pic"), saved.getString("pic").startsWith("http"));
		assertEquals("四川省志愿者联合会-成都市志愿者协会-青羊区志愿服务队", saved.getJSONArray("organizes").getJSONObject(0).getString("orgname"));
		assertEquals("510104199003071237", user.idcard);

	}

	/** A saved profile shows again: its call flag, and its area with the teams of that area. */
	@Test
	public void theVolunteerProfileShowsItsSavedCallFlagAndArea() throws Exception {
		Store.User user = newUser("褚五");
		login(user);
		GlobalValue.sRegistVtinfo.uid = user.account;
		// sk 0 is stored, which the screen must show as "否" in the call spinner.
		JSONObject saved = new JSONObject();
		saved.put("uid", user.account);
		saved.put("sk", 0);
		saved.put("orgname", "贵州省志愿者联合会-贵阳市志愿者协会-南明区志愿服务队");
		// A second province's teams after the seed's, for this test alone.
		String[][] depts = { { "52", "", "贵州省志愿者联合会" }, { "5201", "52", "贵阳市志愿者协会" }, { "520102", "5201", "南明区志愿服务队" } };
		// The store is changed under its own lock so that the server does not read it
		// half-written.
		synchronized (server.store) {
			server.store.volunteer.get("volunteer").add(saved);
			for (int i = 0; i < depts.length; i++) {
				JSONObject dept = new JSONObject();
				dept.put("id", 90 + i);
				dept.put("dcode", depts[i][0]);
				dept.put("parent", depts[i][1]);
				dept.put("name", depts[i][2]);
				server.store.depts.put(depts[i][0], dept);
			}
		}
		try {
			final RegisterDetailActivity detail = start(RegisterDetailActivity.class, new Intent(app, RegisterDetailActivity.class));
			final Spinner area = (Spinner) detail.findViewById(R.id.area_spinner), team = (Spinner) detail.findViewById(R.id.area_spinner2);
			waitUntil(() -> area.getCount() > 1);
			// The profile's request races the areas': it is asked for again, as on a device where it comes after them.
			Method init = RegisterDetailActivity.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(detail);
			waitUntil(() -> "否".equals(((Spinner) detail.findViewById(R.id.call_139_Spinner)).getSelectedItem()));
			waitUntil(() -> "南明区志愿服务队".equals(team.getSelectedItem()));
			assertEquals("贵州省志愿者联合会", area.getSelectedItem());
		} finally {
			// The added departments are taken out again so that other tests see only the seeded
			// list.
			synchronized (server.store) {
				server.store.depts.keySet().removeAll(Arrays.asList("52", "5201", "520102"));
			}
		}
	}

	@Test
	public void resetThePasswordThenLogInWithIt() throws Exception {
		Store.User user = newUser("郑一");
		// Setting a mobile on the user lets the password reset find the account by that number.
		user.mobile = mobile();
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = StartTest.launch(null);
		click(login, R.id.btn_forgotpassword);
		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		type(forgot, R.id.viewstub_phonenumber_edittext, user.mobile);
		// The same right button sends the code on the first step and checks it on the second; the
		// texts waited for show which step is up.
		click(forgot, R.id.rightButton);
		waitForText(forgot, "获取验证码");
		// The code typed is the one the server recorded for this mobile.
		type(forgot, R.id.viewstub_code_edittext, server.store.smsCodes.get(user.mobile));
		click(forgot, R.id.rightButton);
		waitForText(forgot, "设置新密码");
		type(forgot, R.id.viewstub_newpassword_edittext, "newpw99");
		type(forgot, R.id.viewstub_confirmpassword_edittext, "newpw99");
		click(forgot, R.id.viewstub_password_btn);
		Intent back = waitForStart(forgot);
		// The reset changes the password on the stored user object itself.
		assertEquals("newpw99", user.password);

		// The login screen is started with the intent the reset screen sent, and the new password
		// logs in by mobile.
		login = StartTest.launch(back);
		type(login, R.id.login_account_edittext, user.mobile);
		type(login, R.id.login_password_edittext, "newpw99");
		click(login, R.id.btn_login);
		mainOf(login);
	}

	private static void confirm(String message) {
		// The latest dialog must be showing and contain the message; otherwise the assertion
		// reports every text the dialog shows.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(screenOf(dialog), dialog.isShowing() && screenOf(dialog).contains(message));
		dialog.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	/**
	 * Joins every text under the dialog's decor view, each followed by '|', in depth-first order.
	 */
	private static String screenOf(android.app.Dialog dialog) {
		StringBuilder texts = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	/**
	 * Buttons are TextViews too, so their labels are collected along with the messages.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void theCheckLoginBroadcastLogsInAgain() throws Exception {
		final Store.User user = newUser("蒋五");
		login(user);
		// The session at the first login, against which the new one is compared.
		final String before = user.session;
		BaseApplication.getInstance().getConnectKMsgObject().disconnectToServer();
		// The system restarts the message service (no intent): it asks the app to log in again.
		Robolectric.buildService(com.dorbelor.pm.main.JuJuService.class).create().get().onStartCommand(null, 0, 1);
		// A new login at the relay, whose session the app now uses.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Done only when the server has issued a new session and the app has taken it up.
				return !before.equals(user.session) && user.session.equals(BaseApplication.getInstance().getSessionKey());
			}
		});
		// GetKMsgCurrentState must read 5 once the service's login has finished.
		assertEquals(5, BaseApplication.getInstance().getConnectKMsgObject().GetKMsgCurrentState());
	}

	@Test
	public void aLoginElsewhereForcesThisOneOffline() throws Exception {
		Store.User user = newUser("沈六");
		user.mobile = mobile();
		VolunteerMainActivity main = start(VolunteerMainActivity.class, login(user));
		waitForText(main, "我参加的");
		// The running task is set up with the main screen on top, so that a lookup of running
		// tasks finds it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// The same account signs in on another phone.
		HttpURLConnection other = (HttpURLConnection) new URL(ConfigUtils.getValue("KMsg_Server") + "login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(("{\"account\":\"" + user.account + "\",\"password\":\"abc123\",\"appid\":10243074}").getBytes("UTF-8"));
		assertEquals(200, other.getResponseCode());
		// Waits for a dialog whose texts contain "被迫下线" before confirming it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && screenOf(ShadowDialog.getLatestDialog()).contains("被迫下线");
			}
		});
		confirm("您的账号已在其他设备登录，您已被迫下线");
		// After confirmation the main screen starts the login screen and finishes.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** A reply of 403 (the session is no longer the server's: a login elsewhere) sends the user back to the login screen. */
	@Test
	public void staleSessionSendsTheUserBackToLogin() throws Exception {
		Store.User user = newUser("被顶下线");
		login(user);
		MyInfoActivity screen = start(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
		// Logging in again on the server gives a new session, so the one the app holds is no
		// longer valid.
		server.store.login(user.account, user.password);
		// Holds whatever either callback receives; it must stay null because the callback is never
		// given a value.
		final String[] told = new String[1];
		RequestHelper.getInstance().getMyInfo(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				told[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				told[0] = msg;
			}
		});
		// The 403 reply makes the app leave the current screen for the login screen and clear its
		// once-logged-in flag.
		Intent next = waitForStart(screen);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertFalse(BaseApplication.getInstance().isOnceLogin());
		assertNull(told[0]);
	}
}
