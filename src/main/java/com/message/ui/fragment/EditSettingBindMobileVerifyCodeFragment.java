/*
 * Lets the user enter an SMS verification code and submit it to bind or unbind a mobile number,
 * with a button to request a new code. newInstance stores the number and a
 * "bind_mobile"/"unbind_mobile" flag in static fields, and onClick reads that flag to choose
 * between bindMobile and unbindMobile. A 60-second TimeCount starts when the view is created and
 * locks the resend button, showing the seconds left. Request callbacks reset the button or restart
 * the countdown depending on the result. On a successful bind or unbind the cached user info in
 * BaseApplication is updated, and the app opens the activity named by class string and finishes
 * this one.
 */
package com.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * 发送验证码，并帮助用户绑定手机
 */
public class EditSettingBindMobileVerifyCodeFragment extends Fragment implements View.OnClickListener {
	private Handler handler = new Handler();
	/**
	 * The field is static, so every instance shares it and the most recent newInstance call
	 * decides which number is shown and submitted.
	 */
	private static String mobilePhone = "";

	private TextView yourNumber;
	private EditText verifycodeEditText;
	private Button codeButton;

	private Button btnSubmit;

	private long currentTime;
	/**
	 * Countdown that locks the resend button; it is created in onActivityCreated and cancelled in
	 * onDestroyView.
	 */
	private TimeCount time;

	/**
	 * Holds "bind_mobile" or "unbind_mobile". Any other value, including null, makes submit do
	 * nothing after the empty-code check. It is static and shared like mobilePhone.
	 */
	private static String flagBindMobile;

	public EditSettingBindMobileVerifyCodeFragment() {
	}

	/**
	 * The fragment is created and then both static fields are overwritten, which also changes what
	 * any existing instance reads.
	 */
	public static Fragment newInstance(String flag, String flagBindMobile_tmp) {
		EditSettingBindMobileVerifyCodeFragment fragment = new EditSettingBindMobileVerifyCodeFragment();
		mobilePhone = flag;
		flagBindMobile = flagBindMobile_tmp;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingbindmobileverifycode_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		yourNumber = (TextView) getView().findViewById(R.id.edit_your_number);
		verifycodeEditText = (EditText) getView().findViewById(R.id.edit_verifycode);
		codeButton = (Button) getView().findViewById(R.id.viewstub_code_btn);

		btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
		codeButton.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// The number comes from the static field, so it is the one passed to the latest
		// newInstance call.
		yourNumber.setText(mobilePhone);

		// The timer starts as the screen opens, with a 60000 ms total and 1000 ms ticks, so the
		// resend button stays locked for the first minute.
		currentTime = System.currentTimeMillis();
		time = new TimeCount(60000, 1000);
		time.start();

	}

	@Override
	public void onClick(View v) {
		// Resend uses request type 1 for the same stored number.
		if (v == codeButton) {
			sendVerifyCodeToMobile(mobilePhone, 1);
		}
		if (v == btnSubmit) {
			String verifycode = verifycodeEditText.getText().toString();
			// An empty code is rejected locally, so no request is made.
			if (TextUtils.isEmpty(verifycode)) {
				ToastHelper.makeTextShow(getActivity(), "请先输入手机验证码.", Toast.LENGTH_SHORT);
			} else {
				/**
				 * 发送请求，与后台交互
				 */
				if (flagBindMobile != null && flagBindMobile.equals("bind_mobile")) {
					bindMobile(mobilePhone, verifycode);
				}
				if (flagBindMobile != null && flagBindMobile.equals("unbind_mobile")) {
					unbindMobile(mobilePhone, verifycode);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The timer is cancelled before the views go away, because onTick writes to codeButton
		// without checking the activity.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	/*
	 * 绑定手机
	 */
	public void bindMobile(String mobile, String sendCode) {
		// The request sends the user id, session key, number and code. The loading dialog shows
		// from onStart until a callback dismisses it.
		RequestHelper.getInstance().bindMobile(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), mobile, sendCode, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (getActivity() != null && !getActivity().isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在绑定手机...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("bindMobile : " + responseinfo.result);
						if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							// On success the cached user info takes the static mobilePhone, not
							// the mobile parameter. The two are the same only when called from
							// onClick.
							if ((jsonStatus != null) && (jsonStatus.getStatus().equals("1"))) {
								BaseApplication.getInstance().getNewUserInfo().setMobile(mobilePhone);
								// The cached number has already been updated above, but navigation
								// runs only when the fragment is still attached.
								if (getActivity() != null) {
									ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									Intent settingIntent = new Intent();
									// The target activity is given by a class-name string, so a
									// name that does not resolve only fails when the intent
									// starts.
									settingIntent.setClassName(getActivity(), "com.dorbelor.pm.activity.MyInfoActivity");
									startActivity(settingIntent);
									BaseApplication.getInstance().pushInActivity(getActivity());
									getActivity().finish();
								}
							} else if (jsonStatus == null) {
								ToastHelper.makeTextShow(getActivity(), "绑定手机操作失败，请重试...", Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("2")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("3")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}

						} else {
							ToastHelper.makeTextShow(getActivity(), "绑定手机操作失败，请重试...", Toast.LENGTH_SHORT);
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * 
	 * 发送验证码获取
	 * 
	 * @param sendMobile
	 * @param type
	 */
	public void sendVerifyCodeToMobile(final String sendMobile, int type) {
		// Failure and cancel restore the button by calling onFinish. Status "1" starts the
		// countdown again, and status "0" or an empty body restores the button and shows a toast.
		RequestHelper.getInstance().getCode(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), sendMobile, type, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (getActivity() != null && !getActivity().isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在获取验证码...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						// Calling onFinish directly puts back the clickable blue "获取验证码" label, so
						// the user can retry.
						time.onFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
						time.onFinish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("getCode : " + responseinfo.result);
						if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if ((jsonStatus != null) && (jsonStatus.getStatus().equals("1"))) {
								// A code was sent, so the 60-second lockout starts again.
								time.start();
							} else if (jsonStatus != null && jsonStatus.getStatus().equals("0")) {
								time.onFinish();
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							time.onFinish();
							ToastHelper.makeTextShow(getActivity(), "请求发送验证码操作失败，请重试...", Toast.LENGTH_SHORT);
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/*
	 * 解绑手机
	 */
	private void unbindMobile(String mobilePhone, String sendCode) {
		// The parameter shadows the static mobilePhone, so the request uses the number passed in.
		RequestHelper.getInstance().unbindMobile(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), mobilePhone, sendCode, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (getActivity() != null && !getActivity().isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在解绑手机...");
						}
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("unbindMobile : " + responseinfo.result);
						if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							if ((jsonStatus != null) && (jsonStatus.getStatus().equals("1"))) {
								// Clearing the cached number to "" makes
								// EditSettingBindMobileFragment.onResume show the unbound layout
								// on its next resume.
								BaseApplication.getInstance().getNewUserInfo().setMobile("");
								if (getActivity() != null) {
									ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
									Intent settingIntent = new Intent();
									settingIntent.setClassName(getActivity(), "com.dorbelor.pm.activity.MyInfoActivity");
									startActivity(settingIntent);
									BaseApplication.getInstance().pushInActivity(getActivity());
									getActivity().finish();
								}
							} else if (jsonStatus == null) {
								ToastHelper.makeTextShow(getActivity(), "解绑手机操作失败，请重试...", Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("2")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							} else if (jsonStatus.getStatus().equals("3")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}

						} else {
							ToastHelper.makeTextShow(getActivity(), "解绑手机操作失败，请重试...", Toast.LENGTH_SHORT);
						}
						LoadDialog.dismissDialog();
					}
				});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Both values are in milliseconds; this class uses 60000 total with 1000 between ticks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The color lookup needs an activity, so nothing changes if the fragment is detached
			// when the timer ends.
			if (getActivity() != null) {
				codeButton.setClickable(true);
				codeButton.setTextColor(getActivity().getResources().getColor(R.color.blue));
				codeButton.setText("获取验证码");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the seconds: with 45300 ms left the label reads "(45秒)重新发送".
			// The button stays unclickable on every tick.
			codeButton.setClickable(false);
			codeButton.setText("(" + millisUntilFinished / 1000 + "秒)重新发送");
			if (getActivity() != null) {
				codeButton.setTextColor(getActivity().getResources().getColor(R.color.gray));
			}
		}
	}
}
