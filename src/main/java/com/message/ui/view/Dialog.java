package com.message.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.joysim.kmsgpublic.R;

/**
 * The app's dialogs: questions with 确定/取消 (built with CustomAlertDialog), notices with one
 * button, lists to pick from, and dialogs around a caller's view.
 */
public class Dialog {

	/** Told which button of a question or notice was pressed; back counts as cancel. */
	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	/** Told the picked item (its text and index) of a list, or cancel. */
	public interface DialogItemClickListener {
		void confirm(String result, int which);

		void cancel();
	}

	private static final String TITLE = "提示";
	private static final String CONFIRM = "确定";
	private static final String CANCEL = "取消";

	public static void showSelectDialog(Context context, String message, DialogClickListener listener) {
		showSelectDialog(context, TITLE, message, CONFIRM, CANCEL, listener);
	}

	public static void showSelectDialog(Context context, String title, String message, DialogClickListener listener) {
		showSelectDialog(context, title, message, CONFIRM, CANCEL, listener);
	}

	/** A question whose buttons read confirmText and cancelText. */
	public static void showSelectDialog(Context context, String message, String confirmText, String cancelText,
			DialogClickListener listener) {
		showSelectDialog(context, TITLE, message, confirmText, cancelText, listener);
	}

	private static void showSelectDialog(Context context, String title, String message, String confirmText,
			String cancelText, final DialogClickListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.confirm();
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
	}

	/** A notice with only 确定; it stays until that is pressed. The listener may be null. */
	public static void showRadioDialog(Context context, String message, final DialogClickListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(context).setTitle(TITLE).setMessage(message)
				.setPositiveButton(CONFIRM, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.confirm();
						}
					}
				}).create();
		dialog.setCancelable(false);
	}

	/** Shows the items under the title with a 取消 button; picking one closes the dialog. */
	public static android.app.Dialog showListDialog(Context context, String title, String[] items,
			DialogItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(context).setTitle(title).setContentView(listView)
				.setNegativeButton(CANCEL, null).create();
		updateItem(context, dialog, items, listener);
		return dialog;
	}

	/** Puts new items and a new listener into a dialog that showListDialog made. */
	public static void updateItem(Context context, final android.app.Dialog dialog, final String[] items,
			final DialogItemClickListener listener) {
		ListView listView = (ListView) dialog.findViewById(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				listener.confirm(items[position], position);
			}
		});
		dialog.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.cancel();
			}
		});
	}

	private static android.app.Dialog viewDialog(Context context, View view, int gravity) {
		android.app.Dialog dialog = new android.app.Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (gravity != 0) {
			window.setGravity(gravity);
		}
		if (gravity == Gravity.BOTTOM) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return dialog;
	}

	/** Shows the view in a dialog, at the bottom across the screen for Gravity.BOTTOM, centred for 0. */
	public static android.app.Dialog showViewDialog(Context context, View view, int gravity) {
		android.app.Dialog dialog = viewDialog(context, view, gravity);
		dialog.show();
		return dialog;
	}

	/** Like showViewDialog, with the keyboard open and the dialog kept above it. */
	public static android.app.Dialog ShowCommentDialog(Activity activity, View view, int gravity) {
		android.app.Dialog dialog = viewDialog(activity, view, gravity);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.show();
		return dialog;
	}
}
