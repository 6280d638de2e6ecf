/*
 * Edits an activity's fee. A switch shows or hides the amount and note fields, and Save sends the
 * amount and note back to CreateActivity with SettingType 1. An incoming feeNumber above zero
 * opens the switch and prefills both fields. isOpen is the state that onCreate, onClick and Save
 * share.
 */
package com.dorbelor.pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;

/**
 * @description:活动费用
 */
public class ActCostActivity extends BaseActivity implements View.OnClickListener {
	Button leftButton;
	Button rightButton;
	TextView topbar_title;

	ImageButton need_fee;
	LinearLayout fee_LinearLayout;
	EditText fee;
	EditText fee_note;

	/**
	 * Whether a fee is charged; decides whether Save reads the amount at all.
	 */
	boolean isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cost);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		topbar_title.setText("活动费用");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("完成");

		need_fee = (ImageButton) findViewById(R.id.need_fee);
		fee_LinearLayout = (LinearLayout) findViewById(R.id.fee_LinearLayout);
		fee = (EditText) findViewById(R.id.fee);
		fee_note = (EditText) findViewById(R.id.fee_note);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		need_fee.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			int feeNumber = bundle.getInt("feeNumber");
			String feeNote = bundle.getString("feeNote");
			// A fee of zero or less, or no feeNumber extra (read as 0), leaves the switch closed
			// and both fields empty.
			if (feeNumber > 0) {
				isOpen = true;
				fee.setText("" + feeNumber);
				fee_note.setText("" + feeNote);
			}
		}

		if (isOpen) {
			need_fee.setBackgroundResource(R.drawable.btn_open);
			fee_LinearLayout.setVisibility(View.VISIBLE);
		} else {
			need_fee.setBackgroundResource(R.drawable.btn_close);
			fee_LinearLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			this.finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			InputMethodManager inputmanger2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger2.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Save();
			break;
		case R.id.need_fee:
			isOpen = !isOpen;
			if (isOpen) {
				need_fee.setBackgroundResource(R.drawable.btn_open);
				fee_LinearLayout.setVisibility(View.VISIBLE);
			} else {
				need_fee.setBackgroundResource(R.drawable.btn_close);
				fee_LinearLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	// 处理返回键逻辑
	@Override
	public void onBackPressed() {
		// Back behaves like the left button: the keyboard is hidden, the activity finishes and
		// nothing is sent.
		leftButton.performClick();
	}

	/**
	 * With the switch closed, the fee sent is 0. With it open, "15" sends 15, while "0" or "-3"
	 * shows a toast and stops. Text that fails to parse, such as empty input, is caught and leaves
	 * the fee at 0, and 0 is then sent.
	 */
	public void Save() {
		int inputFeeNumber = 0;
		if (isOpen) {
			try {
				inputFeeNumber = Integer.parseInt(fee.getText().toString());
				if (inputFeeNumber <= 0) {
					Toast.makeText(this, "输入大于0的整数", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
			}
		}

		Intent it = new Intent(this, CreateActivity.class);
		it.putExtra("SettingType", 1);
		it.putExtra("feeNumber", inputFeeNumber);
		// The note is sent whether or not the switch is open.
		it.putExtra("feeNote", fee_note.getText().toString());
		startActivity(it);
		BaseApplication.getInstance().pushOutActivity(this);
	}
}
