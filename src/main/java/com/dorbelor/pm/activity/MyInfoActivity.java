/*
 * Shows the signed-in user's profile (avatar, nickname, gender, bound mobile) and lets them edit
 * it, either by opening detail screens with an index extra or, for the avatar, in place. onStart
 * reloads the cached NewUserInfo from BaseApplication every time the screen becomes visible, so
 * edits made on the detail screens show up on return. The avatar path runs showDialog, then the
 * picker or camera, then onActivityResult, beginCrop and handleCrop, then uploadIcon and finally
 * updateInfo. The cropped file goes through uploadFile, the returned URL is saved on the server,
 * and it is also written into the contact cache, SharedPreferences and the application's user
 * object.
 */
package com.dorbelor.pm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.activity.SettingDetailActivity;
import com.message.ui.activity.UserInfoDetailsActivity;
import com.message.ui.models.Friend;
import com.message.ui.models.JsonStatus;
import com.message.ui.models.NewUserInfo;
import com.message.ui.utils.ContactCacheUtil;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MediaStoreUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的资料.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button leftButton;
	private TextView nickname;
	private TextView gender;
	private TextView mobile;
	private TextView bindMobileLabel;
	private ImageView headIcon;
	private LinearLayout llNickname;
	private LinearLayout llGender;
	private LinearLayout llBindMobile;
	private LinearLayout llHeadIcon;
	private LinearLayout llChangePwd;
	private NewUserInfo userInfo;
	private Uri photoUri;
	private Uri imageUri;
	/**
	 * Read once in onCreate from the "fromtype" preference, so a change to that preference shows
	 * up only when the activity is recreated.
	 */
	private int fromType = 0;// 0本地登录；其他为第三方登录
	
	/**
	 * Holds at most one file: handleCrop clears it before adding the cropped image, so each upload
	 * sends only the latest crop.
	 */
	private ArrayList<File> files;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		leftButton = ((Button) findViewById(R.id.leftButton));
		((TextView)findViewById(com.ericssonlabs.R.id.topbar_title)).setText("资料");
		findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		llHeadIcon = (LinearLayout) findViewById(R.id.ll_head_icon);
		llNickname = (LinearLayout) findViewById(R.id.ll_nickname);
		llGender = (LinearLayout) findViewById(R.id.ll_gender);
		llBindMobile = (LinearLayout) findViewById(R.id.ll_bind_mobile);
		llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);

		headIcon = (ImageView) findViewById(R.id.head_icon);
		nickname = (TextView) findViewById(R.id.nickname);
		gender = (TextView) findViewById(R.id.gender);
		bindMobileLabel = (TextView) findViewById(R.id.bind_mobile_label);
		mobile = (TextView) findViewById(R.id.mobile);

		llHeadIcon.setOnClickListener(this);
		llNickname.setOnClickListener(this);
		llGender.setOnClickListener(this);
		llBindMobile.setOnClickListener(this);
		llChangePwd.setOnClickListener(this);

		fromType = BaseApplication.getInstance().getSharedPreferences().getInt("fromtype", 0);

	}

	/**
	 * Runs on every return to the screen, not only at creation, so values changed by
	 * UserInfoDetailsActivity or SettingDetailActivity appear without an extra callback.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		userInfo = BaseApplication.getInstance().getNewUserInfo();
		if (userInfo != null) {
			// The change-password row is toggled only for third-party logins, where it appears
			// only once a non-blank mobile is bound; for local logins it keeps its layout
			// visibility.
			if (fromType != 0) {
				if (userInfo.getMobile() == null || TextUtils.isEmpty(userInfo.getMobile().trim())) {
					llChangePwd.setVisibility(View.GONE);
					findViewById(R.id.line_change_pwd).setVisibility(View.GONE);
				} else {
					llChangePwd.setVisibility(View.VISIBLE);
					findViewById(R.id.line_change_pwd).setVisibility(View.VISIBLE);
				}
			}

			String imgURL = userInfo.getIcon();
			if (!TextUtils.isEmpty(imgURL)) {
				ImageLoader.getInstance().displayImage(imgURL, headIcon, BaseApplication.getInstance().getDisplayImageOptions());
			}
			if (userInfo.getName() != null) {
				nickname.setText(userInfo.getName());
			}
			// The sex code maps 0 to female and 1 to male; any other value shows "secret".
			if (userInfo.getSex() == 0) {
				gender.setText("女");
			} else if (userInfo.getSex() == 1) {
				gender.setText("男");
			} else {
				gender.setText("保密");
			}

			// A blank or whitespace-only mobile counts as unbound, so the row then reads "bind"
			// instead of showing a number.
			if (userInfo.getMobile() != null && userInfo.getMobile().trim().length() > 0) {
				bindMobileLabel.setText("更新手机");
				mobile.setText(userInfo.getMobile());
			} else {
				mobile.setText("绑定");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same path as the top-left button, so finish and pushOutActivity
		// always run together.
		leftButton.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_head_icon:
			showDialog();
			break;
		case R.id.ll_nickname:
			Intent setNameIntent = new Intent(this, UserInfoDetailsActivity.class);
			setNameIntent.putExtra("userinfo_index", 1);
			startActivity(setNameIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.ll_gender:
			Intent setGenderIntent = new Intent(this, UserInfoDetailsActivity.class);
			setGenderIntent.putExtra("userinfo_index", 12);
			startActivity(setGenderIntent);
			BaseApplication.getInstance().pushInActivity(this);
			break;
		case R.id.ll_bind_mobile:
			// Local users always open the change-mobile setting (index 5). Third-party users with
			// no mobile open the bind screen (index 13) instead.
			if (fromType == 0) {
				Intent changeMobileIntent = new Intent(this, SettingDetailActivity.class);
				changeMobileIntent.putExtra("setting_index", 5);
				startActivity(changeMobileIntent);
				BaseApplication.getInstance().pushInActivity(this);
			} else {
				if (TextUtils.isEmpty(userInfo.getMobile().trim())) {
					Intent thirdBindMobileIntent = new Intent(this, UserInfoDetailsActivity.class);
					thirdBindMobileIntent.putExtra("userinfo_index", 13);
					startActivity(thirdBindMobileIntent);
					BaseApplication.getInstance().pushInActivity(this);
				} else {
					Intent changeMobileIntent = new Intent(this, SettingDetailActivity.class);
					changeMobileIntent.putExtra("setting_index", 5);
					startActivity(changeMobileIntent);
					BaseApplication.getInstance().pushInActivity(this);
				}
			}
			break;
		case R.id.ll_change_pwd:
			Intent changePasswordIntent = new Intent(this, UserInfoDetailsActivity.class);
			changePasswordIntent.putExtra("userinfo_index", 5);
			startActivity(changePasswordIntent);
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

	/**
	 * Choice 0 opens the image picker. Choice 1 first stores photoUri, because the camera result
	 * does not carry the file location and onActivityResult reads it back from this field.
	 */
	public void showDialog() {
		com.message.ui.view.Dialog.showListDialog(this, "提示", new String[] { "本地图片", "拍照上传" },
				new com.message.ui.view.Dialog.DialogItemClickListener() {

					@Override
					public void confirm(String result, int which) {
						LogUtils.e(which + " : " + result);

						switch (which) {
						case 0:
							MediaStoreUtils.pickImage(MyInfoActivity.this);
							break;
						case 1:
							photoUri = Uri.fromFile(new File(FileUtil.getDefultPhotoPath()));
							MediaStoreUtils.pickPhoto(MyInfoActivity.this, photoUri);
							break;

						default:
							break;
						}
					}

					@Override
					public void cancel() {
					}
	});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// Any picker result other than RESULT_OK, including a cancel, is ignored; crop results
		// always go to handleCrop.
		if (resultCode != RESULT_OK && requestCode != MediaStoreUtils.REQUEST_CROP) {
			return;
		}
		switch (requestCode) {
		// pick photo crop it
		case 9162:
			beginCrop(result.getData());
			break;
		case 9163:
			beginCrop(photoUri);
			break;
		// upload icon
		case MediaStoreUtils.REQUEST_CROP:
			handleCrop(resultCode, result);
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照或本地图片后裁剪
	 * @param source
	 */
	private void beginCrop(Uri source) {
		MediaStoreUtils.beginCrop(this, source);
	}

	/**
	 * On RESULT_OK the crop output URI is turned into a File through java.net.URI, which needs a
	 * file: scheme URI, and the file is uploaded. A result code of 404 shows the helper's error
	 * message, and any other code is dropped silently.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			imageUri = MediaStoreUtils.getOutput();
			LogUtils.e(imageUri.toString());
			try {
				File file = new File(new URI(imageUri.toString()));
				if (files == null) {
					files = new ArrayList<File>();
				} else {
					files.clear();
				}
				files.add(file);
				uploadIcon();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else if (resultCode == 404) {
			Toast.makeText(this, MediaStoreUtils.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void uploadIcon() {
		// Does nothing when no cropped file is queued; on upload failure nothing is shown or
		// rolled back.
		if (files != null && files.size() != 0) {
			RequestHelper.getInstance().uploadFile(this, files, new RequestHelper.UploadFileListener() {
				@Override
				public void onSuccess(String content) {
					Toast.makeText(MyInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
					// The user object is refetched if onStart found none, because the upload can
					// finish before any profile was loaded.
					if (userInfo == null) {
						userInfo = BaseApplication.getInstance().getNewUserInfo();
					}
					// content is the server's response for the uploaded file and becomes the new
					// icon; updateIcon then saves it to the profile on the server.
					userInfo.setIcon(content);
					updateIcon();
				
					// The view is cleared first so setImageURI reloads the local cropped file even
					// when the URI is the same as before.
					headIcon.setImageDrawable(null);
					headIcon.setImageURI(imageUri);
					
					Friend mFirend = new Friend();
					try {
						// Looks up the stored contact row for this owner so its _id can be copied;
						// without it, the rebuilt Friend has no _id.
						Friend mDBUpdateFriend=(Friend) BaseApplication.getDataBaseUtils().findFirst(Selector.from(Friend.class).where("ownerid","=",userInfo.getOwnerid()));
						if(mDBUpdateFriend != null){
							mFirend.set_id(mDBUpdateFriend.get_id());
						}
						// The Friend is rebuilt from the profile fields so the contact cache and
						// group member lists show the new avatar right away.
						mFirend.setIcon(userInfo.getIcon());
						mFirend.setAddress(userInfo.getAddress());
						mFirend.setBirth(userInfo.getBirth());
						mFirend.setDeptname(userInfo.getDeptname());
						mFirend.setFlagatten(userInfo.getFlagatten());
						mFirend.setName(userInfo.getName());
						mFirend.setNhvaid(userInfo.getNhvaid());
						mFirend.setOwnerid(userInfo.getOwnerid());
						mFirend.setSheflagatten(userInfo.getSheflagatten());
						mFirend.setSortLetter(userInfo.getSortLetter());
						
						ContactCacheUtil.UpdateContactCache(mFirend);
						ContactCacheUtil.updateGroupMember(mFirend);
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}
	

	/**
	 * 跟新用户自己的信息
	 */
	private void updateIcon() {
		// Sends only the icon field; other profile fields are not part of this update request.
		Map<String, String> stringParams = new HashMap<String, String>();
		stringParams.put("icon", userInfo.getIcon());
		updateInfo(stringParams);
	}
	

	/**
	 * 调用接口更新用户自己的信息
	 */
	private void updateInfo(Map<String, String> updateParams) {
		RequestHelper.getInstance().updateMyInfo(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				updateParams, new RequestCallBack<String>() {

					public void onStart() {
						super.onStart();
						// The loading dialog is shown only while the activity is still active; a
						// dialog cannot attach to a finishing activity window.
						if (MyInfoActivity.this != null && !MyInfoActivity.this.isFinishing()) {
							LoadDialog.showDialog(MyInfoActivity.this, "正在更新用户个人资料...");
						}
					}

					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("updateMyInfo" + " : " + responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							// Status "1" means success and "0" means a server-side refusal; in
							// both cases the server message is shown as a toast.
							if (jsonStatus != null && jsonStatus.getStatus().equals("1")) {
								ToastHelper.makeTextShow(MyInfoActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
								
								// Setting the "<userId>_dep" preference to -1 marks that stored
								// value as reset after a profile change.
								BaseApplication.getInstance().getSharedPreferences().edit().putLong(BaseApplication.getUserId_2()+"_dep", -1L).commit();
								
								String account = BaseApplication.getInstance().getUserInfoAccount();
								SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences();
								SharedPreferences.Editor editor = sp.edit();
								// The icon is stored under "<account>_icon" so the avatar can be
								// read from preferences, keyed by login account.
								String icon = account + "_icon";
								editor.putString(icon, userInfo.getIcon());
								editor.commit();
								
								BaseApplication.getInstance().setNewUserInfo(userInfo);
								
							} else if (jsonStatus != null && jsonStatus.getStatus().equals("0")) {
								ToastHelper.makeTextShow(MyInfoActivity.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
							}
						}
						// Runs even when the body is empty or unparsable, so the dialog is always
						// closed on this path.
						LoadDialog.dismissDialog();
					}
				});
	}
	
}
