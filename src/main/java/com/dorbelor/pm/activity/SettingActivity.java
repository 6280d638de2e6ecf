/*
 * Settings menu. Each row opens a detail screen chosen by an integer extra: SettingDetailActivity
 * with setting_index 1, 3, 4 or 5 for notifications, common, privacy and mobile binding. It opens
 * UserInfoDetailsActivity with userinfo_index 5 for changing the password and 6 for feedback. The
 * version row runs an update check instead of opening a screen. Logout asks for confirmation, logs
 * out and opens LoginActivity. Both the back button and the back key finish with the exit
 * animation.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.SettingDetailActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.utils.AppUtils;
import com.message.ui.utils.UpgradeUtils;
import com.message.ui.view.Dialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏
	private TextView topbar_title;
	private Button leftButton;
	// 消息提醒
	private LinearLayout notification;
	// 版本更新
	private LinearLayout update;
	private TextView versionText;
	// 通用
	private LinearLayout common;
	// 私密
	private LinearLayout privacy;
	// 绑定手机
	private LinearLayout bindmobile;
	// 更改密码
	private LinearLayout changePassword;
	// 反馈
	private LinearLayout feedback;

	// 退出
	private Button logout;

	// 版本名称
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volunteer_setting_layout);
		leftButton = (Button) findViewById(R.id.leftButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		topbar_title.setText(R.string.settings);
		// 消息提醒
		notification = (LinearLayout) findViewById(R.id.setting_notification_layout);
		// 版本更新
		update = (LinearLayout) findViewById(R.id.setting_version_update_layout);
		// 通用
		common = (LinearLayout) findViewById(R.id.setting_common_layout);
		// 私密
		privacy = (LinearLayout) findViewById(R.id.setting_privacy_layout);
		// 绑定手机
		bindmobile = (LinearLayout) findViewById(R.id.setting_binding_mobile_layout);
		// 更改密码
		changePassword = (LinearLayout) findViewById(R.id.setting_changePassword_layout);
		// 反馈
		feedback = (LinearLayout) findViewById(R.id.setting_feedback_layout);
		// 退出
		logout = (Button) findViewById(R.id.setting_logout);
		// 版本号
		versionText = (TextView) findViewById(R.id.setting_version);
		// The version name comes from the app package and is shown only when non-empty; otherwise
		// the layout's own text stays.
		versionName = AppUtils.getAppVersionName(BaseApplication.getInstance());
		if (!TextUtils.isEmpty(versionName)) {
			versionText.setText(versionName);
		}

		leftButton.setOnClickListener(this);
		notification.setOnClickListener(this);
		update.setOnClickListener(this);
		common.setOnClickListener(this);
		privacy.setOnClickListener(this);
		bindmobile.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		feedback.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_notification_layout:
			// 消息提醒
			Intent notificationIntent = new Intent(this, SettingDetailActivity.class);
			// The index tells SettingDetailActivity which page to show; among the rows here it
			// sends 1, 3, 4 and 5.
			notificationIntent.putExtra("setting_index", 1);
			startActivity(notificationIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.setting_common_layout:
			// 通用
			Intent commonIntent = new Intent(this, SettingDetailActivity.class);
			commonIntent.putExtra("setting_index", 3);
			startActivity(commonIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.setting_privacy_layout:
			// 私密
			Intent privacyIntent = new Intent(this, SettingDetailActivity.class);
			privacyIntent.putExtra("setting_index", 4);
			startActivity(privacyIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.setting_binding_mobile_layout:
			// 绑定手机
			Intent bindmobileIntent = new Intent(this, SettingDetailActivity.class);
			bindmobileIntent.putExtra("setting_index", 5);
			startActivity(bindmobileIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		// Logging out only happens after the user confirms in the dialog; until then nothing
		// changes.
		case R.id.setting_logout:
			// 退出
			Dialog.showSelectDialog(this, getString(R.string.dialog_logout_message), new Dialog.DialogClickListener() {

				@Override
				public void confirm() {
					// 退出操作
					BaseApplication.getInstance().logout(true);
					// 启动登录界面
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					// userinfo_isOnceLogin is sent as true to the login screen. This activity is
					// not finished here.
					intent.putExtra("userinfo_isOnceLogin", true);
					startActivity(intent);
				}

				// Cancelling keeps the user logged in and on this screen.
				@Override
				public void cancel() {
				}
			});

			break;
		case R.id.setting_version_update_layout:
			// 版本更新
			UpgradeUtils.getInstance().checkHttpUpdate(this, true);
			break;
		case R.id.setting_changePassword_layout:
			// 修改密码
			Intent changePasswordIntent = new Intent(this, UserInfoDetailsActivity.class);
			// The same detail activity serves two rows, told apart by userinfo_index: 5 for the
			// password and 6 for feedback.
			changePasswordIntent.putExtra("userinfo_index", 5);
			startActivity(changePasswordIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.setting_feedback_layout:
			// 反馈界面
			Intent feedbackIntent = new Intent(this, UserInfoDetailsActivity.class);
			feedbackIntent.putExtra("userinfo_index", 6);
			startActivity(feedbackIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) closes the screen. Held-key repeats and other
		// keys return false without calling super.onKeyDown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			BaseApplication.getInstance().pushOutActivity(SettingActivity.this);
			// Returning true consumes the back key so the default back handling does not also run.
			return true;
		}
		return false;
	}

}
