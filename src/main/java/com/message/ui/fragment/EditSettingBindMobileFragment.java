/*
 * Shows whether the signed-in user has a mobile number bound and starts either a bind/change flow
 * or an unbind flow. Each onResume reloads the user info from BaseApplication and switches the
 * image, texts and buttons between the unbound and bound layouts. The bind button hands off to
 * UserInfoDetailsActivity. The unbind button first asks the server to send a verification code to
 * the bound number, and only on a status "1" reply moves on to SettingDetailMoreActivity to enter
 * that code.
 */
package com.message.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.SettingDetailMoreActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机
 */
public class EditSettingBindMobileFragment extends Fragment implements View.OnClickListener {

	private Handler handler;
	/**
	 * Cached user info, refreshed from the application on every onResume. onClick and the
	 * code-request callback read it, so both see the value from the last resume.
	 */
	private NewUserInfo mUserInfo;
	private Button btn_bind_mobile, btn_unbind_mobile;

	private ImageView bindMobileImageview;
	private LinearLayout bindedMobileLayout;
	private TextView unbind_mobile_tag, bind_mobile_label;
	private TextView binded_mobile_phone;

	public EditSettingBindMobileFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingbindmobile_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView returned the inflated layout, and this
		// runs after it.
		bindMobileImageview = (ImageView) getView().findViewById(R.id.bind_mobile_imageview);
		bindedMobileLayout = (LinearLayout) getView().findViewById(R.id.binded_mobile_phone_layout);
		unbind_mobile_tag = (TextView) getView().findViewById(R.id.unbind_mobile_tag);
		bind_mobile_label = (TextView) getView().findViewById(R.id.bind_mobile_label);
		binded_mobile_phone = (TextView) getView().findViewById(R.id.binded_mobile_phone);

		btn_bind_mobile = (Button) getView().findViewById(R.id.btn_bind_mobile);
		btn_unbind_mobile = (Button) getView().findViewById(R.id.btn_unbind_mobile);
		btn_bind_mobile.setOnClickListener(this);
		btn_unbind_mobile.setOnClickListener(this);

		handler = new Handler();
	}

	/**
	 * matches() requires the whole string to be digits, and the * lets zero digits match. So
	 * "13800" gives true, "138a" gives false and "" gives true.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);

		return isNum.matches();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading in onResume rather than once means a bind or unbind done on another screen shows
		// up when the user returns here.
		mUserInfo = BaseApplication.getInstance().getNewUserInfo();
		if (mUserInfo != null) {
			// Whitespace-only numbers are trimmed first, so they count as unbound just like an
			// empty one.
			if (TextUtils.isEmpty(mUserInfo.getMobile().trim())) {
				bindMobileImageview.setImageResource(R.drawable.image_unbinded_mobile);
				bind_mobile_label.setText(R.string.setting_bindmobile_label);
				btn_bind_mobile.setText(R.string.setting_bindmobile);
				// With nothing bound there is nothing to unbind, so the unbind button and the
				// bound-number row are hidden.
				btn_unbind_mobile.setVisibility(View.GONE);
				bindedMobileLayout.setVisibility(View.GONE);
			} else {
				// Bound state: the number is shown and the main button is relabelled and restyled
				// as "change".
				binded_mobile_phone.setText(mUserInfo.getMobile());
				bind_mobile_label.setText(R.string.setting_changemobile_lbel);
				btn_bind_mobile.setText(R.string.setting_changemobile);
				btn_bind_mobile.setBackgroundResource(R.drawable.btn_change_mobile);
				bindMobileImageview.setImageResource(R.drawable.image_binded_mobile);

				bindedMobileLayout.setVisibility(View.VISIBLE);
				unbind_mobile_tag.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The bind/change button opens UserInfoDetailsActivity with userinfo_index 7 and finishes
		// this screen, so back navigation does not return here.
		if (v == btn_bind_mobile) {
			Intent bindmobileIntent = new Intent(getActivity(), UserInfoDetailsActivity.class);
			bindmobileIntent.putExtra("userinfo_index", 7);
			startActivity(bindmobileIntent);
			BaseApplication.getInstance().pushInActivity(getActivity());
			getActivity().finish();
		}
		if (v == btn_unbind_mobile) {
			// The code request is sent only when a number is known. Type 4 is passed to getCode as
			// given.
			if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getMobile())) {
				sendVerifyCodeToMobile(mUserInfo.getMobile(), 4);
			}
		}
	}

	/**
	 * 
	 * 发送验证码获取
	 * 
	 * @param sendMobile
	 * @param type
	 */
	public void sendVerifyCodeToMobile(final String sendMobile, int type) {
		RequestHelper.getInstance().getCode(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), sendMobile, type, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog needs a live activity, so it is skipped if the
						// fragment is detached or the activity is finishing.
						if (getActivity() != null && !getActivity().isFinishing()) {
							LoadDialog.showDialog(getActivity(), "正在获取验证码...");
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
						LogUtils.i("getCode : " + responseinfo.result);
						// The reply can arrive after the fragment is detached; the dialog is
						// closed and nothing else runs, because the later steps need an activity.
						if (getActivity() == null) {
							LoadDialog.dismissDialog();
							return;
						}
						if ((responseinfo != null) && (!TextUtils.isEmpty(responseinfo.result))) {
							JsonStatus jsonStatus = JSON.parseObject(responseinfo.result, JsonStatus.class);
							// Status "1" means the code was sent. The next screen receives
							// setting_index 8, the bound number and the "unbind_mobile" flag. That
							// flag is the string EditSettingBindMobileVerifyCodeFragment tests to
							// choose its unbind request.
							if ((jsonStatus != null) && (jsonStatus.getStatus().equals("1"))) {
								ToastHelper.makeTextShow(getActivity(), "验证码已经下发，请等待...", Toast.LENGTH_SHORT);
								Intent unbindMobileIntent = new Intent(getActivity(), SettingDetailMoreActivity.class);
								unbindMobileIntent.putExtra("setting_index", 8);
								unbindMobileIntent.putExtra("setting_index_eight_mobilephonenumber", mUserInfo.getMobile());
								unbindMobileIntent.putExtra("bind_mobile", "unbind_mobile");
								startActivity(unbindMobileIntent);
								getActivity().finish();
								BaseApplication.getInstance().pushInActivity(getActivity());
							} else if ((jsonStatus != null) && jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(getActivity(), jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(getActivity(), "你的请求失败，请重新操作.", Toast.LENGTH_SHORT);
						}
						// Every path that reaches this point closes the loading dialog, whatever
						// status came back.
						LoadDialog.dismissDialog();
					}
				});
	}
}
