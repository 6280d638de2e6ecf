/*
 * Robolectric tests that drive the app's settings screens the way a user would. Each test signs a
 * user in through the AppTest helpers, opens screens by clicking rows, and follows each started
 * intent with next, which checks the target class and then starts that activity with the same
 * intent. The static helpers here answer the app's dialogs, write picture files where a gallery or
 * camera would, and script the UMSocialService sign-in result. Results are checked on the screen's
 * text, in the shared preferences and in the records of the server store that the test holds.
 * Tests that need pushed messages create JuJuService from the intent the app recorded, because
 * Robolectric only records started services and does not run them.
 */
package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.activity.MoreSettingActivity;
import com.dorbelor.pm.activity.MyInfoActivity;
import com.dorbelor.pm.activity.SettingActivity;
import com.dorbelor.pm.main.JuJuService;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.message.storage.ChatMessageStorage;
import com.message.ui.activity.ChatBackgroundSettingActivity;
import com.message.ui.activity.SettingDetailActivity;
import com.message.ui.activity.SettingDetailMoreActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.QRCodeUtil;
import com.message.ui.view.CustomAlertDialog;
import com.pelnodor.BaseApplication;
import com.umeng.socialize.controller.UMSocialService;

import standin.Store;

/**
 * The settings jobs run as a user runs them: the screens the app opens, with the
 * intents it sends, against the stand-in server.
 */
public class SettingsJobsTest extends AppTest {

	/** A build of this app with versionCode 2: its binary manifest in an APK (made with aapt). */
	static final String NEWER_APK = "UEsDBBQAAgAIAAAAIQBksbFzhgEAAKQDAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJWSzS5DQRzFz/SqlhYVFj53Vha3iA1LrEUisRCb6gcNvZrbEksPYOEZxANYWXsES89igd9M52pdkTCTc2fu+Z//18wEyushkIwWtJeRSuqPo4H9HFgHh+AO3IM38A5KRtoB1+AWPIFn8AJeQUFXqitWR01dKNI23xrMT8uuKmo5y6SqMC21sZzD7ONxpoNvamn2D6okW/QVO8cugouxNFmlZZ2qy2xrU2Vmh7inaFsoOwpT+tBnLcO3yVfGUkdX/hFXLlsbvoquohOXfwbmnL+uGihjIm3p0nVQ+6X2//j0zzDv6o/gG66+LtyUrz0kXh3vyGWwEUM6vkBzjE+MMtAa3Aq7Ya2yhh5SBsuGuz3bv62rSVRbW3Iv0o3JU7M0nzFmAcRZYzpApuR4npo+GEOsWfsP/zjA2zHKfpqZ8yeZ9au15Xl2Gc/xxFR0/SooJvEGdIue45lrzOvGvD3n+uhxhb6Pxnuc87XcSMrX1rvkYyb1Tvh6kxH4XtOahB9K9WpSfHI2n1BLAQIXAxQAAgAIAAAAIQBksbFzhgEAAKQDAAATAAAAAAAAAAAAIAC2gQAAAABBbmRyb2lkTWFuaWZlc3QueG1sUEsFBgAAAAABAAEAQQAAALcBAAAAAA==";

	/**
	 * Runs after every test, so an OAuth result scripted by one test cannot answer a sign-in in
	 * the next.
	 */
	@After
	public void forgetSignIn() {
		// Passing null for both the bundle and the info map clears whatever scriptSina stored.
		UMSocialService.setOauthResult(null, null);
	}

	/** 设置, as the personal centre's settings row opens it. */
	SettingActivity settings(Store.User user) throws Exception {
		// Reaches settings only through the UI: sign in, pick tab 4, then follow the settings row.
		// Each helper below depends on the screen the one before it left.
		VolunteerMainActivity main = home(user);
		tab(main, 4);
		click(main, R.id.userinfo_settings_layout);
		return next(main, SettingActivity.class);
	}

	/** The screen that this one starts next, started as the app starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Takes the intent the current screen started, checks its target class before using it,
		// and then starts that class with the intent. The new screen therefore gets exactly the
		// extras the app put in.
		Intent intent = waitForStart(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Presses a button of the question the app shows with this message. */
	static void answer(String message, int button) throws Exception {
		// Waits until the newest dialog is a CustomAlertDialog, is showing and has this exact
		// message text. A different dialog, a hidden one or another prompt keeps it waiting, so a
		// stale dialog is never answered.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
		// The button id is looked up inside the dialog's own views; the callers pass
		// R.id.positiveButton.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Lets the main looper run whatever the button's handler posted before the caller checks
		// any results.
		idle();
	}

	static String text(Activity activity, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// screen has no such view.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A picture file as the gallery or the camera leaves it. */
	static File picture(File file) throws Exception {
		// Creates any missing directories first, because FileOutputStream fails when the parent
		// folder is absent.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A 40×30 ARGB_8888 bitmap written as PNG gives a small but real image file, enough for
		// code that decodes or measures it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** What the Sina sign-in (the UMeng stand-in) answers for this account. */
	static void scriptSina(String uid, String name) {
		// The uid goes in the Bundle and the profile fields go in the info map. The access token
		// is made from the uid, so each scripted account gets its own token.
		Bundle value = new Bundle();
		value.putString("uid", uid);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("screen_name", name);
		info.put("access_token", "token" + uid);
		info.put("profile_image_url", "");
		info.put("gender", 1);
		// Stored statically on UMSocialService and kept until forgetSignIn clears it after the
		// test.
		UMSocialService.setOauthResult(value, info);
	}

	/** The Me tab shows my name and opens more settings: version, clear the cache, log out. */
	@Test
	public void meTabAndMoreSettings() throws Exception {
		Store.User me = newUser("张三");
		VolunteerMainActivity main = home(me);
		tab(main, 3);
		waitForText(main, "张三");
		// Written into the image directory before the more-settings screen opens, so the cache it
		// measures cannot be empty.
		File old = picture(new File(FileUtil.GetImagePath(), "old.png"));
		click(main, R.id.ll_more_setting);
		MoreSettingActivity more = next(main, MoreSettingActivity.class);
		assertEquals("1.0", text(more, R.id.version));
		// The picture above makes the displayed size non-zero, so the later "0B" proves that the
		// clear really ran.
		assertFalse(text(more, R.id.cache_size).equals("0B"));
		click(more, R.id.ll_clear_cache);
		answer(app.getString(R.string.dialog_clearmemory_message), R.id.positiveButton);
		assertEquals("0B", text(more, R.id.cache_size));
		// Clearing must delete real files, not just reset the label.
		assertFalse(old.exists());
		click(more, R.id.logout);
		answer(app.getString(R.string.dialog_logout_message), R.id.positiveButton);
		assertEquals(LoginActivity.class.getName(), waitForStart(more).getComponent().getClassName());
		// The state is read from the app-wide connection object, so this checks that logout acted
		// on the shared instance.
		assertEquals(4, BaseApplication.getInstance().getConnectKMsgObject().GetKMsgCurrentState());
	}

	/**
	 * The personal centre (the 我的 tab) shows name, points, hours and my QR code, takes a
	 * background from the gallery and opens the settings.
	 */
	@Test
	public void personalCentre() throws Exception {
		Store.User me = newUser("张三");
		// Points and hours are set on the server record before sign-in so the app loads them. The
		// screen shows them as floats with one decimal: 12 shows as "12.0分" and 30 as "30.0".
		me.points = 12;
		me.hours = 30;
		VolunteerMainActivity main = home(me);
		tab(main, 4);
		assertEquals("张三", text(main, R.id.userinfo_name_text));
		assertEquals("12.0分", text(main, R.id.userinfo_score_text));
		assertEquals("30.0", text(main, R.id.userinfo_servicetime_text));
		ImageView code = (ImageView) main.findViewById(R.id.userinfo_barcode_image);
		// Decodes the bitmap the screen shows and compares it with the string
		// CreateVolunteerQRCode builds for this user's nhvaid. Any other picture fails the check.
		assertEquals(QRCodeUtil.CreateVolunteerQRCode(me.nhvaid), QRCodeUtil.scanningImage(((BitmapDrawable) code.getDrawable()).getBitmap()));
		click(main, R.id.userinfo_mycenter_edit);
		// Takes the gallery request the edit button started, so the result below is sent to that
		// same request.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		File photo = picture(new File(app.getExternalFilesDir(null), "bg.png"));
		// Sends a file Uri back the way a gallery would, which reaches the activity's
		// onActivityResult.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		String key = me.account + "_center_bg";
		waitUntil(() -> ("file://" + photo.getPath()).equals(prefs().getString(key, "")));
		click(main, R.id.userinfo_settings_layout);
		assertEquals("1.0", text(next(main, SettingActivity.class), R.id.setting_version));
	}

	/** A notice that carries index 4 (the star review), tapped, selects 我的 and reloads my info. */
	@Test
	public void starReviewNoticeOpensThePersonalCentre() throws Exception {
		Store.User me = newUser("张三");
		// Built with an ActivityController rather than home() so the test can later send the
		// activity a new intent, as a tapped notification does.
		ActivityController<VolunteerMainActivity> main = Robolectric.buildActivity(VolunteerMainActivity.class, login(me)).setup();
		// Creates the service from the intent the app started. Without it nothing would receive
		// the relayed message.
		Robolectric.buildService(JuJuService.class, shadowOf((Application) app).getNextStartedService()).create();
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo() != null);
		// Changed on the server after the first load, so the value 20 can only appear if the
		// notice makes the app reload the user's info.
		me.points = 20;
		me.grade = 3;
		server.relay.sendSystemMessage(20201641, me.ownerid, 1, "{\"type\":3,\"content\":\"星级审核通过\"}");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		// Delivers the intent held by the notification's PendingIntent to the running activity,
		// which is what tapping the notice does.
		main.newIntent(shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent());
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo().getPoints() == 20);
		assertTrue(main.get().findViewById(R.id.userinfo_score_text).isShown());
		assertEquals("20.0分", text(main.get(), R.id.userinfo_score_text));
		assertEquals(3f, ((RatingBar) main.get().findViewById(R.id.userinfo_ratingBar)).getRating(), 0f);
		// Child 4 of the tab bar is the 我的 tab; blue text on it shows that the tab is selected.
		assertEquals(app.getColor(R.color.blue), ((TextView) ((ViewGroup) main.get().findViewById(R.id.fragmentLayout)).getChildAt(4)
				.findViewById(R.id.fragment_text)).getCurrentTextColor());
	}

	/** Nickname, gender and signature, from the profile screen and my home page. */
	@Test
	public void editNicknameGenderAndSignature() throws Exception {
		Store.User me = newUser("张三");
		home(me);
		// Started with a null intent after home() has signed the user in.
		MyInfoActivity info = start(MyInfoActivity.class, null);
		click(info, R.id.ll_nickname);
		UserInfoDetailsActivity name = next(info, UserInfoDetailsActivity.class);
		type(name, R.id.nickname_edit, "张小三");
		click(name, R.id.rightButton);
		// The right button saves the field and closes the screen. The check then reads the same
		// Store.User object the server updated.
		waitUntil(() -> name.isFinishing());
		assertEquals("张小三", me.name);

		click(info, R.id.ll_gender);
		UserInfoDetailsActivity gender = next(info, UserInfoDetailsActivity.class);
		click(gender, R.id.cb_male);
		waitUntil(() -> gender.isFinishing());
		assertEquals(1, me.sex);

		// Opened directly with userinfo_index 4, which selects the signature form.
		UserInfoDetailsActivity signature = start(UserInfoDetailsActivity.class,
				new Intent(app, UserInfoDetailsActivity.class).putExtra("userinfo_index", 4));
		type(signature, R.id.signature_edit, "乐于助人");
		click(signature, R.id.rightButton);
		waitUntil(() -> signature.isFinishing());
		assertEquals("乐于助人", me.info);
		info = start(MyInfoActivity.class, null);
		assertEquals("张小三", text(info, R.id.nickname));
		assertEquals("男", text(info, R.id.gender));
	}

	/** A wrong old password is refused; the right one changes it, and the new one logs in. */
	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		Store.User me = newUser("张三");
		SettingActivity settings = settings(me);
		click(settings, R.id.setting_changePassword_layout);
		UserInfoDetailsActivity change = next(settings, UserInfoDetailsActivity.class);
		// abc999 is not the account's password. The test takes abc123 to be the password the
		// account was created with.
		type(change, R.id.old_password, "abc999");
		type(change, R.id.new_password, "new456");
		type(change, R.id.confirm_password, "new456");
		click(change, R.id.submit_password);
		waitUntil(() -> "原密码错误".equals(toast()));
		// Only the old password is typed again; the new and confirm fields keep "new456".
		type(change, R.id.old_password, "abc123");
		click(change, R.id.submit_password);
		// A successful change sends the user back to the login screen, and the new password must
		// be used there.
		LoginActivity login = next(change, LoginActivity.class);
		assertEquals("new456", me.password);
		type(login, R.id.login_account_edittext, me.account);
		type(login, R.id.login_password_edittext, "new456");
		click(login, R.id.btn_login);
		assertEquals(VolunteerMainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
	}

	/** Feedback from the Me tab reaches the server. */
	@Test
	public void sendFeedback() throws Exception {
		Store.User me = newUser("张三");
		VolunteerMainActivity main = home(me);
		tab(main, 3);
		click(main, R.id.ll_feedback);
		UserInfoDetailsActivity feedback = next(main, UserInfoDetailsActivity.class);
		type(feedback, R.id.edit_userinfofeedback, "希望增加夜间模式");
		click(feedback, R.id.rightButton);
		waitUntil(() -> feedback.isFinishing());
		assertEquals("反馈成功!", toast());
		// Reads the newest report, so reports left by earlier tests do not affect the check.
		JSONObject report = server.store.reports.get(server.store.reports.size() - 1);
		assertEquals("feedback", report.getString("kind"));
		assertEquals("希望增加夜间模式", report.getString("content"));
		assertEquals(me.ownerid, report.getLongValue("reporter"));
	}

	/** Bind a mobile with the SMS code (a wrong code first), then unbind it. */
	@Test
	public void bindAndUnbindMobileWithSmsCode() throws Exception {
		Store.User me = newUser("张三");
		SettingActivity settings = settings(me);
		click(settings, R.id.setting_binding_mobile_layout);
		SettingDetailActivity mobile = next(settings, SettingDetailActivity.class);
		click(mobile, R.id.btn_bind_mobile);
		UserInfoDetailsActivity enter = next(mobile, UserInfoDetailsActivity.class);
		// Makes an 11-digit number that is unlikely to clash between runs. For a non-negative
		// nanoTime of 123456789: 123456789 % 90000000 = 33456789, plus 10000000 = 43456789, giving
		// "13943456789".
		String number = "139" + (10000000 + System.nanoTime() % 90000000);
		type(enter, R.id.edit_bind_mobile, number);
		click(enter, R.id.rightButton);
		SettingDetailMoreActivity verify = next(enter, SettingDetailMoreActivity.class);
		// Seven digits, which cannot match the code the server stored for this number, so the app
		// must show its error toast.
		type(verify, R.id.edit_verifycode, "1234567");
		click(verify, R.id.btn_submit);
		waitUntil(() -> "验证码错误".equals(toast()));
		// Uses the code the server recorded for this number, as the SMS would carry it.
		type(verify, R.id.edit_verifycode, server.store.smsCodes.get(number));
		click(verify, R.id.btn_submit);
		MyInfoActivity info = next(verify, MyInfoActivity.class);
		assertEquals(number, me.mobile);
		assertEquals(number, text(info, R.id.mobile));

		// Clicks the same settings activity again; it stays reachable because the test holds it,
		// so the unbind starts from that row.
		click(settings, R.id.setting_binding_mobile_layout);
		mobile = next(settings, SettingDetailActivity.class);
		assertEquals(number, text(mobile, R.id.binded_mobile_phone));
		click(mobile, R.id.btn_unbind_mobile);
		verify = next(mobile, SettingDetailMoreActivity.class);
		type(verify, R.id.edit_verifycode, server.store.smsCodes.get(number));
		click(verify, R.id.btn_submit);
		info = next(verify, MyInfoActivity.class);
		// Unbinding leaves an empty string on the server, and the profile row goes back to its
		// "绑定" label.
		assertEquals("", me.mobile);
		assertEquals("绑定", text(info, R.id.mobile));
	}

	/**
	 * A Sina user binds a mobile and a password from the main screen's prompt and can
	 * log in with them; the share settings then unbind Sina.
	 */
	@Test
	public void sinaUserBindsMobileThenUnbindsSina() throws Exception {
		String uid = "sina" + System.nanoTime();
		scriptSina(uid, "微博用户");
		// Committed before the login screen is built, so the flag is already stored when that
		// screen starts.
		prefs().edit().putBoolean("client_first_open", false).commit();
		// Built directly with no intent, as the app's first screen would be.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_sina);
		VolunteerMainActivity main = start(VolunteerMainActivity.class, waitForStart(login));
		// Shown on the main screen for an account that has no mobile; the prompt's text must match
		// exactly.
		answer("绑定手机号可以用于登录热闹吧以及找回密码!", R.id.positiveButton);
		UserInfoDetailsActivity bind = next(main, UserInfoDetailsActivity.class);
		String number = "138" + (10000000 + System.nanoTime() % 90000000);
		type(bind, R.id.mobile_edittext, number);
		click(bind, R.id.code_btn);
		// The app's reply, not only the server's code, so that no late toast follows the bind's.
		waitUntil(() -> "获取验证码成功".equals(toast()));
		type(bind, R.id.code_edittext, server.store.smsCodes.get(number));
		type(bind, R.id.password_edittext, "pass123");
		type(bind, R.id.confirm_password_edittext, "pass123");
		click(bind, R.id.bind_btn);
		waitUntil(() -> bind.isFinishing());
		assertEquals("绑定成功", toast());
		// The scripted uid becomes the account name on the server.
		Store.User me = server.store.findByAccount(uid);
		assertEquals(number, me.mobile);
		assertEquals("pass123", me.password);

		MoreSettingActivity more = start(MoreSettingActivity.class, null);
		click(more, R.id.ll_share_setting);
		SettingDetailActivity share = next(more, SettingDetailActivity.class);
		assertEquals("微博用户", text(share, R.id.sina_name));
		// The Sina row unbinds when it is tapped, which clears both the label and the stored
		// "sina_name".
		click(share, R.id.ll_sina);
		assertEquals("未绑定", text(share, R.id.sina_bind));
		assertEquals("", prefs().getString("sina_name", ""));
	}

	/** A user with a mobile links a Sina account (scripted sign-in) and unlinks it. */
	@Test
	public void linkAndUnlinkSinaAccount() throws Exception {
		Store.User me = newUser("张三");
		// Set on the server record before sign-in, so the app treats the user as having a mobile.
		me.mobile = "137" + (10000000 + System.nanoTime() % 90000000);
		home(me);
		MoreSettingActivity more = start(MoreSettingActivity.class, null);
		click(more, R.id.ll_relate_account);
		UserInfoDetailsActivity accounts = next(more, UserInfoDetailsActivity.class);
		// Waits for the empty-list text, so the list has loaded before the sign-in is scripted and
		// tapped.
		waitForText(accounts, "暂无关联账号");
		String uid = "sina" + System.nanoTime();
		scriptSina(uid, "微博用户");
		click(accounts, R.id.ll_sina);
		answer("绑定帐号后，多个帐号信息统一", R.id.positiveButton);
		waitUntil(() -> "已关联".equals(text(accounts, R.id.relate_sina)));
		assertFalse(screen(accounts).contains("暂无关联账号"));
		Store.User sina = server.store.findByAccount(uid);
		// links maps the linked account's ownerid to the main account's ownerid. Long.valueOf
		// boxes the expected value so it compares equal to the boxed map value.
		assertEquals(Long.valueOf(me.ownerid), server.store.links.get(sina.ownerid));
		click(accounts, R.id.relate_sina);
		answer("您已经关联了新浪微博帐号，是否取消关联？", R.id.positiveButton);
		waitUntil(() -> "未关联".equals(text(accounts, R.id.relate_sina)));
		// Unlinking removes the map entry, not just its value.
		assertFalse(server.store.links.containsKey(sina.ownerid));
		assertTrue(screen(accounts).contains("暂无关联账号"));
	}

	/** A privacy switch is stored on the server; the blacklist row opens page 11. */
	@Test
	public void privacySwitchesAndBlacklist() throws Exception {
		Store.User me = newUser("张三");
		SettingActivity settings = settings(me);
		click(settings, R.id.setting_privacy_layout);
		SettingDetailActivity privacy = next(settings, SettingDetailActivity.class);
		click(privacy, R.id.privacy_canbefound);
		// Each switch is waited on before the next is clicked, so the two server updates never
		// overlap.
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo().getFind() == 1);
		click(privacy, R.id.privacy_canbegetdynamicmsg);
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo().getDynamic() == 1);
		assertEquals(1, me.find);
		assertEquals(1, me.dynamic);
		click(privacy, R.id.privacy_blacklist);
		// The blacklist opens the details screen with userinfo_index 11. The default 0 makes a
		// missing extra fail the check.
		assertEquals(11, waitForStart(privacy).getIntExtra("userinfo_index", 0));
	}

	/** With the sound turned off, a message is notified with vibration only. */
	@Test
	public void notificationSettingsReachTheNotification() throws Exception {
		Store.User me = newUser("张三");
		login(me);
		Robolectric.buildService(JuJuService.class, shadowOf((Application) app).getNextStartedService()).create();
		MoreSettingActivity more = start(MoreSettingActivity.class, null);
		click(more, R.id.ll_msg_setting);
		SettingDetailActivity notify = next(more, SettingDetailActivity.class);
		click(notify, R.id.voice);
		// The default true means a missing key also fails, so the click must have stored false.
		assertFalse(prefs().getBoolean("isVoice", true));
		server.relay.sendSystemMessage(20201630, me.ownerid, 1, "明天有志愿活动");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("明天有志愿活动", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Defaults must be exactly DEFAULT_VIBRATE; a DEFAULT_SOUND bit would make this fail.
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
	}

	/** Handset mode, font size, clear the cache and the chat records. */
	@Test
	public void generalSettings() throws Exception {
		Store.User me = newUser("张三"), other = newUser("李四");
		SettingActivity settings = settings(me);
		ChatMessageStorage storage = BaseApplication.getInstance().getChatMessageStorage();
		// Chat storage is keyed by the signed-in user's kid, so the same key is used both to wait
		// for the message and to prove it was cleared.
		String kid = BaseApplication.getInstance().getUserKid();
		server.relay.sendSystemMessage(other.ownerid, me.ownerid, 1, "你好");
		// Waits until the message is stored, so clearing the records later has something to
		// delete.
		waitUntil(() -> !storage.getLastMessages(kid).isEmpty());
		File old = picture(new File(FileUtil.GetImagePath(), "old.png"));
		click(settings, R.id.setting_common_layout);
		SettingDetailActivity common = next(settings, SettingDetailActivity.class);
		click(common, R.id.handset);
		assertTrue(prefs().getBoolean("isHandset", false));
		click(common, R.id.setting_fontsize_layout);
		SettingDetailMoreActivity font = next(common, SettingDetailMoreActivity.class);
		click(font, R.id.setting_fontsize_large_layout);
		// Choosing the large size stores 24 under "TextFontSize"; the default 0 keeps a missing
		// key from passing.
		assertEquals(24f, prefs().getFloat("TextFontSize", 0), 0);
		// Clicked on the common screen the test still holds, after the font screen was opened from
		// it.
		click(common, R.id.setting_clearmemory_layout);
		answer(app.getString(R.string.dialog_clearmemory_message), R.id.positiveButton);
		assertEquals("0B", text(common, R.id.cache));
		assertFalse(old.exists());
		click(common, R.id.setting_clearchatrecord);
		// Clearing chat records asks with the same message string as clearing the cache.
		answer(app.getString(R.string.dialog_clearmemory_message), R.id.positiveButton);
		assertTrue(storage.getLastMessages(kid).isEmpty());
	}

	/** The chat background for all chats (preset, gallery, camera) and for one chat. */
	@Test
	public void chatBackground() throws Exception {
		Store.User me = newUser("张三");
		home(me);
		BaseApplication base = BaseApplication.getInstance();
		// Gets the preference key for the background shared by all chats; the tests read the value
		// stored under that key.
		String all = base.getPublicChatBackground(me.ownerid);
		// Starts the common settings directly with setting_index 3 instead of going through the
		// settings list.
		SettingDetailActivity common = start(SettingDetailActivity.class, new Intent(app, SettingDetailActivity.class).putExtra("setting_index", 3));
		click(common, R.id.setting_chatbackground_layout);
		ChatBackgroundSettingActivity chooser = next(common, ChatBackgroundSettingActivity.class);
		click(chooser, R.id.setting_chat_background_choose_wallpaper_layout);
		pickPreset(next(chooser, SettingDetailMoreActivity.class), 2);
		// Picking preset 2 stores that entry of ConstantUtil2.default_chatbackground under the
		// shared key.
		assertEquals(ConstantUtil2.default_chatbackground[2], prefs().getString(all, null));

		click(chooser, R.id.setting_chat_background_choose_photo_layout);
		File photo = picture(new File(app.getExternalFilesDir(null), "gallery.png"));
		shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		String fromGallery = prefs().getString(all, null);
		// The gallery choice is stored as a path to a file that exists. The path is also the
		// assertion message, so a failure shows it.
		assertTrue(fromGallery, new File(fromGallery).exists());

		click(chooser, R.id.setting_chat_background_take_photo_layout);
		Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// Writes a picture at the EXTRA_OUTPUT Uri the app gave the camera, as a camera would. The
		// result then carries no data Intent.
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
		String fromCamera = prefs().getString(all, null);
		// The camera picture must replace the gallery one under the shared key.
		assertFalse(fromCamera.equals(fromGallery));
		assertTrue(fromCamera, new File(fromCamera).exists());

		ChatBackgroundSettingActivity group = start(ChatBackgroundSettingActivity.class,
				new Intent(app, ChatBackgroundSettingActivity.class).putExtra("contactGroupId", 1001).putExtra("kid", ""));
		click(group, R.id.setting_chat_background_choose_wallpaper_layout);
		pickPreset(next(group, SettingDetailMoreActivity.class), 3);
		// After picking a preset here, this chat no longer uses the shared background.
		assertFalse(base.isPublicChatBackground(me.ownerid, "", 1001));
		assertEquals(ConstantUtil2.default_chatbackground[3], prefs().getString(base.getChatBackground(me.ownerid, "", 1001), null));
		// The one-chat choice must leave the shared background at the camera picture.
		assertEquals(fromCamera, prefs().getString(all, null));
	}

	static void pickPreset(SettingDetailMoreActivity presets, int position) {
		GridView grid = ((PullToRefreshGridView) presets.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Passes the position as both the position and the id, with no view, which is enough to
		// fire the grid's item click listener.
		grid.performItemClick(null, position, position);
		idle();
	}

	/** About, from the Me tab, names the app and its version. */
	@Test
	public void about() throws Exception {
		VolunteerMainActivity main = home(newUser("张三"));
		tab(main, 3);
		click(main, R.id.ll_about_us);
		SettingDetailActivity about = next(main, SettingDetailActivity.class);
		// Compares with the label the package manager loads, so the expected name comes from the
		// manifest.
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), text(about, R.id.abouts_app_name));
		assertEquals("版本 1.0", text(about, R.id.abouts_version));
	}

	/** No newer version says so; a newer one on the server is offered, downloaded and handed to the installer. */
	@Test
	public void checkForUpgrade() throws Exception {
		login(newUser("张三"));
		MoreSettingActivity more = start(MoreSettingActivity.class, null);
		click(more, R.id.ll_version_update);
		// Checked before any newer version is added, so the server's list has nothing newer than
		// this build.
		waitUntil(() -> "已经是最新版本".equals(toast()));
		JSONObject build = new JSONObject();
		build.put("version", 2);
		build.put("methods", 1);
		build.put("file", "hotbar-2.apk");
		// The file is stored under the same name the version record gives, so the download finds
		// it.
		server.store.files.put("hotbar-2.apk", Base64.decode(NEWER_APK, Base64.DEFAULT));
		server.store.versions.add(build);
		// The finally block removes the version record even when a check fails, so later checks
		// against the same store find no newer version.
		try {
			click(more, R.id.ll_version_update);
			answer(app.getString(R.string.dialog_the_newer_version_message), R.id.positiveButton);
			// peek waits without taking the intent; getNextStartedActivity then takes it for the
			// checks.
			waitUntil(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
			Intent install = shadowOf((Application) app).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file must have the same length as the decoded bytes the server held.
			assertTrue(new File(install.getData().getPath()).length() == Base64.decode(NEWER_APK, Base64.DEFAULT).length);
		} finally {
			server.store.versions.remove(build);
		}
	}
}
