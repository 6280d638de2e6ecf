/*
 * Shows a free-text feedback form, caps its input at 400 characters with a live remaining-count
 * label, and sends the text as a report through RequestHelper.sendReport. onActivityCreated wires
 * the views and the length watcher, so undate() must not run before it. undate() checks for an
 * activity and for non-empty text, then calls feedBack(), whose callback shows a loading dialog
 * while the request runs. The callback dismisses the dialog when the request ends and, on status
 * "1", closes the hosting activity.
 */
package com.message.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditUserFeedbackFragment extends Fragment {

	private EditText feedbackEditText;
	/**
	 * Upper bound on the feedback length, and the value the remaining-count label starts from.
	 */
	private int maxLen = 400;
	/**
	 * Shows maxLen minus the current text length.
	 */
	private TextView feedbackSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_edit_settingfeedback_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are looked up here because getView() returns the layout inflated in
		// onCreateView.
		feedbackEditText = (EditText) getView().findViewById(R.id.edit_userinfofeedback);
		feedbackSize = (TextView) getView().findViewById(R.id.edit_userinfofeedback_size);
		
		feedbackEditText.requestFocus();
		feedbackEditText.setSelection(0);
		// The label starts at the full 400, which assumes the field starts empty.
		feedbackSize.setText(String.valueOf(maxLen));
		
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = feedbackEditText.getText();
		        int len = editable.length();
		       
		        // Over the limit, the text is cut to its first maxLen characters and the cursor is
		        // put back. For example, pasting up to 405 characters with the cursor at 405 cuts
		        // the text to 400 and clamps the cursor to 400. The setText call fires this
		        // listener again with length 400, and that pass takes the else branch and sets the
		        // label to 0.
		        if(len > maxLen)
		        {
		            int selEndIndex = Selection.getSelectionEnd(editable);
		            String str = editable.toString();
		            String newStr = str.substring(0,maxLen);
		            feedbackEditText.setText(newStr);
		            // setText replaces the field's contents, so the Editable is fetched again
		            // before the cursor is placed in it.
		            editable = feedbackEditText.getText();
		            
		            int newLen = editable.length();
		            // A cursor past the cut point would be out of range for the shorter text, so
		            // it is clamped to the end.
		            if(selEndIndex > newLen)
		            {
		                 selEndIndex = editable.length();
		            }
		          Selection.setSelection(editable, selEndIndex);
		          
		        }else {
		        	feedbackSize.setText(String.valueOf(maxLen - len));
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	
	/**
	 * Does nothing when the fragment has no activity. Empty text shows a prompt toast and sends
	 * nothing.
	 */
	public void undate() {
		if (getActivity() != null) {
			String feedback = feedbackEditText.getText().toString();
			if (!TextUtils.isEmpty(feedback)) {

				// Sends the text with the fixed report type 6.
				feedBack(6, feedback);
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.userinfo_feedback_label),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void feedBack(int type, String content) {
		// The same user id is passed in the first and third positions, together with the session
		// key.
		RequestHelper.getInstance().sendReport(BaseApplication.getInstance().getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				BaseApplication.getInstance().getUserId_2(), type, content, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown only while the activity is present and not
						// finishing.
						if (getActivity() != null && !getActivity().isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在努力提交...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						// A cancelled request still dismisses the dialog, so it never stays on
						// screen.
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(getActivity(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadDialog.dismissDialog();
						LogUtils.e(responseInfo.result);
						// An empty body, or a reply after the screen has closed, ends here with the
						// dialog already dismissed and no toast.
						if (TextUtils.isEmpty(responseInfo.result) || getActivity() == null) {
							return;
						}
							JsonStatus jsonstatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							// Only status "1" counts as success. A failed parse or any other
							// status shows the retry toast and leaves the screen open.
							if (jsonstatus != null && jsonstatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(getActivity(), "反馈成功!", Toast.LENGTH_SHORT);
								getActivity().finish();
								BaseApplication.getInstance().pushOutActivity(getActivity());
							} else {
								ToastHelper.makeTextShow(getActivity(), "网络不给力，重新试试！", Toast.LENGTH_SHORT);
							}
					}
				});

	}
}
