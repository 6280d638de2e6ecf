/*
 * Runs a two-step sign-up: a phone step and a detail step, both RegisterAccountFragment instances
 * made with newInstance(0) and newInstance(1). setTabSelection stores the step in currentIndex,
 * sets the title and the visibility of the 完成 button, and shows or adds the step's fragment,
 * reusing ones restored under the tags step_phone and step_detail. On the detail step, 完成 reads
 * the account and both passwords from the detail fragment, checks them in order, and on success
 * passes account, phone and password to its repassPhone. The phone number and code are held in
 * fields set through public setters.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.RegexpUtils;
import com.dorbelor.pm.fragment.RegisterAccountFragment;

public class RegisterAccountActivity extends BaseActivity implements
		OnClickListener {
	private TextView topbarTitle;
	private Button leftButton;
	private Button rightButton;

	private RegisterAccountFragment mPhoneNumberFragment; // 手机号码
	private RegisterAccountFragment mFillDetailFragment; // 完善资料
	private RegisterAccountFragment currentFragment; // 当前fragment

	private String mAccount, mPassword, mConfirmPassword; // 账号, 密码
	private String mPhone, mCode;

	private FragmentManager fragmentManager;
	private int currentIndex = 0; // 页面当前位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_account_layout);

		leftButton = (Button) findViewById(R.id.leftButton);
		topbarTitle = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("完成");
		rightButton.setBackgroundResource(android.R.color.transparent);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		mPhoneNumberFragment = (RegisterAccountFragment) fragmentManager.findFragmentByTag("step_phone");
		mFillDetailFragment = (RegisterAccountFragment) fragmentManager.findFragmentByTag("step_detail");
		setTabSelection(0);
	}

	/**
	 * Public, so the step can be changed from outside this class. Index 0 makes 完成 invisible and
	 * index 1 shows it, so the checks in onClick are reachable only from the detail step.
	 */
	public void setTabSelection(int index) {
		currentIndex = index;
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			topbarTitle.setText("注册");
			rightButton.setVisibility(View.INVISIBLE);
			if (mPhoneNumberFragment == null) {
				mPhoneNumberFragment = RegisterAccountFragment
						.newInstance(0);
				transaction.add(R.id.content, mPhoneNumberFragment, "step_phone");
			} else {
				transaction.show(mPhoneNumberFragment);
			}
			currentFragment = mPhoneNumberFragment;
			break;

		case 1:
			topbarTitle.setText("填写信息");
			rightButton.setVisibility(View.VISIBLE);
			if (mFillDetailFragment == null) {
				mFillDetailFragment = RegisterAccountFragment
						.newInstance(1);
				transaction.add(R.id.content, mFillDetailFragment, "step_detail");
			} else {
				transaction.show(mFillDetailFragment);
			}
			currentFragment = mFillDetailFragment;
			break;
		default:
			break;
		}
		transaction.commit();
	}

	// 隐藏所有fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (mPhoneNumberFragment != null) {
			transaction.hide(mPhoneNumberFragment);
		}
		if (mFillDetailFragment != null) {
			transaction.hide(mFillDetailFragment);
		}
	}

	// 当backdown时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From step 1 back returns to step 0; from step 0 it finishes. For the back key
		// super.onKeyDown is skipped and false is returned in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentIndex > 0) {// 返回第一页
				currentIndex = 0;
				setTabSelection(currentIndex);
			} else {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			if (currentIndex > 0) {
				currentIndex = 0;
				setTabSelection(currentIndex);
			} else {
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
			break;
		case R.id.rightButton:
			// mFillDetailFragment is non-null once step 1 has been shown, which is the only time
			// this button is visible.
			mAccount = mFillDetailFragment.getAccount();
			mPassword = mFillDetailFragment.getPassword();
			mConfirmPassword = mFillDetailFragment.getConfirmPassword();
			// Checks run in order and stop at the first failure with its own toast. Since empty is
			// caught first, the {0,25} account pattern in effect needs 1 to 25 letters, digits or
			// CJK characters; "tom_1" fails on the underscore.
			if (TextUtils.isEmpty(mAccount)) {
				Toast.makeText(this, "用户名要填上哦！", Toast.LENGTH_SHORT)
						.show();
			} else if (!RegexpUtils.isRegexpValidate(mAccount,
					"^[A-Za-z0-9\u4e00-\u9fa5]{0,25}$")) {
				Toast.makeText(this, "用户名为不超过25位中文、英文、数字或组合！！",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mPassword)) {
				Toast.makeText(this, "密码要填上哦！", Toast.LENGTH_SHORT).show();
			} else if (!RegexpUtils.isRegexpValidate(mPassword,
					"^[A-Za-z0-9]{6,12}$")) {
				// Passwords must be 6 to 12 ASCII letters or digits: "abc123" passes, while
				// "abc12" is too short and reaches this toast.
				Toast.makeText(this, "密码为6-12位数字、字母组合！", Toast.LENGTH_SHORT)
						.show();
			} else if (!mConfirmPassword.equals(mPassword)) {
				// The comparison calls equals on mConfirmPassword, so the fragment must return a
				// non-null confirm value here.
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
			} else {
				// mPhone is whatever setPhoneNumber last stored; mCode is not passed on here.
				mFillDetailFragment.repassPhone(mAccount, mPhone, mPassword);
			}
			break;
		}
	}

	// 用来设置账号名
	public void setAccount(String platformAccount) {
		// The 完成 handler refills mAccount from the detail fragment, so a value set here is
		// replaced on the next tap of that button.
		mAccount = platformAccount;
	}

	public String getAccount() {
		return mAccount;
	}

	// 用来设置手机号
	public void setPhoneNumber(String phoneNumber) {
		mPhone = phoneNumber;
	}

	public String getPhoneNumber() {
		return mPhone;
	}

	// 设置验证码
	public void setCode(String code) {
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}
}
