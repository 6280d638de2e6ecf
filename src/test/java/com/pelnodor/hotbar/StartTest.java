/*
 * Drives the login, registration and main-tab screens under Robolectric against the test server in
 * `server`. Each test seeds the server first, either through `server.store` or through `post`,
 * which speaks to the HTTP API the way the app does. It then taps through the screens, waiting on
 * asynchronous replies with `waitUntil`/`waitForText`. `launch` reproduces how the launcher opens
 * the login screen, so that both tests and the relaunch after registration share one lifecycle
 * path.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.RegisterAccountActivity;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.message.ui.utils.ConfigUtils;

import standin.Store;

/** The app's start: register, log in through the relay and land on the tabs. */
public class StartTest extends AppTest {

	/** The login screen as the launcher opens it (not resumed when it finishes in onCreate). */
	static LoginActivity launch(Intent intent) {
		// Only create runs at first, because the login screen may finish inside onCreate and start
		// another screen instead.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).create();
		// A screen that finished in onCreate is left unstarted; the caller then reads its next
		// started intent rather than its views.
		if (!screen.get().isFinishing()) {
			screen.start().postCreate(null).resume().visible();
		}
		// Runs the main looper so that work posted during create/resume has run before the caller
		// inspects the screen.
		idle();
		return screen.get();
	}

	/** Calls the backend as another client would (to put things on the server). */
	static String post(String route, JSONObject para) throws Exception {
		// The route is appended straight to the configured API base, so it carries its own query
		// string, such as "activity?method=createActivity".
		HttpURLConnection http = (HttpURLConnection) new URL(ConfigUtils.getValue("Http_Server_API") + route).openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		// The body is a single form field `para` holding the URL-encoded JSON, written as UTF-8.
		out.write(("para=" + URLEncoder.encode(para.toJSONString(), "UTF-8")).getBytes("UTF-8"));
		out.close();
		// The whole reply is read as UTF-8 text; a non-2xx status makes getInputStream throw,
		// which fails the test.
		return new String(http.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The name of the hottest activity that the server recommends to this user now. */
	static String hottest(Store.User user) throws Exception {
		// The request asks for one advert (`number` 1) with the user's session, and the name of
		// element 0 of `data` is returned; an empty `data` array throws here.
		JSONObject para = new JSONObject();
		para.put("ownerid", user.ownerid);
		para.put("session", user.session);
		para.put("number", 1);
		return JSONObject.parseObject(post("activity?method=getActAdvert", para)).getJSONArray("data").getJSONObject(0).getString("actname");
	}

	@Test
	public void registerLogInAndSeeTheTabs() throws Exception {
		// A second, already-registered user who owns an activity and later messages the new user.
		Store.User other = newUser("李四");
		server.store.login(other.account, other.password);
		JSONObject act = new JSONObject();
		act.put("ownerid", other.ownerid);
		act.put("session", other.session);
		act.put("actname", "河滨清扫");
		act.put("acttype", 301);
		post("activity?method=createActivity", act);

		// Clearing `client_first_open` keeps `launch` from being redirected to the first-run
		// guide, so the login screen stays up.
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = launch(null);
		click(login, R.id.btn_register);
		RegisterAccountActivity register = start(RegisterAccountActivity.class, shadowOf(login).getNextStartedActivity());
		// A fresh 11-digit mobile per run, "138" plus eight digits, so registration does not
		// collide with an account an earlier test left on the server.
		final String mobile = "138" + (10000000 + System.nanoTime() % 90000000);
		type(register, R.id.viewstub_phonenumber_edittext, mobile);
		click(register, R.id.viewstub_code_btn);
		// The verification code is requested asynchronously; the test waits until the server has
		// recorded one for this mobile before reading it back.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.smsCodes.containsKey(mobile);
			}
		});
		type(register, R.id.viewstub_code_edittext, server.store.smsCodes.get(mobile));
		click(register, R.id.viewstub_next_btn);
		waitForText(register, "填写信息");
		type(register, R.id.register_fillaccount_edit, "王五");
		type(register, R.id.register_fillpassword_edit, "pass123");
		type(register, R.id.register_fillconfirmpassword_edit, "pass123");
		click(register, R.id.rightButton);
		// Finishing registration starts the login screen again; that intent is kept so the next
		// `launch` uses it.
		Intent back = waitForStart(register);
		Store.User me = server.store.findByAccount(mobile);
		// The message is sent before logging in, so it should already be waiting when the message
		// tab opens.
		server.relay.sendSystemMessage(other.ownerid, me.ownerid, 1, "明天一起去吗");
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("王五", me.name);

		login = launch(back);
		type(login, R.id.login_account_edittext, mobile);
		type(login, R.id.login_password_edittext, "pass123");
		click(login, R.id.btn_login);
		VolunteerMainActivity main = start(VolunteerMainActivity.class, waitForStart(login));
		// Alone on the server, 河滨清扫 is the hottest; other tests' activities may be hotter.
		String hottest = hottest(me);
		waitForText(main, hottest);
		// `screen` joins the visible texts with "|", so this checks the three tab labels appear in
		// this order.
		assertTrue(screen(main), screen(main).contains("消息|发现|我|"));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.fragmentLayout);
		// Tabs are clicked by their index in `fragmentLayout`; children 1 to 3 follow the label
		// order checked above.
		tabs.getChildAt(1).performClick();
		waitForText(main, "明天一起去吗");
		tabs.getChildAt(2).performClick();
		// Idling first lets the tab switch settle, so the assertion sees the new tab rather than
		// the old one.
		idle();
		// The message text must be gone once another tab is shown, which proves the tabs replace
		// each other.
		assertFalse(screen(main).contains("明天一起去吗"));
		waitForText(main, hottest);
		tabs.getChildAt(3).performClick();
		waitForText(main, "王五");
	}

	@Test
	public void aWrongPasswordStaysOnTheLoginScreen() throws Exception {
		Store.User user = newUser("赵六");
		// The same first-open flag as in the other test, so that the login screen is what opens.
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = launch(null);
		type(login, R.id.login_account_edittext, user.account);
		type(login, R.id.login_password_edittext, "wrong1");
		click(login, R.id.btn_login);
		// The rejection arrives as a toast after an asynchronous reply, so the test polls for it
		// rather than checking once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "账号或密码错误".equals(toast());
			}
		});
		// A failed login must not finish the screen or start another.
		assertFalse(login.isFinishing());
	}
}
