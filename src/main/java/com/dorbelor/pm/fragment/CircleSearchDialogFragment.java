/*
 * Dialog with a single keyword field that opens ResultOfSelectActActivity with the keyword. The
 * text watcher copies each edit into mName, and the confirm button checks that field before it
 * launches the activity with selectAct 3, the keyword and kindType true. The left button, and the
 * confirm button after a launch, hide the keyboard and dismiss the dialog. onResume shows the
 * keyboard on the field that onViewCreated focused.
 */
package com.dorbelor.pm.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.ClearEditText;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ResultOfSelectActActivity;

public class CircleSearchDialogFragment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * Latest text of the search field, null until the first edit.
	 */
	private String mName;
	
	private ClearEditText searchEditText;
	
	public CircleSearchDialogFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_act_type_user_defined_layout, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Button rightButton = (Button) view.findViewById(R.id.rightButton);
		TextView titleView = (TextView) view.findViewById(com.ericssonlabs.R.id.topbar_title);
		titleView.setText("自定义筛选");
		// The transparent background leaves only the "确定" text visible on the button.
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText("确定");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		view.findViewById(R.id.leftButton).setOnClickListener(this);
		searchEditText = (ClearEditText) view.findViewById(R.id.activity_search_edittext);
		// The field takes focus so that the keyboard shown in onResume types into it.
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.i(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Copied after every change, so mName always matches the field when a button is
				// clicked.
				mName = searchEditText.getText().toString();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// searchEditText is set in onViewCreated, which runs before onResume, so it is not null
		// here.
		UIUtils.showKeyboard(searchEditText);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature has to be turned off before the dialog gets its content, which is why
		// it is done here rather than in onViewCreated.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		//去掉标题栏
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftButton) {
			UIUtils.hiddenKeyboard(getActivity());
			dismiss();
		}else if(v.getId() == R.id.rightButton) {
			// Whitespace-only input is rejected too; for example, "   " trims to empty and only
			// shows the prompt toast.
			if (mName == null || TextUtils.isEmpty(mName.trim())) {
				ToastHelper.makeTextShow(getActivity(), "请输入关键字！", Toast.LENGTH_SHORT);
			}else {
				UIUtils.hiddenKeyboard(getActivity());
				Intent confirmIntent = new Intent(getActivity(),ResultOfSelectActActivity.class);
				// selectAct 3 and kindType true are fixed values the result screen reads along
				// with the keyword.
				confirmIntent.putExtra("selectAct", 3);
				// The keyword is sent trimmed.
				confirmIntent.putExtra("mName", mName.trim());
				confirmIntent.putExtra("kindType", true);
				startActivity(confirmIntent);
				BaseApplication.getInstance().pushInActivity(getActivity());
				// Dismissed after the launch, so going back from the result screen does not return
				// to this dialog.
				dismiss();
			}
		}
	}
}
