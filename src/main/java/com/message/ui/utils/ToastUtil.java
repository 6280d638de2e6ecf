package com.message.ui.utils;

import android.content.Context;

import com.message.ui.view.ToastHelper;

/**
 * Shows a text toast; ToastHelper does the work.
 */
public class ToastUtil {

	public static void makeText(Context context, String message, int duration) {
		ToastHelper.makeTextShow(context, message, duration);
	}
}
