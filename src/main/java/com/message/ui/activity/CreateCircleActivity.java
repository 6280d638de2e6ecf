/*
 * A form that creates a new circle or edits one passed in as the "Circle_Key" extra. The name is
 * capped at 12 characters and the announcement at 140, with a live count of characters left. Type
 * and location are chosen in EditCircleInfoActivity through startActivityForResult, and the icon
 * comes from the gallery or camera and then goes through a crop step. submit checks that the name
 * is filled in. It then updates the circle directly, or first uploads the cropped image and uses
 * the returned text as the icon URL. The fields mName, mTypeId, mLocal, imageUrl and files carry
 * the form's state, and setData copies it back into the views.
 */
package com.message.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.Circle;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageLoaderHelper;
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

public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {
	private ImageView icon;
	private EditText circleNameEditText;
	private EditText circle_announcement;
	
	private TextView type;
	private TextView local;
	private TextView circle_announcement_size;
	private Uri photoUri;
	
	private String imageUrl = "";
	private String mName = "";
	/**
	 * Type name and id used when creating; in edit mode they are replaced from the circle, and the
	 * name is looked up by id.
	 */
	private String mTypeName = "义工天地";
	private int mTypeId = 101;
	private final int CIRCLE_INTENT_NAME = 100;
	private final int CIRCLE_INTENT_TYPE = 101;
	private final int CIRCLE_INTENT_POSITION = 102;
	private String mLocal = "";
	/**
	 * Length cap for the announcement; it is also the count shown before anything is typed.
	 */
	private int maxLen = 140;
	/**
	 * Holds at most one file, the latest cropped icon, which is what submit uploads.
	 */
	private ArrayList<File> files;
	/**
	 * True while editing an existing circle with no new icon; handleCrop clears it so that submit
	 * routes through the upload first.
	 */
	private boolean isModify = false;
	private Uri imageUri;

	private Circle mCircle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle_layout);

		TextView topbar_title = (TextView) this.findViewById(R.id.topbar_title);
		Button rightButton = (Button) this.findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(android.R.color.transparent);
		rightButton.setText(R.string.submit);

		topbar_title.setText(R.string.create_circle);

		LinearLayout circle_type_layout = (LinearLayout) this.findViewById(R.id.circle_type_layout);
		LinearLayout circle_position_layout = (LinearLayout) this.findViewById(R.id.circle_position_layout);
		
		icon = (ImageView) this.findViewById(R.id.circle_icon);
		circleNameEditText = (EditText) this.findViewById(R.id.circle_name);
		type = (TextView) this.findViewById(R.id.circle_type);
		local = (TextView) this.findViewById(R.id.circle_position);

		View leftButton = this.findViewById(R.id.leftButton);

		leftButton.setOnClickListener(this);
		icon.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		circle_type_layout.setOnClickListener(this);
		circle_position_layout.setOnClickListener(this);
		
		circleNameEditText.addTextChangedListener(new TextWatcher() {
			// Shadows the outer 140 cap, so the name field is limited to 12 characters.
			private int maxLen = 12;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = circleNameEditText.getText();
				int len = editable.length();

				// Typing a 13th character gives len 13, which is over 12, so the text is cut back
				// to its first 12 characters.
				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					mName = str.substring(0, maxLen);
					// setText runs this watcher again with len 12, which takes the else branch and
					// stores the same 12 characters in mName.
					circleNameEditText.setText(mName);
					editable = circleNameEditText.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				} else {
					mName = editable.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		circle_announcement = (EditText) this.findViewById(R.id.circle_announcement);
		circle_announcement_size = (TextView) this.findViewById(R.id.circle_announcement_size);
		circle_announcement_size.setText(String.valueOf(maxLen));
		circle_announcement.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = circle_announcement.getText();
				int len = editable.length();

				if (len > maxLen) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, maxLen);
					// The counter is not updated here, but setText re-enters the watcher with len
					// 140, so the else branch shows 0. For example, pasting 150 characters keeps
					// 140 and shows 0.
					circle_announcement.setText(newStr);
					editable = circle_announcement.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				} else {
					// Shows the characters left; for example, 30 characters typed shows 110.
					circle_announcement_size.setText(String.valueOf(maxLen - len));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mCircle = (Circle) bundle.getSerializable("Circle_Key");
		}
		// A non-null circle means edit mode; its values overwrite the create defaults before
		// setData shows them.
		if (mCircle != null) {

			isModify = true;

			topbar_title.setText("修改圈子信息");
			
			// Clears the current image before ImageLoader fills the view with the circle's icon,
			// using the plus-sign drawable as its placeholder.
			this.icon.setImageDrawable(null);
			// Starting imageUrl from the existing icon keeps that icon on update when no new
			// picture is chosen.
			imageUrl = mCircle.getIcon();
			ImageLoader.getInstance().displayImage(mCircle.getIcon(), icon,
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.btn_plus_sign_normal));
			mName = mCircle.getName();
			mTypeId = mCircle.getType();
			// Circle_Ids and Circle_Names are parallel arrays; if no id matches, mTypeName keeps
			// its default.
			for (int i = 0; i < ConstantUtil2.Circle_Ids.length; i++) {
				if (mCircle.getType() == ConstantUtil2.Circle_Ids[i]) {
					mTypeName = ConstantUtil2.Circle_Names[i];
					break;
				}
			}
			mLocal = mCircle.getLocal();
			circle_announcement.setText(mCircle.getNotice());
			
		}
		// The saved "location_city" preference fills in the location when creating, or when the
		// edited circle has none.
		if (TextUtils.isEmpty(mLocal)) {
			mLocal = BaseApplication.getInstance().getSharedPreferences().getString("location_city", "");
		}
		setData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftButton) {
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
		} else if (id == R.id.rightButton) {
			submit();
		} else if (id == R.id.circle_icon) {
			// The dialog's item index decides the source: 0 picks from the gallery, 1 takes a
			// photo.
			Dialog.showListDialog(this, "提示", new String[] { "本地图片", "拍照上传" }, new Dialog.DialogItemClickListener() {
				@Override
				public void confirm(String result, int which) {
					LogUtils.e(which + " : " + result);
					switch (which) {
					case 0:
						MediaStoreUtils.pickImage(CreateCircleActivity.this);
						break;
					case 1:
						// The camera target is kept in a field because the photo arrives later in
						// onActivityResult, where case 9163 crops this same Uri.
						photoUri = Uri.fromFile(new File(FileUtil.getDefultPhotoPath()));
						MediaStoreUtils.pickPhoto(CreateCircleActivity.this, photoUri);
						break;
					}
				}

				@Override
				public void cancel() {

				}
			});

		} else if (id == R.id.circle_name_layout) {
		} else if (id == R.id.circle_type_layout) {
			Intent typeIntent = new Intent(this, EditCircleInfoActivity.class);
			// Sends the current type id so the editor can start from it; the reply comes back
			// under CIRCLE_INTENT_TYPE.
			typeIntent.putExtra("Circle_Index", 2);
			typeIntent.putExtra("Circle_TypeId", mTypeId);
			startActivityForResult(typeIntent, CIRCLE_INTENT_TYPE);
			BaseApplication.getInstance().pushInActivity(CreateCircleActivity.this);
		} else if (id == R.id.circle_position_layout) {
			Intent intent = new Intent(this, EditCircleInfoActivity.class);
			intent.putExtra("Circle_Index", 3);
			intent.putExtra("Circle_Local", mLocal);
			startActivityForResult(intent, CIRCLE_INTENT_POSITION);
			BaseApplication.getInstance().pushInActivity(CreateCircleActivity.this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press closes the screen and is consumed; every other
		// key returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			BaseApplication.getInstance().pushOutActivity(CreateCircleActivity.this);
			return true;
		}
		return false;
	}

	/**
	 * Clears focus before refilling the name. It also mirrors name and type into the edited
	 * circle, so the later update sends current values.
	 */
	private void setData() {
		circleNameEditText.clearFocus();
		if (mName != null) {
			circleNameEditText.setText(mName);
		}
		type.setText(mTypeName);
		if (mCircle != null) {
			mCircle.setName(mName);
			mCircle.setType(mTypeId);
		}
		local.setText(mLocal);
	}

	private void submit() {
		// Re-reads the name from the field so that submit uses exactly the text on screen.
		mName = circleNameEditText.getText().toString();

		if (TextUtils.isEmpty(mName)) {
			ToastHelper.makeTextShow(this, "还有必填选项没有填上喔！", Toast.LENGTH_SHORT);
		} else {
			if (isModify == true) {
				modifyCircle();
			} else {
				// Uploads only when a cropped file exists; upload failure does nothing, so no
				// create or update request follows.
				if (files != null && files.size() > 0) {
					RequestHelper.getInstance().uploadFile(this, files, new RequestHelper.UploadFileListener() {

						@Override
						public void onSuccess(String content) {
							// The upload reply text becomes the icon URL. An edited circle with a
							// new icon comes through here because handleCrop cleared isModify.
							imageUrl = content;
							if (mCircle != null) {
								modifyCircle();
							} else {
								createCircle();
							}
						}

						@Override
						public void onFailure() {

						}
					});
				} else {
					createCircle();
				}
			}
		}

	}

	/**
	 * 修改圈子
	 */
	private void modifyCircle() {
		// Writes the form into mCircle so the same object can be returned to the caller on
		// success. Coordinates come from the circle itself, not from preferences.
		String notice = circle_announcement.getText().toString();
		mCircle.setName(mName);
		mCircle.setLocal(mLocal);
		mCircle.setIcon(imageUrl);
		mCircle.setNotice(notice);
		RequestHelper.getInstance().updateCircle(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), mCircle.getId(), mName, mTypeId, imageUrl, notice, mLocal,
				mCircle.getLng(), mCircle.getLat(), new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Shows the progress dialog only while the activity is still alive.
						if (CreateCircleActivity.this != null && !CreateCircleActivity.this.isFinishing()) {
							LoadDialog.showDialog(CreateCircleActivity.this, "正在提交数据...");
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
						ToastHelper.makeTextShow(CreateCircleActivity.this, "修改圈子失败，请重新提交...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						LoadDialog.dismissDialog();
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							// A status of "1", compared ignoring case, is the only success; any
							// other status or an empty reply shows the failure toast.
							if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
								ToastHelper.makeTextShow(CreateCircleActivity.this, "修改圈子成功",
										Toast.LENGTH_SHORT);
								Intent intent = new Intent();
								// Returns the updated circle under the key it was received with,
								// so the caller can refresh its copy.
								intent.putExtra("Circle_Key", mCircle);
								setResult(RESULT_OK, intent);
								finish();
								BaseApplication.getInstance().pushOutActivity(CreateCircleActivity.this);
							} else {
								ToastHelper.makeTextShow(CreateCircleActivity.this, "修改圈子失败，请重新提交...",
										Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(CreateCircleActivity.this, "修改圈子失败，请重新提交...",
									Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	/**
	 * 创建圈子
	 */
	private void createCircle() {
		String notice = circle_announcement.getText().toString();
		String local = mLocal;
		// New circles take coordinates from the saved location preferences, which default to "0"
		// and so give 0.0.
		String lngStr = BaseApplication.getInstance().getSharedPreferences().getString("location_lng", "0");
		String latStr = BaseApplication.getInstance().getSharedPreferences().getString("location_lat", "0");
		float lng = Float.parseFloat(lngStr);
		float lat = Float.parseFloat(latStr);
		RequestHelper.getInstance().createCircle(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), mName, mTypeId, imageUrl, notice, local, lng, lat,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						LoadDialog.showDialog(CreateCircleActivity.this, "正在提交...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						LoadDialog.dismissDialog();
						ToastHelper.makeTextShow(CreateCircleActivity.this, "创建圈子失败，请重新提交...",
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonStatus jsonStatus = JSON.parseObject(responseInfo.result, JsonStatus.class);
							if (jsonStatus != null && jsonStatus.getStatus().equalsIgnoreCase("1")) {
								ToastHelper.makeTextShow(CreateCircleActivity.this, "创建圈子成功",
										Toast.LENGTH_SHORT);
								finish();
								BaseApplication.getInstance().pushOutActivity(CreateCircleActivity.this);
							} else if (jsonStatus != null) {
								ToastHelper.makeTextShow(CreateCircleActivity.this, jsonStatus.getMessage(),
										Toast.LENGTH_SHORT);
							} else {
								ToastHelper.makeTextShow(CreateCircleActivity.this, "创建圈子失败，请重新提交...",
										Toast.LENGTH_SHORT);
							}
						} else {
							ToastHelper.makeTextShow(CreateCircleActivity.this, "创建圈子失败，请重新提交...",
									Toast.LENGTH_SHORT);
						}
						// The progress dialog is dismissed after every branch of the reply
						// handling.
						LoadDialog.dismissDialog();
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Crop results pass even without RESULT_OK, so handleCrop can report RESULT_ERROR; all
		// other requests need RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == MediaStoreUtils.REQUEST_CROP) {
			switch (requestCode) {
			case CIRCLE_INTENT_TYPE:
				if (result != null) {
					// Reads back the chosen type id and name, then setData shows them and copies
					// them into an edited circle.
					mTypeId = result.getExtras().getInt("Circle_TypeId");
					mTypeName = result.getExtras().getString("Circle_TypeName");
					setData();
				}
				break;
			case CIRCLE_INTENT_POSITION:
				if (result != null) {
					mLocal = result.getExtras().getString("Circle_Local");
					setData();
				}
				break;
			// picked from the gallery
			case 9162:
				// The gallery result carries the picked image's Uri in its data.
				beginCrop(result.getData());
				break;
			// taken with the camera
			case 9163:
				beginCrop(photoUri);
				break;

			case MediaStoreUtils.REQUEST_CROP:
				handleCrop(resultCode, result);
				break;
			}
		}

	}

	private void beginCrop(Uri source) {
		MediaStoreUtils.beginCrop(this, source);
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// Routes submit through the upload path; the upload callback still calls modifyCircle
			// when a circle is being edited.
			isModify = false;
			imageUri = MediaStoreUtils.getOutput();
			LogUtils.e(imageUri.toString());
			this.icon.setImageDrawable(null);
			this.icon.setImageURI(imageUri);
			try {
				// Turns the output file Uri into a File through java.net.URI. A malformed string
				// is only logged, and the list of files is left as it was.
				File file = new File(new URI(imageUri.toString()));
				// The list is reused and cleared first, so only the latest crop is uploaded.
				if (files == null) {
					files = new ArrayList<File>();
				} else {
					files.clear();
				}
				files.add(file);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else if (resultCode == MediaStoreUtils.RESULT_ERROR) {
			Toast.makeText(this, MediaStoreUtils.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

}
