/*
 * Screen where the user types one new sign-up field label and passes it on to
 * ActApplyReviewActivity. onCreate sets up the top bar, reads the labels already in use from the
 * "mapAllItem" extra and opens the soft keyboard shortly after start. The right button hides the
 * keyboard and calls Save, which rejects empty or duplicate text before sending it under the
 * "condition" extra. The left button and the back key both hide the keyboard and leave.
 */
package com.dorbelor.pm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

import java.util.ArrayList;

public class ActAddApplyConditionActivity extends BaseActivity implements
		OnClickListener {
	Button leftButton, rightButton;
	EditText conditionEditText;
	TextView topbar_title;
	/**
	 * Labels already in use, supplied by the caller; stays null when the extra is absent, and then
	 * Save skips the duplicate check.
	 */
	ArrayList<String> mapAllItem;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_apply_condition);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);

		topbar_title.setText("添加");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("完成");
		conditionEditText = (EditText) findViewById(R.id.conditionEditText);
		
		// The 100 ms delay lets the window and edit text attach before the keyboard is toggled
		// open.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) conditionEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}

		}, 100);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null && intent.getStringArrayListExtra("mapAllItem") != null) {
			mapAllItem = intent.getStringArrayListExtra("mapAllItem");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			InputMethodManager inputManager = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			// Runs after finish() so the activity is also handed to the application's
			// pushOutActivity bookkeeping.
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			InputMethodManager inputManager1 = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Save can return early on a validation message, leaving the screen open with the
			// keyboard already hidden.
			Save();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the left button so keyboard hiding and pushOutActivity happen the
		// same way.
		leftButton.performClick();
	}

	public void Save() {
		if (TextUtils.isEmpty(conditionEditText.getText().toString())) {
			Toast.makeText(ActAddApplyConditionActivity.this, "请输入报名填写项",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// ArrayList.contains matches whole strings exactly, so "Name " with a trailing space is
		// not treated as a duplicate of "Name".
		if (mapAllItem !=null && mapAllItem.contains(conditionEditText.getText().toString())) {
			Toast.makeText(ActAddApplyConditionActivity.this, "该项已经存在",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(ActAddApplyConditionActivity.this,
				ActApplyReviewActivity.class);
		intent.putExtra("condition", conditionEditText.getText().toString());
		startActivity(intent);
		// Unlike the left button, no finish() call precedes pushOutActivity on this path.
		BaseApplication.getInstance().pushOutActivity(ActAddApplyConditionActivity.this);
	}
}
