/*
 * Shows one text field for a circle name. The host calls confirm(), which hides the keyboard and
 * trims the text. An empty result only shows a toast; otherwise the name goes back to the
 * activity's caller as RESULT_OK under "Circle_Name" and the activity finishes. The field is
 * looked up in onActivityCreated, so confirm() relies on that having run first.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.view.ToastHelper;

/**
 * 圈子名称: confirm() hands the name back to the caller under "Circle_Name", the way
 * EditCircleTypeFragment hands back the type.
 */
public class EditCircleNameFragment extends Fragment {
	private Activity mActivity;
	private EditText circleNameEditText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for confirm(), which needs the activity for the keyboard, the toast and the result.
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_circlename_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		circleNameEditText = (EditText) getView().findViewById(R.id.edit_circle_name);
	}

	public void confirm() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only a focused view gives a window token for hiding the keyboard; with no focus that
		// step is skipped.
		View focusView = mActivity.getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Trimming makes a name of only spaces count as empty, and "  club " comes back as "club".
		String name = circleNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			// On empty input the activity stays open so the user can type a name.
			ToastHelper.makeTextShow(mActivity, "请输入圈子名称", 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("Circle_Name", name);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			BaseApplication.getInstance().pushOutActivity(mActivity);
		}
	}
}
