/*
 * Drives the screen for creating an activity, editing a published one or resuming a saved draft,
 * all through the shared ActDetailInfo model. onCreate picks the mode from the launch intent, and
 * InitView copies the model into the form. Side screens for cost, review and privacy send their
 * values back through onNewIntent, and InitMoreSetting redraws the summary rows. Submitting runs
 * checkInput, which writes the form into the model. It then compresses local images, uploads them
 * with UploadImage, and ends in CreateAct or updateActivity. The back key or left button offers to
 * save the model as a local draft instead.
 */
package com.dorbelor.pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.adapter.PostMediaAdapter;
import com.message.ui.models.JsonStatus;
import com.message.ui.utils.FileUtil;
import com.message.ui.utils.ImageUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.MediaStoreUtils;
import com.message.ui.utils.NetworkUtils;
import com.message.ui.utils.RequestHelper;
import com.message.ui.utils.TimerUtil;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.Dialog;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.time.ScreenInfo;
import com.message.ui.view.time.StringHelper;
import com.message.ui.view.time.WheelMain;
import com.dorbelor.pm.model.ActDetailInfo;

import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bundle key, and its values, that onNewIntent reads to tell which settings screen sent a
	 * result back: 1 cost, 2 sign-up review, 3 privacy.
	 */
	public static final String SettingType = "SettingType";
	public static final int SettingTypeActCost = 1;
	public static final int SettingTypeIsPrivate = 3;
	public static final int SettingTypeSignUpReview = 2;

	/******************** 基本信息 start **********************/
	Button act_name_icon;
	EditText act_name;
	TextView reg_begin_time;
	TextView reg_end_time;
	TextView act_begin_time;
	TextView act_end_time;
	EditText act_place;
	EditText act_detail;

	/******************** 基本信息 end **********************/

	Button leftButton;
	Button rightButton;
	TextView topbar_title;

	/**
	 * Only the new-activity branch of onCreate sets this. In the edit and draft branches it stays
	 * 0, so InitView hides the registration-time row and checkInput skips the registration-time
	 * checks.
	 */
	int typeId = 0;
	/**
	 * The one model all steps read and write: InitView fills the form from it, setActDetailInfo
	 * fills it from the form, the settings results change it, and the server requests serialize it
	 * to JSON.
	 */
	ActDetailInfo actDetailInfo;

	/**
	 * True only when an existing activity arrived in the intent. It locks the name, review and
	 * privacy controls, and sends submit to updateActivity instead of CreateAct.
	 */
	boolean isEdit = false;

	HashMap applyConditionMap;

	LinearLayout actCostLinearLayout;
	LinearLayout signUpReviewLinearLayout;
	LinearLayout isPrivateLinearLayout;

	TextView actCostRequirements;
	TextView signUpReviewRequirements;
	TextView isPrivateRequirements;

	private PostMediaAdapter adapter;
	private GridView gridView;
	// 被选择的图片的路径s
	private ArrayList<File> files;
	/**
	 * Holds the adapter's current media paths at submit time. InitView also uses it to stage the
	 * comma-split paths of a loaded model before passing them to the adapter.
	 */
	private ArrayList<String> picPathList = new ArrayList<String>();
	String fileLocalPath; // 图片调用图库的路径
	LinearLayout reg_time_LinearLayout;

	/**
	 * Replaced on each showDatePicker call; the confirm listener of the open dialog reads the time
	 * from it.
	 */
	private WheelMain wheelMain;

	// bitmap和图片路径
	private Uri imageUri, photoUri;
	/**
	 * Millisecond timestamp shared between beginCrop and handleCrop. The crop output is asked for
	 * and found again under the same value.
	 */
	private String cropTime;

	// 已上传图片的路径
	private String tempPicPathList = "";

	/**
	 * Binds the views and registers the image-selection receiver. It then picks one of three modes
	 * from the extras: a serialized ActDetailInfo means edit, a draft_id of 0 means a new activity
	 * of the given typeId, and any other draft_id loads that draft from the local database.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_create_activity);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		topbar_title.setText("发布活动");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("提交");

		act_name_icon = (Button) findViewById(R.id.act_name_icon);
		act_name = (EditText) findViewById(R.id.act_name);
		reg_begin_time = (TextView) findViewById(R.id.reg_begin_time);
		reg_end_time = (TextView) findViewById(R.id.reg_end_time);
		act_begin_time = (TextView) findViewById(R.id.act_begin_time);
		act_end_time = (TextView) findViewById(R.id.act_end_time);
		act_place = (EditText) findViewById(R.id.act_place);
		act_detail = (EditText) findViewById(R.id.act_detail);

		gridView = (GridView) findViewById(R.id.gridview);

		// 注册图片选择结束后的广播接收器
		IntentFilter imageIntentFilter = new IntentFilter(
				"kmsg_imageSelectedAction");
		// Paired with unregisterReceiver in onDestroy; broadcasts with this action deliver picked
		// image paths to imageBroadcastReceiver.
		registerReceiver(imageBroadcastReceiver, imageIntentFilter);

		// While a finger is down on the detail field, the parent is told not to intercept touches,
		// so the multi-line text can scroll inside a scrolling parent. ACTION_UP hands control
		// back.
		act_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				switch (v.getId()) {
				case R.id.act_detail:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still handles it
				// normally for cursor and scrolling.
				return false;
			}
		});

		reg_time_LinearLayout = (LinearLayout) findViewById(R.id.reg_time_LinearLayout);
		actCostLinearLayout = (LinearLayout) findViewById(R.id.actCostLinearLayout);
		signUpReviewLinearLayout = (LinearLayout) findViewById(R.id.signUpReviewLinearLayout);
		isPrivateLinearLayout = (LinearLayout) findViewById(R.id.isPrivateLinearLayout);

		actCostRequirements = (TextView) findViewById(R.id.actCostRequirements);
		signUpReviewRequirements = (TextView) findViewById(R.id.signUpReviewRequirements);
		isPrivateRequirements = (TextView) findViewById(R.id.isPrivateRequirements);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		reg_begin_time.setOnClickListener(this);
		reg_end_time.setOnClickListener(this);
		act_begin_time.setOnClickListener(this);
		act_end_time.setOnClickListener(this);

		actCostLinearLayout.setOnClickListener(this);
		signUpReviewLinearLayout.setOnClickListener(this);
		isPrivateLinearLayout.setOnClickListener(this);

		adapter = new PostMediaAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PostMediaAdapter adapter = (PostMediaAdapter) parent.getAdapter();
				// Only a position whose adapter item is null opens the chooser; tapping a cell
				// that holds an image does nothing here.
				if (adapter.getItem(position) == null) {

					// 使用菜单选择对话框
					Dialog.showListDialog(CreateActivity.this, "提示", new String[] {
							"本地图片", "拍照上传" }, new Dialog.DialogItemClickListener() {
						@Override
						public void cancel() {
						}

						@Override
						public void confirm(String result, int which) {
							LogUtils.e(which + " : " + result);
							switch (which) {
							case 0:
								MediaStoreUtils.pickImage(CreateActivity.this);
								break;
							case 1:
								// Kept in a field because the camera result arrives later in
								// onActivityResult, which crops this same Uri.
								photoUri = Uri.fromFile(new File(FileUtil
										.getDefultPhotoPath()));
								MediaStoreUtils.pickPhoto(CreateActivity.this,
										photoUri);
								break;
							default:
								break;
							}
						}
					});

				}

			}
		});

		// 设置多行ET
		act_detail.setMaxLines(5);

		// 得到intent
		Intent intent = getIntent();
		// Without extras none of the branches runs, actDetailInfo stays null, and InitView is
		// never called.
		if (intent != null) {
			if (intent.getExtras() != null) {
				actDetailInfo = (ActDetailInfo) intent.getSerializableExtra("actDetailInfo");
				if (actDetailInfo != null) {
					isEdit = true;
					InitView(false);
				} else {
					// getInt returns 0 when the key is absent, so an intent without draft_id is
					// treated as a new activity.
					int draft_id = intent.getExtras().getInt("draft_id");
					if (draft_id == 0) {
						act_name.requestFocus();
						UIUtils.showKeyboard(act_name);

						actDetailInfo = new ActDetailInfo();
						typeId = intent.getExtras().getInt("typeId");
						actDetailInfo.setActtype(typeId);

						isEdit = false;
						// Types 1 to 199 start with sign-up review on. Example: typeId 150 gives
						// regcheckstatus 1, while 0 or 200 gives 0. The same range also decides
						// whether registration times are shown and checked.
						if ((typeId > 0 && typeId < 200)) {
							actDetailInfo.setRegcheckstatus(1);
						} else {
							actDetailInfo.setRegcheckstatus(0);
						}

						InitView(true);
					} else {
						// On a DbException the trace is printed, InitView is skipped, and
						// actDetailInfo stays as findFirst left it.
						try {
							actDetailInfo = BaseApplication.getInstance().getDataBaseUtils()
									.findFirst(Selector.from(ActDetailInfo.class).where("databaseId","=",draft_id));
							InitView(false);
						} catch (DbException e) {
							e.printStackTrace();
						}

					}

				}

			}
		}

	}

	/**
	 * Appends the given paths to the grid's adapter and refreshes it. onCreate has already created
	 * the adapter, so later calls add to it rather than replace it.
	 */
	private void setAdapter(List<String> filePathList) {
		if (adapter == null) {
			adapter = new PostMediaAdapter(this, filePathList, false);
			gridView.setAdapter(adapter);
		} else {
			adapter.addAll(filePathList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate; leaving it out would leak the receiver after
		// the screen closes.
		unregisterReceiver(imageBroadcastReceiver);
	}

	/**
	 * Settings screens opened from onClick return their values here as a fresh intent. Each case
	 * writes the values into actDetailInfo and redraws the summary rows. A bundle with no
	 * SettingType reads as 0 and is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				switch (bundle.getInt(SettingType)) {

				case SettingTypeActCost: {
					int feeNumber = bundle.getInt("feeNumber");
					String feeNote = bundle.getString("feeNote");

					actDetailInfo.setCost(feeNumber);
					actDetailInfo.setCostdetail(feeNote);

					InitMoreSetting();
				}
					break;
				case SettingTypeSignUpReview: {
					boolean isOpen = bundle.getBoolean("isOpen");
					String fillcontent = bundle.getString("fillcontent");
					String allFillcontent = bundle.getString("allFillcontent");

					actDetailInfo.setRegcheckstatus(isOpen ? 1 : 0);
					actDetailInfo.setFillcontent(fillcontent);
					actDetailInfo.setAllFillcontent(allFillcontent);

					InitMoreSetting();
				}
					break;
				case SettingTypeIsPrivate: {
					boolean isOpen = bundle.getBoolean("isOpen");

					actDetailInfo.setPrivatesettings(isOpen ? 1 : 0);

					InitMoreSetting();
				}
					break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * Redraws the cost, review and privacy summary rows from actDetailInfo. A cost of 0 or less
	 * shows the plain label, and only a status equal to 1 counts as on. In edit mode the review
	 * and privacy rows are grayed because InitView disabled them.
	 */
	private void InitMoreSetting() {
		// fee
		if (actDetailInfo.getCost() > 0) {
			actCostRequirements.setText(actDetailInfo.getCost() + "元/人");
			actCostRequirements.setTextColor(getResources().getColor(R.color.black));
		} else {
			actCostRequirements.setText("活动费用");
			actCostRequirements.setTextColor(getResources().getColor(R.color.black));
		}

		// 报名是否需要审核
		if (actDetailInfo.getRegcheckstatus() == 1) {
			signUpReviewRequirements.setText("需要");
			signUpReviewRequirements.setTextColor(getResources().getColor(R.color.black));
		} else {
			signUpReviewRequirements.setText("无需审核报名");
			signUpReviewRequirements.setTextColor(getResources().getColor(R.color.black));
		}

		// 是否公开
		if (actDetailInfo.getPrivatesettings() == 1) {
			isPrivateRequirements.setText("私密活动（该活动不会出现在平台上）");
			isPrivateRequirements.setTextColor(getResources().getColor(R.color.black));
		} else {
			isPrivateRequirements.setText("公开");
			isPrivateRequirements.setTextColor(getResources().getColor(R.color.black));
		}

		if (isEdit) {
			signUpReviewRequirements.setTextColor(getResources().getColor(R.color.gray));
			isPrivateRequirements.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (act_name.hasFocus()) {
			act_name.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_begin_time:
			showDatePicker(reg_begin_time);
			break;
		case R.id.reg_end_time:
			showDatePicker(reg_end_time);
			break;
		case R.id.act_begin_time:
			showDatePicker(act_begin_time);
			break;
		case R.id.act_end_time:
			showDatePicker(act_end_time);
			break;

		// Each settings screen gets the current model values as extras and reports back through
		// onNewIntent. pushInActivity registers this screen with the application.
		case R.id.actCostLinearLayout: {
			Intent intent = new Intent(this,ActCostActivity.class);
			intent.putExtra("feeNumber", actDetailInfo.getCost());
			intent.putExtra("feeNote", actDetailInfo.getCostdetail());
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
			break;
		case R.id.isPrivateLinearLayout: {
			Intent intent = new Intent(this,ActPrivateActivity.class);
			intent.putExtra("isOpen",actDetailInfo.getPrivatesettings()==1?true:false);
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
			break;
		case R.id.signUpReviewLinearLayout: {
			Intent intent = new Intent(this,ActApplyReviewActivity.class);
			intent.putExtra("isOpen",actDetailInfo.getRegcheckstatus()==1?true:false);
			intent.putExtra("fillcontent",actDetailInfo.getFillcontent());
			intent.putExtra("allFillcontent",actDetailInfo.getAllFillcontent());
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(this);
		}
			break;
		case R.id.leftButton:
			// Saving a draft copies the form into the model without any validation, so drafts may
			// hold empty or invalid fields. Either choice then closes the screen.
			String tipString = "是否保存草稿？";
			Dialog.showSelectDialog(this,tipString,new Dialog.DialogClickListener() {

				@Override
				public void cancel() {
					finish();
					BaseApplication.getInstance().pushOutActivity(CreateActivity.this);
				}

				@Override
				public void confirm() {
					setActDetailInfo();
					try {
						// The id is set to 0 before saveOrUpdate. Drafts are reloaded in onCreate
						// by databaseId, not by this id.
						actDetailInfo.setId(0L);
						BaseApplication.getInstance().getDataBaseUtils().saveOrUpdate(actDetailInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
					finish();
					BaseApplication.getInstance().pushOutActivity(CreateActivity.this);
				}
			});

			break;
		case R.id.rightButton:
			// checkInput also fills actDetailInfo from the form when it passes, so the upload and
			// request steps below see the current values.
			if (checkInput()) {

				{
					tempPicPathList = "";
					// The path list is read from the adapter at this point, so images added or
					// loaded earlier are all included.
					picPathList = (ArrayList<String>) adapter.getMediaFilePathList();
					if (isEdit) {
						// 如果已经上传过则不再上传
						if (picPathList == null || picPathList.size() == 0) {
							actDetailInfo.setActpic("");
							updateActivity();
						} else {
							ArrayList<File> files = new ArrayList<File>();
							for (int i = 0; i < picPathList.size(); i++) {
								// Paths starting with http are kept as already-uploaded URLs, each
								// followed by a comma. Any other path is a local file that must be
								// uploaded.
								if (!picPathList.get(i).trim().toLowerCase().startsWith("http")) {
									// Compresses in place: the source and destination paths are
									// the same, so the local image file is overwritten.
									ImageUtils.compressImage(picPathList.get(i),picPathList.get(i),200);
									File file = new File(picPathList.get(i));
									if (file.exists()) {
										files.add(file);
									}
								} else {
									tempPicPathList = tempPicPathList + picPathList.get(i);
									tempPicPathList = tempPicPathList + ",";
								}
							}
							if (files != null && files.size() > 0) {
								UploadImage(files);
							} else {
								// With no new local files, the kept URLs are sent as they are,
								// trailing comma included. Example: one kept URL u1 gives actpic
								// "u1,".
								actDetailInfo.setActpic(tempPicPathList);
								updateActivity();
							}
						}
					} else {
						// 如果bitmap不为空，则上传图片
						if (picPathList == null || picPathList.size() == 0) {
							CreateAct();
						} else {
							ArrayList<File> files = new ArrayList<File>();
							for (int i = 0; i < picPathList.size(); i++) {

								// 图片压缩
								Bitmap bitmap = BitmapFactory.decodeFile(picPathList.get(i));
								ImageUtils.compressImage(bitmap,picPathList.get(i),200);

								File file = new File(picPathList.get(i));
								if (file.exists()) {
									files.add(file);
								}
							}
							UploadImage(files);

						}
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uploads the files with the current user id and session key, then hands off to updateActivity
	 * or CreateAct. On failure, or with no network, a toast is shown and the form stays open for
	 * another submit. A success whose status is not "1" only closes the loading dialog.
	 */
	public void UploadImage(ArrayList<File> files) {
		if (files != null && files.size() > 0) {
			if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
				LoadDialog.showDialog(CreateActivity.this,"正在上传活动海报...");
				RequestHelper.getInstance().upload(
						BaseApplication.getUserId_2(),
						BaseApplication.getInstance().getSessionKey(),
						files, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								LogUtils.e("onStart");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								if (isUploading)
									LogUtils.e("upload: " + current + "/"
											+ total);
								else
									LogUtils.e("reply: " + current + "/" + total);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								LoadDialog.dismissDialog();
								LogUtils.e(msg);
								Toast.makeText(CreateActivity.this, "上传图片失败,请重新提交...", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LoadDialog.dismissDialog();
								LogUtils.e("upload: " + responseInfo.result);
								if (responseInfo != null) {
									if (!TextUtils.isEmpty(responseInfo.result)) {
										JSONObject jsonObject = (JSONObject) JSON.parse(responseInfo.result);
										String status = jsonObject.getString("status");
										// The status is compared as a string, ignoring case. A
										// missing status field would make status null here.
										if (status.equalsIgnoreCase("1")) {
											JSONArray jsonArray = jsonObject.getJSONArray("data");
											if (jsonArray != null && jsonArray.size() > 0) {
												for (int i = 0; i < jsonArray.size(); i++) {
													tempPicPathList = tempPicPathList + (String) jsonArray.get(i);
													// This condition always holds, so every returned URL
													// is followed by a comma. The substring below then
													// trims the last one.
													if (i <= (jsonArray.size() - 1)) {
														tempPicPathList = tempPicPathList + ",";
													}
												}

											}
											// Example in edit mode: a kept URL u1 gives "u1,", and
											// upload data [x, y] extends it to "u1,x,y,". Trimming
											// the last character leaves "u1,x,y".
											tempPicPathList = tempPicPathList.substring(0, tempPicPathList.length() - 1);
											System.out.println(tempPicPathList);
											// 正常上传

											actDetailInfo.setActpic(tempPicPathList);
											// The upload dialog is already dismissed; the chosen
											// request shows its own loading dialog.
											if (isEdit) {
												updateActivity();
											} else {
												CreateAct();
											}

										}
									}

								}
							}
						});
			} else {
				Toast.makeText(CreateActivity.this, "网络连接中断",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Sends the whole model as fastjson text to the create endpoint. Status "1" shows the server
	 * message, then hides the keyboard, broadcasts NewCreateActAction and closes. Any other status
	 * shows the message and keeps the form open.
	 */
	public void CreateAct() {
		String content = JSON.toJSONString(actDetailInfo);

		LoadDialog.showDialog(this,"正在发起活动...");
		RequestHelper.getInstance().createActivity(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), content,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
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
						LogUtils.i("createActivity : " + responseinfo.result);
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(
										responseinfo.result, JsonStatus.class);

								if (jsonStatus.getStatus().equals("1")) {
									ToastHelper.makeTextShow(CreateActivity.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);

								} else {
									ToastHelper.makeTextShow(CreateActivity.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);
									LoadDialog.dismissDialog();
									return;
								}
							}
						}
						// An empty response body skips the status check and reaches this point, so
						// it is handled the same as success.
						LoadDialog.dismissDialog();

						InputMethodManager imm = (InputMethodManager) CreateActivity.this
								.getSystemService(INPUT_METHOD_SERVICE);
						if (getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						// Broadcast so other screens listening for this action can refresh their
						// activity lists.
						Intent intent = new Intent();
						intent.setAction("NewCreateActAction");
						sendBroadcast(intent);

						finish();
						BaseApplication.getInstance().pushOutActivity(CreateActivity.this);
					}
				});

	}

	/**
	 * Same flow as CreateAct, but it sends the model's id with the JSON. On success it also opens
	 * ActDetailActivity with the updated model before closing.
	 */
	public void updateActivity() {
		String content = JSON.toJSONString(actDetailInfo);
		LoadDialog.showDialog(this,"正在修改活动...");
		RequestHelper.getInstance().updateActivity(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				actDetailInfo.getId(), content, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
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
						LogUtils.i("createActivity : " + responseinfo.result);
						if (responseinfo != null) {
							if (!TextUtils.isEmpty(responseinfo.result)) {
								JsonStatus jsonStatus = JSON.parseObject(
										responseinfo.result, JsonStatus.class);

								if (jsonStatus.getStatus().equals("1")) {
									ToastHelper.makeTextShow(CreateActivity.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);

								} else {
									ToastHelper.makeTextShow(CreateActivity.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);
									LoadDialog.dismissDialog();
									return;
								}
							}
						}
						LoadDialog.dismissDialog();

						Intent intent = new Intent();
						intent.setAction("NewCreateActAction");
						sendBroadcast(intent);

						// Passes the local model as the actinfo extra, so the detail screen shows
						// the values just sent, not a refetched copy.
						Intent intent2 = new Intent(CreateActivity.this,
								ActDetailActivity.class);
						intent2.putExtra("actinfo", actDetailInfo);
						startActivity(intent2);

						finish();
						BaseApplication.getInstance().pushOutActivity(CreateActivity.this);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A first press of the back key (repeat count 0) is routed to the left button, so it also
	 * shows the save-draft dialog. Returning true stops the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			leftButton.performClick();
			result = true;
		} else {
			super.onKeyDown(keyCode, event);
			result = false;
		}
		return result;
	}

	// 图片选择完毕后的广播接收者
	BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the chosen paths in the list extra and appends them to the grid.
			ArrayList<String> paths = intent.getStringArrayListExtra("list");
			setAdapter(paths);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop request passes even when the result is not RESULT_OK, so handleCrop can report
		// a failed crop. Other requests are handled only on RESULT_OK.
		if (resultCode == RESULT_OK || requestCode == MediaStoreUtils.REQUEST_CROP) {
			switch (requestCode) {
			// crop finished
			case MediaStoreUtils.REQUEST_CROP:
				handleCrop(resultCode, data);
				break;

			// picked from gallery
			case 9162:
				beginCrop(data.getData());
				break;

			// taken with camera
			case 9163:
				beginCrop(photoUri);
				break;

			default:
				break;
			}
		}
	}

	// 裁剪
	private void beginCrop(Uri source) {
		// Starts a 500 by 500 crop whose output is named by a timestamp of the form
		// yyyyMMddHHmmssSSS, saved in cropTime.
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		cropTime = format.format(date);
		MediaStoreUtils.beginCropForActPoster(CreateActivity.this, source,cropTime,500,500);
	}

	private void handleCrop(int result, Intent data) {
		if (result == RESULT_OK) {
			// Rebuilds the crop output Uri from cropTime, turns it into a File through
			// java.net.URI, and adds its path to the grid only if the file exists. Any exception
			// is printed and the image is skipped.
			imageUri = MediaStoreUtils.getOutputForActPoster(cropTime);
			LogUtils.e(imageUri.toString());

			try {
				File file = new File(new URI(imageUri.toString()));

				if (file.exists()) {
					ArrayList<String> imageUriList = new ArrayList<String>();
					imageUriList.add(file.getPath());

					setAdapter(imageUriList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (result == 404) {
			// This result code shows the error message that MediaStoreUtils reports.
			Toast.makeText(this, MediaStoreUtils.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void handlePhoto(Uri source) {
		LogUtils.e(source.toString());

		try {
			File file = new File(new URI(source.toString()));

			if (file.exists()) {
				ArrayList<String> imageUriList = new ArrayList<String>();
				imageUriList.add(file.getPath());

				setAdapter(imageUriList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a bottom wheel dialog preset from the field's text, or from the current time when the
	 * field is empty. Confirming writes the chosen time back into that field.
	 */
	private void showDatePicker(final TextView textView) {
		String timeString = textView.getText().toString();
		if (timeString.isEmpty()) {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			timeString = sdf.format(c.getTime());
		}

		Calendar calendar = Calendar.getInstance();
		LayoutInflater inflater = LayoutInflater.from(CreateActivity.this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(CreateActivity.this);
		wheelMain = new WheelMain(timepickerview, true);
		if (StringHelper.isDate(
				timeString, "yyyy-MM-dd HH:mm")) {
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.CHINA);
				// Text that is not in the yyyy-MM-dd HH:mm pattern is not parsed, so the wheel
				// starts at the current time.
				calendar.setTime(df.parse(timeString));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		wheelMain.screenheight = screenInfo.getHeight();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so January arrives here as 0; initDateTimePicker receives
		// the raw value.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, mHour, mMinute);
		final android.app.Dialog dialog = Dialog.showViewDialog(CreateActivity.this,timepickerview,Gravity.BOTTOM);

		// Reads the wheelMain field, which the latest call to this method has set.
		timepickerview.findViewById(R.id.timePicker_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						LogUtils.i(wheelMain.getTime());
						textView.setText(wheelMain.getTime());
					}
				});
	}

	// 检查输入
	private boolean checkInput() {
		// Checks, in this order: name, registration times (types 1 to 199 only), activity times,
		// place, detail length, then time order. The first failure shows a toast and returns
		// false. Only a full pass writes the form into actDetailInfo and returns true.
		boolean result = false;
		if (act_name.getText().toString().equals("")) {
			Toast.makeText(CreateActivity.this, "活动名称不能忘记写上哦！", Toast.LENGTH_SHORT).show();
		} else if (act_name.getText().toString().length() > 50) {
			Toast.makeText(CreateActivity.this, "活动名称不能超过50个汉字！", Toast.LENGTH_SHORT).show();
		} else {

			// Same 1 to 199 range that onCreate and InitView use, so registration times are
			// required only when their row is shown.
			if ((typeId > 0 && typeId < 200)) {
				if (reg_begin_time.getText().toString().equals("")) {
					Toast.makeText(CreateActivity.this, "报名开始时间不能忘记写上哦！！", Toast.LENGTH_SHORT).show();
					return result;
				}
				if (reg_end_time.getText().toString().equals("")) {
					Toast.makeText(CreateActivity.this, "报名截止时间不能忘记写上哦！！", Toast.LENGTH_SHORT).show();
					return result;
				}
			}

			if (act_begin_time.getText().toString().equals("")) {
				Toast.makeText(CreateActivity.this, "活动开始时间不能忘记写上哦！", Toast.LENGTH_SHORT).show();
			} else if (act_end_time.getText().toString().equals("")) {
				Toast.makeText(CreateActivity.this, "活动结束时间不能忘记写上哦！！", Toast.LENGTH_SHORT).show();
			} else if (act_place.getText().toString().equals("")) {
				Toast.makeText(CreateActivity.this, "活动地点不能忘记写上哦！！", Toast.LENGTH_SHORT).show();
			} else if (act_place.getText().toString().length() > 50) {
				Toast.makeText(CreateActivity.this, "活动地点不能超过50个汉字！", Toast.LENGTH_SHORT).show();
			} else {
				if (act_detail.getText().toString().length() > 2000) {
					Toast.makeText(CreateActivity.this, "详情描述不能超过2000个汉字！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The picker text has the form yyyy-MM-dd HH:mm. Slashes are turned into
					// dashes and ":00" is appended to add seconds before the text becomes epoch
					// milliseconds.
					long actStartTime = TimerUtil.getTimeInMillis(act_begin_time
							.getText().toString().replaceAll("/", "-") + ":00");
					long actEndTime = TimerUtil.getTimeInMillis(act_end_time.getText()
							.toString().replaceAll("/", "-") + ":00");
					long actRegStartTime = TimerUtil.getTimeInMillis(reg_begin_time
							.getText().toString().replaceAll("/", "-") + ":00");
					long actRegEndTime = TimerUtil.getTimeInMillis(reg_end_time
							.getText().toString().replaceAll("/", "-") + ":00");
					long currentTime = Calendar.getInstance().getTime().getTime();

					// Rules: registration start no later than its end, activity start no later
					// than its end, activity start no earlier than registration end, activity end
					// not in the past. Example: registration ending at 18:00 with the activity
					// starting at 17:30 the same day fails the third rule.
					if (actRegStartTime > actRegEndTime) {
						Toast.makeText(CreateActivity.this,"报名截止时间不能早于报名开始时间！",Toast.LENGTH_SHORT).show();
					} else if (actStartTime > actEndTime) {
						Toast.makeText(CreateActivity.this, "活动结束时间不能早于活动开始时间！", Toast.LENGTH_SHORT).show();
					} else if (actStartTime < actRegEndTime) {
						Toast.makeText(CreateActivity.this, "活动开始时间不能早于报名截止时间！", Toast.LENGTH_SHORT).show();
					} else if (actEndTime < currentTime) {
						Toast.makeText(CreateActivity.this, "活动结束时间不能早于当前时间！", Toast.LENGTH_SHORT).show();
					} else {
						setActDetailInfo();
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Copies the form into actDetailInfo and appends ":00" to each time. It also sets image paths,
	 * location and the code from BaseApplication.getDcode.
	 */
	private void setActDetailInfo() {
		actDetailInfo.setActname(act_name.getText().toString());
		actDetailInfo.setRegstime(reg_begin_time.getText().toString() + ":00");
		actDetailInfo.setRegetime(reg_end_time.getText().toString() + ":00");
		actDetailInfo
				.setActstarttime(act_begin_time.getText().toString() + ":00");
		actDetailInfo.setActendtime(act_end_time.getText().toString() + ":00");
		actDetailInfo.setActplace(act_place.getText().toString());
		actDetailInfo.setActdetails(act_detail.getText().toString());
		actDetailInfo.setDcode(BaseApplication.getDcode());

		picPathList = (ArrayList<String>) adapter.getMediaFilePathList();

		if (picPathList != null && picPathList.size() > 0) {
			String tempPicPath = "";
			for (int i = 0; i < picPathList.size(); i++) {
				tempPicPath = tempPicPath + picPathList.get(i);
				// This condition always holds, so paths p1 and p2 give "p1,p2,". In InitView,
				// split(",") drops the trailing empty entry again.
				if (i <= (picPathList.size() - 1)) {
					tempPicPath = tempPicPath + ",";
				}
			}

			actDetailInfo.setActpic(tempPicPath);
		}

		try {
			// Coordinates come from shared preferences as strings, defaulting to "0". A parse
			// failure is swallowed, leaving lat and lng as they were.
			double lat = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences()
					.getString("location_lat", "0"));
			double lng = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences()
					.getString("location_lng", "0"));

			actDetailInfo.setLat(lat);
			actDetailInfo.setLng(lng);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies actDetailInfo into the form, locks fields in edit mode and redraws the settings rows.
	 * When isFirst is false it also loads the stored images into the grid.
	 */
	private void InitView(boolean isFirst) {

		// Reads the typeId field, not the model's acttype, so edited or draft activities hide this
		// row.
		reg_time_LinearLayout.setVisibility((typeId > 0 && typeId < 200) ? View.VISIBLE : View.GONE);

		// The icon shows the first character of the label for the model's acttype. If no id
		// matches, the button keeps its layout text.
		for (int i = 0; i < CreateActivityType.jujuActListid.length; i++) {
			if (actDetailInfo.getActtype() == CreateActivityType.jujuActListid[i]) {
				String iconText = CreateActivityType.jujuActListString[i];
				act_name_icon.setText(iconText.substring(0, 1));
				break;
			}
		}
		if (!TextUtils.isEmpty(actDetailInfo.getActname())) {
			act_name.setText(actDetailInfo.getActname());
			act_name.setSelection(actDetailInfo.getActname().length());
		}
		// The first 16 characters are exactly yyyy-MM-dd HH:mm, so this strips the seconds added
		// by setActDetailInfo. Shorter or null values leave the field empty.
		if (actDetailInfo.getRegstime() != null
				&& actDetailInfo.getRegstime().length() >= 16) {
			reg_begin_time.setText(actDetailInfo.getRegstime().substring(0, 16));
		}

		if (actDetailInfo.getRegetime() != null
				&& actDetailInfo.getRegetime().length() >= 16) {
			reg_end_time.setText(actDetailInfo.getRegetime().substring(0, 16));
		}
		if (actDetailInfo.getActstarttime() != null
				&& actDetailInfo.getActstarttime().length() >= 16) {
			act_begin_time.setText(actDetailInfo.getActstarttime().substring(0, 16));
		}

		if (actDetailInfo.getActendtime() != null
				&& actDetailInfo.getActendtime().length() >= 16) {
			act_end_time.setText(actDetailInfo.getActendtime().substring(0, 16));
		}

		act_place.setText(actDetailInfo.getActplace());
		act_detail.setText(actDetailInfo.getActdetails());

		// Name, sign-up review and privacy cannot be changed for a published activity; only times,
		// place, detail, cost and images stay editable.
		if (isEdit) {
			act_name.setEnabled(false);
			act_name.setTextColor(getResources().getColor(R.color.Gray));
			signUpReviewRequirements.setTextColor(getResources().getColor(R.color.Gray));
			isPrivateRequirements.setTextColor(getResources().getColor(R.color.Gray));

			signUpReviewLinearLayout.setEnabled(false);
			isPrivateLinearLayout.setEnabled(false);

		}

		InitMoreSetting();

		// 已经上传的图片的链接地址
		if (!isFirst) {
			// The comma-separated actpic string is split back into entries. Remote URLs among them
			// are later told apart from local files by the http prefix check in onClick.
			if (!TextUtils.isEmpty(actDetailInfo.getActpic())) {

				picPathList.clear();
				String[] tempPicPathList = actDetailInfo.getActpic().split(",");
				for (int i = 0; i < tempPicPathList.length; i++) {
					picPathList.add(tempPicPathList[i]);
				}
				setAdapter(picPathList);
			}
		}

	}


}
