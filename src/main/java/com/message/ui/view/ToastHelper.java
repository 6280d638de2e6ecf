/*
 * Builds Android toasts, optionally in a centered custom layout with an icon beside the text on a
 * background drawable. Every convenience overload funnels into the five-argument makeText,
 * resolving string resources and choosing the success icon, the fail icon or none. The
 * makeTextShow variants display the result at once. The last toast and its custom text view are
 * kept in static fields, replaced on each build.
 */
package com.message.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joysim.kmsgpublic.R;

@SuppressLint("ShowToast")
public class ToastHelper {

	/** Message type: succeeded. */
	public static final int MESSAGE_TYPE_SUCCEED = 0;
	/** Message type: failed. */
	public static final int MESSAGE_TYPE_FAILURE = 1;

	/** Show the view for a short period of time. */
	public static final int LENGTH_SHORT = 0;
	/** Show the view for a long period of time. */
	public static final int LENGTH_LONG = 1;

	/**
	 * Overwritten by each makeText call and returned as that call's result.
	 */
	private static Toast toast_msg;
	/**
	 * Points at the text view of the latest custom layout; a call without a background leaves it
	 * on the previous one.
	 */
	private static TextView textView;

	/**
	 * Builds a toast; with a background resource it gets a custom centered layout.
	 * @param icon_id
	 *            icon resource, ignored if not positive
	 * @param background
	 *            background resource, custom layout only if positive
	 * @param text
	 * @param duration
	 * @return the toast, not yet shown
	 */
	public static Toast makeText(Context context, int icon_id, int background, CharSequence text, int duration) {
		// Starts from the platform's default toast so that setText below still finds the standard
		// message view; setText must run before setView replaces that view, or it fails.
		toast_msg = Toast.makeText(context, "", duration);

		toast_msg.setDuration(duration);
		toast_msg.setText(text);
		// Resource ids are positive, so a background of 0 keeps the plain system toast with its
		// default position.
		if (background > 0) {
			LinearLayout linearLayout = new LinearLayout(context);
			// Padding and margins are raw pixels, not density-scaled.
			linearLayout.setPadding(20, 20, 20, 20);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setBackgroundResource(background);
			linearLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layoutParams);

			// An icon id of 0 gives a text-only layout, which is what the makeTextShow overloads
			// without an icon argument pass.
			if (icon_id > 0) {
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(icon_id);
				linearLayout.addView(imageView, layoutParams);
			}

			textView = new TextView(context);
			textView.setText(text);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);
			// The appearance is applied first so that the 14 sp size after it wins over the
			// appearance's own size.
			textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			textView.setTextSize(14);

			linearLayout.addView(textView, params);

			toast_msg.setView(linearLayout);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			// Only the custom layout is centered, with no offset.
			toast_msg.setGravity(Gravity.CENTER, 0, 0);
		}
		return toast_msg;
	}

	/**
	 * Both icon-taking overloads put the given icon on toast_bg; passing 0 drops the icon, and a
	 * missing message id throws Resources.NotFoundException.
	 */
	public static Toast makeText(Context context,int icon_id,String message, int duration) throws Resources.NotFoundException {
		return makeText(context,icon_id, R.drawable.toast_bg, message, duration);
	}

	public static Toast makeText(Context context,int icon_id,int messageId, int duration) throws Resources.NotFoundException {
		return makeText(context,icon_id,R.drawable.toast_bg, context.getResources().getString(messageId), duration);
	}

	/**
	 * Unlike the matching makeTextShow, this resource overload adds the success icon.
	 */
	public static Toast makeText(Context context, int strSource, int duration) throws Resources.NotFoundException {
		return makeText(context,R.drawable.toast_icon_right, R.drawable.toast_bg, context.getResources().getString(strSource), duration);
	}

	public static Toast makeText(Context context,String message, int duration) throws Resources.NotFoundException {
		return makeText(context,R.drawable.toast_icon_right, R.drawable.toast_bg, message, duration);
	}

	public static void makeTextShow(Context context,int icon_id, String message, int duration) throws Resources.NotFoundException {
		makeText(context,icon_id, R.drawable.toast_bg, message, duration).show();
	}

	public static void makeTextShow(Context context,int icon_id,int messageId, int duration) throws Resources.NotFoundException {
		makeText(context,icon_id, R.drawable.toast_bg, context.getResources().getString(messageId), duration).show();
	}

	public static void makeTextShow(Context context, int strSource, int duration) throws Resources.NotFoundException {
		// Passes icon 0, so the toast shows only text on the background.
		makeText(context,0, R.drawable.toast_bg, context.getResources().getString(strSource), duration).show();
	}

	public static void makeTextShow(Context context,String message, int duration) throws Resources.NotFoundException {
		makeText(context,0, R.drawable.toast_bg, message, duration).show();
	}

	/**
	 * Success variants use toast_icon_right and fail variants use toast_icon_fail, both on
	 * toast_bg.
	 */
	public static void makeTextShowSuccess(Context context, int strSource, int duration) throws Resources.NotFoundException {
		makeText(context, R.drawable.toast_icon_right, R.drawable.toast_bg, context.getResources().getString(strSource),
				duration).show();
	}

	public static void makeTextShowSuccess(Context context, String message, int duration) throws Resources.NotFoundException {
		makeText(context,R.drawable.toast_icon_right, R.drawable.toast_bg, message, duration).show();
	}

	public static void makeTextShowFail(Context context, String message, int duration) throws Resources.NotFoundException {
		makeText(context,R.drawable.toast_icon_fail, R.drawable.toast_bg, message, duration).show();
	}

	public static void makeTextShowFail(Context context,int strSource, int duration) throws Resources.NotFoundException {
		makeText(context ,R.drawable.toast_icon_fail, R.drawable.toast_bg,context.getResources().getString(strSource), duration).show();
	}
}
