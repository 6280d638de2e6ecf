/*
 * Static helpers that check the Android API level, show or hide the soft keyboard, and read the
 * screen width in pixels.
 */
package com.message.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Platform versions, the soft keyboard and the screen size.
 */
public class UIUtils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** Focuses the field and opens the keyboard on it once the field is laid out. */
	public static void showKeyboard(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// The 200 ms delay gives the focus request time to take effect before the keyboard is
		// asked for.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	public static void hiddenKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token to pass, so the keyboard is left as it is.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static int getScreenWidth(Context context) {
		// Width in pixels for the current orientation, taken from the display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
