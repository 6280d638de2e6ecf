package com.pelnodor.hotbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.http.reqbean.RqRegistVtinfo;
import com.dorbelor.pm.main.VolunteerMainActivity;
import com.dorbelor.pm.utils.GlobalValue;
import com.message.ui.utils.CharacterParser;
import com.message.ui.utils.ConfigUtils;
import com.pelnodor.BaseApplication;
import com.pelnodor.ClassPathManager;
import com.zxing.activity.CaptureActivity;

import standin.StandInServer;
import standin.Store;

/**
 * Base of the job tests: the stand-in server runs in-process on the settings' port, every test
 * gets a fresh Application (Robolectric), and the app's process-wide singletons from the previous
 * test are dropped afterwards, as a new process would start without them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;
	private static int users;

	protected Context app;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = StandInServer.start(URI.create(ConfigUtils.getValue("Http_Server_API")).getPort());
		}
		app = RuntimeEnvironment.getApplication();
	}

	/** A new account on the server, with the password abc123. */
	protected Store.User newUser(String name) {
		Store.User user = server.store.addUser("user" + (++users) + "_" + System.nanoTime() % 100000, "abc123");
		user.name = name;
		return user;
	}

	protected SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences();
	}

	/** Logs in on the login screen as a user does; returns the intent of the main screen. */
	protected Intent login(Store.User user) throws Exception {
		prefs().edit().putBoolean("client_first_open", false).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_edittext, user.account);
		type(login, R.id.login_password_edittext, user.password);
		click(login, R.id.btn_login);
		return waitForStart(login);
	}

	/** Logs in and opens the main screen, which loads the user's profile; returns it. */
	protected VolunteerMainActivity home(Store.User user) throws Exception {
		VolunteerMainActivity main = start(VolunteerMainActivity.class, login(user));
		waitUntil(() -> BaseApplication.getInstance().getNewUserInfo() != null);
		return main;
	}

	/** Taps a tab of the main screen (4 is the personal centre, 5 the discovery hub). */
	protected static void tab(VolunteerMainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.fragmentLayout)).getChildAt(index).performClick();
		idle();
	}

	/** The screen that a row of the discovery hub opens, as a user taps it. */
	protected static <T extends Activity> T fromHub(VolunteerMainActivity main, int row, Class<T> type) throws Exception {
		tab(main, 5);
		click(main, row);
		Intent intent = waitForStart(main);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Scans the code in this picture (what the camera sees) with the hub's scan button; the result screen. */
	protected Activity scanFromHub(VolunteerMainActivity main, Bitmap code) throws Exception {
		OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "scan.png"));
		code.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		tab(main, 5);
		main.fragmentList.get(5).getView().findViewById(R.id.rightButton).performClick();
		Intent camera = waitForStart(main);
		Activity scanner = Robolectric.buildActivity(CaptureActivity.class, camera).create().get();
		shadowOf(main).receiveResult(camera, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return start(ClassPathManager.getInstance().getQRCodeResultActivity().asSubclass(Activity.class), waitForStart(main));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The next activity that this one starts, waiting for the network. */
	protected static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Waits until the screen shows this text. */
	protected static void waitForText(final Activity activity, final String text) throws Exception {
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return screen(activity).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown; the screen shows: " + screen(activity));
		}
	}

	/** The texts that the activity's window shows, in order. */
	protected static String screen(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Runs the main looper until no request of the app is on its way and nothing is left to do. */
	protected static void settle() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				idle();
				return !appThreadBusy() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void dropSingletons() throws Exception {
		BaseApplication.getInstance().getConnectKMsgObject().disconnectToServer();
		awaitBackgroundWork();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		ClassLoader loader = getClass().getClassLoader();
		Method loaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
		loaded.setAccessible(true);
		File classes = new File("target/classes");
		for (String root : new String[] { "com/message", "com/pelnodor", "com/dorbelor" }) {
			reset(new File(classes, root), root.replace('/', '.'), loader, loaded);
		}
		Field userId = BaseApplication.class.getDeclaredField("userId");
		userId.setAccessible(true);
		userId.setLong(null, -1L);
		BaseApplication.setNhvaid(null);
		BaseApplication.setDcode(null);
		BaseApplication.setHeadPicUrl(null);
		GlobalValue.sRegistVtinfo = new RqRegistVtinfo();
	}

	/**
	 * Waits (5 s at most) until no thread runs the app's code, such as a request still on its way,
	 * so that no late reply reaches the next test: what they post now is dropped with this test.
	 */
	private static void awaitBackgroundWork() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end && appThreadBusy()) {
			Thread.sleep(10);
		}
	}

	private static boolean appThreadBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().equals("kmsg-poll")) {
				// The message relay's long poll waits as long as the login lasts.
				continue;
			}
			boolean app = false;
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.pelnodor.hotbar.") || name.equals("android.os.MessageQueue")) {
					// This thread, a test's own peer, or a looper waiting for work.
					app = false;
					break;
				}
				app |= name.startsWith("com.message.") || name.startsWith("com.dorbelor.") || name.startsWith("com.pelnodor.")
						|| name.startsWith("com.lidroid.") || name.startsWith("com.gau.");
			}
			if (app) {
				return true;
			}
		}
		return false;
	}

	/** Drops the static references that tie a class to the previous test's Application. */
	private static void reset(File dir, String pkg, ClassLoader loader, Method loaded) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				reset(file, pkg + "." + name, loader, loaded);
				continue;
			}
			Class<?> type = name.endsWith(".class") ? (Class<?>) loaded.invoke(loader, pkg + "." + name.substring(0, name.length() - 6)) : null;
			if (type == null) {
				continue;
			}
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				Class<?> kind = field.getType();
				if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || kind.isPrimitive()) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				if (value instanceof java.util.Properties || value instanceof CharacterParser) {
					// Made as the class loads, not on first use: a new process has them too.
					continue;
				} else if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else if (kind == type || Context.class.isAssignableFrom(kind) || SharedPreferences.class.isAssignableFrom(kind)
						|| View.class.isAssignableFrom(kind) || android.app.Dialog.class.isAssignableFrom(kind)
						|| android.widget.Toast.class.isAssignableFrom(kind) || android.view.LayoutInflater.class.isAssignableFrom(kind)
						|| com.lidroid.xutils.DbUtils.class.isAssignableFrom(kind) || kind.getName().contains(".model")) {
					field.set(null, null);
				}
			}
		}
	}
}
