/*
 * Collects a comment on a notice, capped at maxLen characters with a live count of what remains,
 * and posts it to the server. onActivityCreated reads the notice id from the "Notice_Id" extra,
 * which is 0 if absent, and attaches a watcher that trims overlong input. confirm hides the soft
 * keyboard and refuses empty text with a toast; otherwise it calls createCircleNoticeComments. On
 * status "1" it shows the server's message, sets RESULT_OK and finishes the activity; a network
 * failure or any other status shows a retry toast.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

/**
 *  *
 *  @Description: 通知或公告评论
 * 
 */
public class EditNoticeCommentFragment extends Fragment {
	private Activity mActivity;
	private EditText commentEditText;
	private TextView commentSize;
	private long mNoticeId = 0L;

	/**
	 * Limit used both for trimming input and for the remaining-characters counter.
	 */
	private int maxLen = 140;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_noticecomment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mNoticeId = mActivity.getIntent().getLongExtra("Notice_Id", 0L);
		
		commentEditText = (EditText) getView().findViewById(
				R.id.edit_notice_comment);
		commentSize = (TextView) getView().findViewById(
				R.id.edit_notice_comment_size);
		// The counter shows remaining characters, so it starts at the full allowance.
		commentSize.setText(String.valueOf(maxLen));

		commentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the widget's current text rather than s; this is the same content, as an
				// Editable the selection calls can use.
				Editable editable = commentEditText.getText();
				int len = editable.length();

				// Over the limit, only the first maxLen characters are kept. For example, pasting
				// to reach 150 keeps 140. The setText call fires onTextChanged again with a length
				// of 140, and that nested call takes the else branch and sets the counter to 0.
				if (len > maxLen) {
					// The caret is saved before setText, because replacing the text resets the
					// selection.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					commentEditText.setText(newStr);
					editable = commentEditText.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				} else {
					// For example, 25 characters shows 115 remaining.
					commentSize.setText(String.valueOf(maxLen - len));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void confirm() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = mActivity.getCurrentFocus();
		// When nothing has focus there is no window token, so hiding the keyboard is skipped.
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		final String comment = commentEditText.getEditableText().toString();
		// TextUtils.isEmpty checks only length, so whitespace-only text is still submitted.
		if (TextUtils.isEmpty(comment)) {
			ToastHelper.makeTextShow(mActivity, "请说点什么吧！", 0);
		} else {
			// The dialog is shown before the request starts, and each callback closes it first.
			LoadDialog.showDialog(mActivity, "正在提交...");
			RequestHelper.getInstance().createCircleNoticeComments(
					BaseApplication.getUserId_2(),
					BaseApplication.getInstance().getSessionKey(),
					mNoticeId, comment,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							LoadDialog.dismissDialog();
							ToastHelper.makeTextShow(mActivity, "网络不给力，重新试试！",
									0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LoadDialog.dismissDialog();
							LogUtils.e(responseInfo.result);
							// An empty body has already closed the dialog and shows nothing more.
							if (!TextUtils.isEmpty(responseInfo.result)) {
								final JsonStatus jsonstatus = JSON.parseObject(
										responseInfo.result, JsonStatus.class);
								if (jsonstatus != null
										&& jsonstatus.getStatus().equals("1")) {
									// 评论提交成功
									ToastHelper
											.makeTextShow(mActivity,
													jsonstatus.getMessage(), 0);
									// The intent carries no extras; only the RESULT_OK code
									// signals that the comment was posted.
									Intent intent = new Intent();
									mActivity.setResult(Activity.RESULT_OK,
											intent);
									mActivity.finish();
									BaseApplication.getInstance()
											.pushOutActivity(mActivity);
								} else {
									ToastHelper.makeTextShow(mActivity,
											"网络不给力，重新试试！", 0);
								}
							}
						}
					});
		}
	}
}
