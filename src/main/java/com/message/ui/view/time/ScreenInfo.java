package com.message.ui.view.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the screen the activity shows on, in pixels.
 */
public class ScreenInfo {

	private final DisplayMetrics mMetrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	public int getHeight() {
		return mMetrics.heightPixels;
	}
}
