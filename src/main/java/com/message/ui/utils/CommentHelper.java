/*
 * Shows a bottom-anchored comment input dialog over an activity and passes its text back to the
 * caller's Handler. Tapping send posts a message with what 0 and the text, then dismisses the
 * dialog. Any dismissal calls the caller's handleMessage directly with what 1 and the current
 * text, and asks the static handler to hide the keyboard 100 ms later. The dialog and activity
 * live in static fields, so closeCommentDialog and the keyboard hiding always act on the most
 * recent opening.
 */
package com.message.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.joysim.kmsgpublic.R;

public class CommentHelper {
	public static Dialog dialog;
	static Activity mActivity1;
	static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				UIUtils.hiddenKeyboard(mActivity1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 打开评论、留言输入框
	 */
	public static void openCommentDialog(final Activity mActivity,
			final Handler handler , String tempComment) {
		mActivity1 = mActivity;
		final View view = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_comment_layout, null);
		dialog = com.message.ui.view.Dialog.ShowCommentDialog(mActivity, view,
				Gravity.BOTTOM);
		final EditText inputEditText = (EditText) view
				.findViewById(R.id.chat_input);
		// Restores a saved draft and puts the cursor after its last character.
		if(!TextUtils.isEmpty(tempComment)){
			inputEditText.setText(tempComment);
			inputEditText.setSelection(tempComment.length());
		}
		UIUtils.showKeyboard(inputEditText);
		view.findViewById(R.id.chat_send_message).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = inputEditText.getText().toString();
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				mHandler.sendEmptyMessageDelayed(0, 100);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = inputEditText.getText().toString();
				// Invoked directly rather than sent, so what 1 reaches the caller synchronously
				// while the dialog is dismissing.
				handler.handleMessage(msg);
			}
		});
	}

	/**
	 * 关闭评论、留言框
	 */
	public static void closeCommentDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
