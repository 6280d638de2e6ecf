/*
 * Runs a three-step password reset: phone number, verification code, then a new password. Each
 * step is a ForgotPasswordFragment built with newInstance(step) and tagged, and only one is shown
 * at a time. The top-right button checks the phone at step 0 and reads the code at step 1, then
 * hands the step index to the current fragment's submit. The final step has its own button,
 * handled in onClick, which checks the password and calls repassPhone with the phone and code
 * collected earlier. setTabSelection and the phone and code setters are public, so other code can
 * move steps and store values.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.RegexpUtils;
import com.dorbelor.pm.fragment.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
	private Button leftButton;
	private TextView topbarTitle;
	private Button rightButton;
	
	private FragmentManager fragmentManager;
	private ForgotPasswordFragment currentFragment;
	private ForgotPasswordFragment mPhoneNumberFragment;
	private ForgotPasswordFragment mCodeFragment;
	private ForgotPasswordFragment mNewPasswordFragment;
	private int currentIndex = 0;
	/**
	 * Values gathered across steps: mPhone and mCode are filled on the "next" taps or through the
	 * setters, and mPassword and mConfirmPassword at the final step.
	 */
	private String mPhone,mPassword,mConfirmPassword,mCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword_layout);
		leftButton = (Button) findViewById(R.id.leftButton);
		topbarTitle = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		rightButton = (Button )findViewById(R.id.rightButton);
		rightButton.setText("下一步");
		rightButton.setBackgroundResource(android.R.color.transparent);
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		mPhoneNumberFragment = (ForgotPasswordFragment) fragmentManager.findFragmentByTag("step_phone");
		mCodeFragment = (ForgotPasswordFragment) fragmentManager.findFragmentByTag("step_code");
		mNewPasswordFragment = (ForgotPasswordFragment) fragmentManager.findFragmentByTag("step_password");
		setTabSelection(0);
	
	}
	/**
	 * Sets the title and the right button's visibility for each step; the button is gone at step 2
	 * because that step submits through viewstub_password_btn.
	 */
	public void setTabSelection(int index){
		currentIndex = index;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			topbarTitle.setText("忘记密码");
			rightButton.setVisibility(View.VISIBLE);
			if(mPhoneNumberFragment==null){
				//如果Fragment为空，则创建一个并添加到界面上
				mPhoneNumberFragment = ForgotPasswordFragment.newInstance(0);
				transaction.add(R.id.content, mPhoneNumberFragment, "step_phone");
			}else {
				//如果Fragment不为空，则直接将它显示出来
				transaction.show(mPhoneNumberFragment);
			}
			currentFragment = mPhoneNumberFragment;
			break;
		case 1:
			topbarTitle.setText("获取验证码");
			rightButton.setVisibility(View.VISIBLE);
			if(mCodeFragment==null){
				//如果Fragment为空，则创建一个并添加到界面上
				mCodeFragment = ForgotPasswordFragment.newInstance(1);
				transaction.add(R.id.content, mCodeFragment, "step_code");
			}else {
				//如果Fragment不为空，则直接将它显示出来
				mCodeFragment.codeClear(mPhone);
				transaction.show(mCodeFragment);
			}
			currentFragment = mCodeFragment;
			break;
		case 2:
			topbarTitle.setText("设置新密码");
			rightButton.setVisibility(View.GONE);
			if(mNewPasswordFragment==null){
				//如果Fragment为空，则创建一个并添加到界面上
				mNewPasswordFragment = ForgotPasswordFragment.newInstance(2);
				transaction.add(R.id.content, mNewPasswordFragment, "step_password");
			}else {
				//如果Fragment不为空，则直接将它显示出来
				transaction.show(mNewPasswordFragment);
			}
			currentFragment = mNewPasswordFragment;
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	
	private void hideFragments(FragmentTransaction transaction) {
		if (mPhoneNumberFragment != null) {
			transaction.hide(mPhoneNumberFragment);
		}
		if (mCodeFragment != null) {
			transaction.hide(mCodeFragment);
		}
		if (mNewPasswordFragment != null) {
			transaction.hide(mNewPasswordFragment);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			// Going back from the code step first calls setCodeButton(false) on it; at step 0 the
			// back button finishes the activity instead.
			if(currentIndex>0){
				if(currentIndex==1){
					currentFragment.setCodeButton(false);
				}
				currentIndex--;
				setTabSelection(currentIndex);
			}else{
				finish();
				BaseApplication.getInstance().pushOutActivity(this);
			}
			break;
		case R.id.rightButton:
			if(currentIndex==0){
				mPhone = mPhoneNumberFragment.getPhonenumber();
				if (TextUtils.isEmpty(mPhone)) {
					Toast.makeText(this, "手机号码要填上哦！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts one of three forms: a number with a leading-0 area code followed by a
				// separator or in parentheses, then 6 to 8 digits; 6 to 8 digits not starting with
				// 0; or 11 digits not starting with 0. For example "12345" fails with only 5
				// digits.
				String regExp = "^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$";
				if (!RegexpUtils.isRegexpValidate(mPhone, regExp)) {
					Toast.makeText(this, "手机号码有误！", Toast.LENGTH_SHORT).show();
					return;
				}
			}else if(currentIndex==1){
				mCode = mCodeFragment.getCode();
			}
			// At step 1 the code was stored just above; the fragment receives the step index it is
			// acting for.
			currentFragment.submit(currentIndex);
			break;
		case R.id.viewstub_password_btn:
			LogUtils.i("2");
			mPassword = mNewPasswordFragment.getPassword();
			mConfirmPassword = mNewPasswordFragment.getConfirmPassword();
			if (TextUtils.isEmpty(mPassword)) {
				Toast.makeText(this, "密码要填上哦！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Checks run in order: empty, then 6 to 12 ASCII letters or digits, then equal to the
			// confirmation; "abc12" fails on length and "abc12!" on the character set.
			String rex = "^[A-Za-z0-9]{6,12}$";
			if (!RegexpUtils.isRegexpValidate(mPassword, rex)) {
				Toast.makeText(this, "密码为6-12位数字、字母组合！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!mConfirmPassword.equals(mPassword)) {
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				return;
			}
			// mPhone and mCode come from earlier steps or the setters, so this call uses whatever
			// was stored last.
			mNewPasswordFragment.repassPhone(mPhone, mCode, mPassword);
			break;
		default:
			break;
		}
	}
	/**
	 * These setters overwrite the same fields that the step buttons fill.
	 */
	public void setPhoneNumber(String phone){
		mPhone = phone;
	}
	public String getPhoneNumber(){
		return mPhone;
	}
	
	public void setCode(String code){
		mCode = code;
	}
	public String getCode(){
		return mCode;
	}
}
