/*
 * Runs a three-step password reset inside ForgotPasswordActivity, one fragment instance per step,
 * each inflating only the ViewStub for its step. Step 0 checks the phone number and requests an
 * SMS code. Step 1 checks the typed code with the server. Step 2 checks and submits the new
 * password, then opens LoginActivity. The host calls submit for steps 0 and 1, keeps the phone
 * number and code between steps, and is moved to the next tab through setTabSelection after each
 * successful reply, while a 60-second countdown locks the resend button.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RegexpUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ForgotPasswordActivity;
import com.dorbelor.pm.activity.LoginActivity;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener{

	/**
	 * Static, so it is shared by every instance and holds the index from the latest newInstance
	 * call; onActivityCreated replaces it with the index from this instance's arguments when they
	 * have one.
	 */
	private static int mIndex;

	private EditText phonenumberEdit;
	private EditText codeEdit;
	private EditText newpasswordEdit;
	private EditText confirmpasswordEdit;
	private Button codeButton;

	private Activity mActivity;

	public String phonenumber = "";
	/**
	 * Filled in submit for step 1 and handed back to the activity again when verCode succeeds.
	 */
	public String code = "";
	
	/**
	 * Created only in step 1 and null in the other steps, which is why onDestroyView checks it.
	 */
	private TimeCount time;
	
	/**
	 * Becomes true after a resend click or a successful code check; while it is false, a
	 * successful sendCode moves to the next tab and codeClear restarts the countdown.
	 */
	private boolean mCodeButton ;
	/**
	 * Step last passed to submit; success handlers add one to it to get the next tab, e.g.
	 * submit(0) sets 0 and a successful sendCode then selects tab 1.
	 */
	private int mCurrentIndex;

	public static ForgotPasswordFragment newInstance(int index) {
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();
    	// The step is kept in the arguments, so each instance, also one recreated after rotation,
    	// shows its own step.
    	Bundle args = new Bundle();
    	args.putInt("index", index);
    	fragment.setArguments(args);
    	mIndex = index;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the network callbacks, which cast it to ForgotPasswordActivity, so the host
		// must be that activity.
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		return inflater.inflate(R.layout.fragment_forgotpassword_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// The second argument falls back to the static value when the arguments have no index
			// key.
			mIndex = getArguments().getInt("index", mIndex);
		}
		// Step 0: phone number, step 1: verification code, otherwise: new password
		if(mIndex == 0){
			ViewStub phonenumberViewStub = (ViewStub) getView().findViewById(R.id.viewstub_phonenumber_layout);
			phonenumberViewStub.inflate();
			phonenumberEdit = (EditText) getView().findViewById(R.id.viewstub_phonenumber_edittext);
		} else if(mIndex == 1){
			ViewStub codeViewStub = (ViewStub) getView().findViewById(R.id.viewstub_code_layout);
			codeViewStub.inflate();
			codeEdit = (EditText) getView().findViewById(R.id.viewstub_code_edittext);
			codeButton = (Button) getView().findViewById(R.id.viewstub_code_btn);
			codeButton.setOnClickListener(this);
			codeButton.setBackgroundResource(R.drawable.btn_code);
			
			// 60000 ms in 1000 ms ticks, so the button counts down in whole seconds for one minute
			// before it can be pressed again.
			time = new TimeCount(60000, 1000);
			time.start();
		} else {
			ViewStub newpassword = (ViewStub) getView().findViewById(R.id.viewstub_newpassword_layout);
			newpassword.inflate();
			newpasswordEdit = (EditText) getView().findViewById(R.id.viewstub_newpassword_edittext);
			confirmpasswordEdit = (EditText) getView().findViewById(R.id.viewstub_confirmpassword_edittext);
			getView().findViewById(R.id.viewstub_password_btn).setOnClickListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops further ticks from updating codeButton after its view has been torn down.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewstub_code_btn:
			// Setting the flag before sendCode keeps its success handler from advancing the tab,
			// so a resend stays on the code step.
			mCodeButton = true;
			sendCode(((ForgotPasswordActivity) mActivity)
					.getPhoneNumber());
			// The button can be clicked again only after the previous countdown has finished, so
			// this starts a fresh one-minute lockout.
			time.start();
			codeEdit.setText("");
			break;
		case R.id.viewstub_password_btn:
			// The checks run in order (empty, pattern, match), and the first one that fails marks
			// its field and stops the submit.
			if (TextUtils.isEmpty(getPassword())) {
				newpasswordEdit.setError("密码要填上哦！");
				newpasswordEdit.requestFocus();
				return;
			}
			if (!RegexpUtils.isRegexpValidate(getPassword(),
					"^[A-Za-z0-9]{6,12}$")) {
				newpasswordEdit.setError("密码为6-12位数字、字母组合！");
				newpasswordEdit.requestFocus();
				return;
			}
			// Exact comparison with no trimming, so a trailing space in only one field counts as a
			// mismatch.
			if (!getConfirmPassword().equals(getPassword())) {
				confirmpasswordEdit.setError("两次输入密码不一致！");
				confirmpasswordEdit.requestFocus();
				return;
			}
			// The phone number and code come from the activity, where steps 0 and 1 stored them,
			// because this step's instance never had those fields.
			repassPhone(((ForgotPasswordActivity) mActivity)
					.getPhoneNumber(),
					((ForgotPasswordActivity) mActivity).getCode(),
					getConfirmPassword());

			break;

		default:
			break;
		}
	}

	/**
	 * Lets the host reset the flag so that a later successful sendCode advances the tab again.
	 */
	public void setCodeButton(boolean CodeButton){
		this.mCodeButton = CodeButton;
	}
	
	/**
	 * Needs the step-1 views: it uses codeEdit and time, which only that step creates.
	 */
	public void codeClear(String moblie){
		if(!mCodeButton){
			codeEdit.setText("");	
			time.start();
		}
	}

	/**
	 * Valid only in step 0, the only step that sets phonenumberEdit; the other getters likewise
	 * need their own step's fields.
	 */
	public String getPhonenumber() {
		return phonenumberEdit.getEditableText().toString();
	}

	public String getCode() {
		// Only the code is trimmed, so spaces around a pasted code do not reach the server.
		return codeEdit.getEditableText().toString().trim();
	}

	public String getPassword() {
		return newpasswordEdit.getEditableText().toString();
	}

	public String getConfirmPassword() {
		return confirmpasswordEdit.getEditableText().toString();
	}

	/**
	 * Only steps 0 and 1 are handled here; step 2 submits through its own button in onClick.
	 */
	public void submit(int currentIndex) {
		switch (currentIndex) {
		case 0:
			// Recorded before validation so that the success handler can increment from this step.
			mCurrentIndex = 0;
			if (TextUtils.isEmpty(getPhonenumber())) {
				phonenumberEdit.setError("手机号码要填上哦！");
				phonenumberEdit.requestFocus();
				return;
			}
			// Accepts 11 digits starting with 1 and then 3 to 9, e.g. 13800000000.
			if (!RegexpUtils.isRegexpValidate(getPhonenumber(),
					"^[1][3-9][0-9]{9}$")) {
				phonenumberEdit.setError("手机号码有误！");
				phonenumberEdit.requestFocus();
				return;
			}
			sendCode(getPhonenumber());
			break;
		case 1:
			mCurrentIndex = 1;
			if (TextUtils.isEmpty(getCode())) {
				codeEdit.setError("验证码要填上哦！");
				codeEdit.requestFocus();
				return;
			}
			// Stored in the activity before the request, so that step 2 can read the code later
			// through getCode.
			code = getCode();
			((ForgotPasswordActivity) mActivity).setCode(code);
			verCode(((ForgotPasswordActivity) mActivity).getPhoneNumber(),
					getCode());
			break;
		default:
			break;
		}
	}

	/**
	 * Each callback dismisses the loading dialog, and onStart shows it only while the activity is
	 * not finishing.
	 */
	public void sendCode(final String mobile) {
		RequestHelper.getInstance().getPassCode(mobile,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (mActivity != null && !mActivity.isFinishing()) {
							LoadDialog.showDialog(mActivity, "正在提交数据...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(mActivity, "获取验证码失败，请稍后重试...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						LoadDialog.dismissDialog();
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);
							// Success requires status "1", ignoring case; any other status, or a
							// reply that parses to null, shows the failure toast.
							if (jsonStatus != null
									&& jsonStatus.getStatus()
											.equalsIgnoreCase("1")) {
								ToastHelper.makeTextShow(mActivity, "获取验证码成功",
										Toast.LENGTH_SHORT);
								((ForgotPasswordActivity) mActivity).setPhoneNumber(mobile);
								// The pre-increment selects the next tab, e.g. from step 0 it
								// selects tab 1; it is skipped on a resend.
								if(!mCodeButton){
									((ForgotPasswordActivity) mActivity).setTabSelection(++mCurrentIndex);
								}
							} else {
								ToastHelper.makeTextShow(mActivity,
										"获取验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(mActivity, "获取验证码失败，请稍后重试...",
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	public void verCode(final String mobile, String sendCode) {
		RequestHelper.getInstance().vercode(mobile, sendCode,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (mActivity != null && !mActivity.isFinishing()) {
							LoadDialog.showDialog(mActivity, "正在提交数据...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(mActivity, "校验验证码失败，请稍后重试...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						LoadDialog.dismissDialog();
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);
							if (jsonStatus != null
									&& jsonStatus.getStatus()
											.equalsIgnoreCase("1")) {
								ToastHelper.makeTextShow(mActivity, "校验验证码成功",
										Toast.LENGTH_SHORT);
								((ForgotPasswordActivity) mActivity).setCode(code);
								// After a successful check the index moves from 1 to 2 (password
								// tab), and the flag keeps any later sendCode success from
								// advancing again.
								mCurrentIndex ++;
								mCodeButton = true;
								((ForgotPasswordActivity) mActivity).setTabSelection(mCurrentIndex);
							} else {
								ToastHelper.makeTextShow(mActivity,
										"校验验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(mActivity,
									"校验验证码失败，请稍后重试...", Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	public void repassPhone(String mobile, String sendcode, String password) {

		RequestHelper.getInstance().forgetPassSetup(mobile, sendcode,
				password, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (mActivity != null && !mActivity.isFinishing()) {
							LoadDialog.showDialog(mActivity, "正在提交数据...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(mActivity, "设置密码失败，请稍后重试...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						LoadDialog.dismissDialog();
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(
									responseInfo.result, JsonStatus.class);
							// Status "1" means the password was set, status "3" gets its own
							// message about the verification code, and any other reply gets the
							// generic failure toast.
							if (jsonStatus != null
									&& jsonStatus.getStatus()
											.equalsIgnoreCase("1")) {
								ToastHelper.makeTextShow(mActivity, "设置密码成功",
										Toast.LENGTH_SHORT);
								Intent intent = new Intent(mActivity, LoginActivity.class);
								mActivity.startActivity(intent);
								// Finishing the reset activity keeps the back button from
								// returning to the finished flow.
								mActivity.finish();
							} else if (jsonStatus != null
									&& jsonStatus.getStatus()
											.equalsIgnoreCase("3")) {
								ToastHelper.makeTextShow(mActivity,
										"验证码有误，请稍后重试...", Toast.LENGTH_SHORT);
							} else {
								ToastHelper.makeTextShow(mActivity,
										"设置密码失败，请稍后重试...", Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(mActivity, "设置密码失败，请稍后重试...",
									Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
    /**
     * Drives the resend button: each tick disables it and shows the seconds left, and finishing
     * restores its text and background and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }

        @Override  
        public void onFinish() {
            codeButton.setClickable(true);
            codeButton.setText("获取验证码");
            codeButton.setBackgroundResource(R.drawable.btn_code);
        }

        @Override  
        public void onTick(long millisUntilFinished) {
        	codeButton.setClickable(false);
        	// Integer division truncates, e.g. 42500 ms left is shown as 42.
        	codeButton.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
        	codeButton.setBackgroundResource(R.drawable.btn_code_pressed);
        }
    }

}
