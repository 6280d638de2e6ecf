package com.pelnodor.hotbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.message.ui.utils.ConfigUtils;

import standin.StandInServer;

/**
 * The program's start, run by the README's start command (not part of the test run): starts the
 * stand-in server on loopback, runs the launcher activity that the manifest names under
 * Robolectric, follows the screens it opens (tapping 进入 on the first-run guide, as a user
 * does), prints the texts on each screen and writes a screenshot of the last one to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(URI.create(ConfigUtils.getValue("Http_Server_API")).getPort());
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = null;
			for (int screens = 0; intent != null && screens < 5; screens++) {
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
				activity = screen.get();
				// As on a device, an activity that finishes in onCreate is not resumed.
				if (!activity.isFinishing()) {
					screen.start().postCreate(null).resume().visible();
				}
				ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
				System.out.println(activity.getClass().getSimpleName() + ": " + AppTest.screen(activity));
				View enter = activity.findViewById(R.id.preview_enter);
				if (enter != null) {
					enter.performClick();
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			OutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
