/*
 * Screen for choosing who may sign up: no restriction, the user's team, or one of their circles.
 * The choice lives in type and limitJoin, arrives in the starting intent and is sent on to
 * CreateActivity by the right button. The options come from the local xUtils database tables for
 * Team and Circle. When no Team row exists, loadLocalData fetches the team and, 2 seconds later,
 * created and joined circles; each callback stores rows and then posts to mHandler, which reruns
 * loadLocalData once a Team row is present. The list dialog is built once and refilled on later
 * opens.
 */
package com.dorbelor.pm.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.message.ui.models.Circle;
import com.message.ui.models.JsonResultCircle;
import com.message.ui.models.JsonResultTeam;
import com.message.ui.models.Team;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ActApplyDemandActivity extends BaseActivity implements
		OnClickListener {
	Button leftButton, rightButton;
	TextView topbar_title;
	TextView act_name_edit;
	Dialog dialog;
	LinearLayout demandLinearLayout;
	/**
	 * Id of the chosen team or circle; 0 when sign-up is unrestricted.
	 */
	long limitJoin;
	/**
	 * 0 means unrestricted, 1 means the team and 2 means a circle; it is read from and forwarded
	 * through intent extras.
	 */
	int type;
	/**
	 * Ids kept parallel to the dialog items but shifted by one, because item 0 (unrestricted) has
	 * no id. For example, items ["不限", team, circleA] give [teamId, circleAId], so which = 2
	 * selects circleAId.
	 */
	List<Long> limitJoinIdlist = new ArrayList<Long>();
	
	class DialogItemClickListener implements
			com.message.ui.view.Dialog.DialogItemClickListener {
		@Override
		public void confirm(String result, int which) {
			// Maps the clicked item index back to type and limitJoin, using the offset described
			// on limitJoinIdlist.
			if (which == 0) {// 不限
				type = 0;
				limitJoin = 0;
				act_name_edit.setText("不限");
			} else if (which == 1) {// 联队
				type = 1;
				limitJoin = limitJoinIdlist.get(which - 1);
				act_name_edit.setText(result);
			} else if (which > 0) {// 圈子
				type = 2;
				limitJoin = limitJoinIdlist.get(which - 1);
				act_name_edit.setText(result);
			}
		}

		@Override
		public void cancel() {

		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_demand);
		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		demandLinearLayout = (LinearLayout) findViewById(R.id.demandLinearLayout);
		act_name_edit = (TextView) findViewById(R.id.act_name_edit);

		topbar_title.setText("报名要求");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(null);
		rightButton.setText("完成");
		demandLinearLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			// Bundle getters return 0 for missing keys, so absent extras show the unrestricted
			// choice.
			type = bundle.getInt("type");
			limitJoin = bundle.getLong("limitJoin");

			if (type == 0) {
				act_name_edit.setText("不限");
			} else if (type == 1) {
				// The first stored Team row's name is shown; limitJoin is not used in this lookup.
				Team mDBTeam = null;
				try {
					mDBTeam = BaseApplication.getDataBaseUtils().findFirst(
							Selector.from(Team.class));
					act_name_edit.setText(mDBTeam.getName());
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				// Any type other than 0 or 1 looks up the Circle whose id equals limitJoin.
				try {
					Circle circle = BaseApplication.getDataBaseUtils()
							.findFirst(
									Selector.from(Circle.class).where("id", "=",
											limitJoin));
					act_name_edit.setText(circle.getName());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		leftButton.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demandLinearLayout:
			loadLocalData();
			break;
		case R.id.leftButton:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		case R.id.rightButton:
			InputMethodManager inputManager2 = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager2.hideSoftInputFromWindow(
					v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Confirming forwards the current choice to CreateActivity as fresh extras.
			Intent intent = new Intent(this, CreateActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("limitJoin", limitJoin);
			startActivity(intent);
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		default:
			break;
		}
	}

	private void loadLocalData() {
		List<Circle> list = null;
		Team mDBTeam = null;
		try {
			list = BaseApplication.getDataBaseUtils().findAll(
					Selector.from(Circle.class));

			mDBTeam = BaseApplication.getDataBaseUtils().findFirst(
					Selector.from(Team.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Cleared before refilling so each index stays aligned with the new item array.
		limitJoinIdlist.clear();
		if (mDBTeam != null) {
			String items[] = null;
			// list stays null if the database query threw, which leaves only the two fixed items;
			// otherwise the array holds the circles plus 2.
			if (list != null) {
				items = new String[list.size() + 2];
				items[0] = "不限";
				items[1] = mDBTeam.getName();
				limitJoinIdlist.add(0, mDBTeam.getId());

				for (int i = 0; i < list.size(); i++) {
					items[i + 2] = list.get(i).getName();
					limitJoinIdlist.add(list.get(i).getId());
				}
			} else {
				items = new String[2];
				items[0] = "不限";
				items[1] = mDBTeam.getName();
				limitJoinIdlist.add(0, mDBTeam.getId());
			}
			DialogItemClickListener dialogItemClickListener = new DialogItemClickListener();
			// The dialog is created on the first call; later calls swap in the new items and
			// listener and show it again if hidden.
			if (dialog == null) {
				dialog = com.message.ui.view.Dialog.showListDialog(
						ActApplyDemandActivity.this, "请选择联队/圈子", items,
						dialogItemClickListener);
			} else {
				com.message.ui.view.Dialog.updateItem(
						ActApplyDemandActivity.this, dialog, items,
						dialogItemClickListener);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		} else {
			// With no Team row, remote data is fetched; the circle requests start 2000 ms after
			// the team request is sent, not after it finishes.
			requestMyDept();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					requestMyCreateCircle();// 请求创建圈子信息
					requestMyJoinCircle();// 请求加入圈子信息
				}

			}, 2000);
		}
	}

	/**
	 * 该接口解析后数据入库
	 */
	private void requestMyDept() {
		// The loading dialog is dismissed in the failure callback and, on success, only when the
		// response body is non-empty.
		LoadDialog.showDialog(this, "正在加载联队数据...");
		RequestHelper.getInstance().getMyDept(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						mHandler.sendEmptyMessage(0);
						LoadDialog.dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultTeam jsonResultTeam = JSON.parseObject(
									responseInfo.result, JsonResultTeam.class);
							if (jsonResultTeam != null
									&& jsonResultTeam.getStatus().equals("1")) {
								Team team = jsonResultTeam.getData();
								if (team != null)
								try {
									// An empty table takes the row as is. Otherwise a row with the
									// same server id is updated by copying its local _id so
									// saveOrUpdate targets it. If no row matches, the Team table
									// is cleared first, so the new team replaces the old one.
									if (BaseApplication.getDataBaseUtils()
											.count(Team.class) == 0) {
										BaseApplication.getDataBaseUtils()
												.saveOrUpdate(team);
									} else {
										Team mDBTeam = BaseApplication
												.getDataBaseUtils().findFirst(
														Selector
																.from(Team.class)
																.where("id",
																		"=",
																		team
																				.getId()));
										if (mDBTeam != null) {
											// 保持本地主键来执行更新操作
											team.set_id(mDBTeam.get_id());
										} else {
											BaseApplication
													.getDataBaseUtils()
													.delete(Team.class);
										}
										BaseApplication.getDataBaseUtils()
												.saveOrUpdate(team);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							LoadDialog.dismissDialog();
							// Message 0 makes mHandler check the database again and either reopen
							// the dialog or report failure.
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	// 该接口解析后数据入库
	private void requestMyCreateCircle() {
		RequestHelper.getInstance().getMyCreateCircle(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultCircle jsonCircleList = JSON.parseObject(
									responseInfo.result, JsonResultCircle.class);
							if (jsonCircleList != null
									&& jsonCircleList.getStatus().equals("1")) {
								ArrayList<Circle> mCircleList = jsonCircleList
										.getData();

								// A missing or empty list leaves the Circle table unchanged.
								if (mCircleList != null && mCircleList.size() > 0) {
									try {
										// The same merge by server id as for Team, but without
										// deleting anything, so stored circles absent from the
										// response remain.
										if (BaseApplication.getDataBaseUtils()
												.count(Circle.class) == 0) {
											BaseApplication
													.getDataBaseUtils()
													.saveBindingIdAll(
															mCircleList);
										} else {
											for (Circle circle : mCircleList) {
												Circle mDBCircle = BaseApplication
														.getDataBaseUtils()
														.findFirst(
																Selector.from(
																		Circle.class)
																		.where("id",
																				"=",
																				circle
																						.getId()));
												if (mDBCircle != null) {
													circle.set_id(mDBCircle
															.get_id());
												}
												BaseApplication
														.getDataBaseUtils()
														.saveOrUpdate(circle);
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						}
						// Message 1 is sent even when the response held nothing usable, so the
						// handler still gets a chance to reopen the dialog.
						mHandler.sendEmptyMessage(1);
					}
				});
	}

	// 该接口解析后数据入库
	private void requestMyJoinCircle() {
		// Mirrors requestMyCreateCircle for joined circles and reports with message 2, writing
		// into the same Circle table.
		RequestHelper.getInstance().getMyJoinCircle(
				BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : "
								+ msg);
						mHandler.sendEmptyMessage(2);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						if (responseInfo != null
								&& !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultCircle jsonCircleList = JSON.parseObject(
									responseInfo.result, JsonResultCircle.class);
							if (jsonCircleList.getStatus().equals("1")) {
								ArrayList<Circle> mCircleList = jsonCircleList
										.getData();

								if (mCircleList != null && mCircleList.size() > 0) {
									try {
										if (BaseApplication.getDataBaseUtils()
												.count(Circle.class) == 0) {
											BaseApplication
													.getDataBaseUtils()
													.saveBindingIdAll(
															mCircleList);
										} else {
											for (Circle circle : mCircleList) {
												Circle mDBCircle = BaseApplication
														.getDataBaseUtils()
														.findFirst(
																Selector.from(
																		Circle.class)
																		.where("id",
																				"=",
																				circle
																						.getId()));
												if (mDBCircle != null) {
													circle.set_id(mDBCircle
															.get_id());
												}
												BaseApplication
														.getDataBaseUtils()
														.saveOrUpdate(circle);
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
								}
							}
						}
						mHandler.sendEmptyMessage(2);
					}
				});
	}

	/**
	 * Created while the activity is being constructed, so it binds to that thread's looper and the
	 * network callbacks' messages run their database checks and dialog updates there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Team mDBTeam = null;
			switch (msg.what) {
			// Follows the team request: the dialog opens if a Team row now exists, otherwise a
			// failure toast is shown.
			case 0:
				try {
					mDBTeam = BaseApplication.getDataBaseUtils().findFirst(
							Selector.from(Team.class));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (mDBTeam != null) {
					loadLocalData();
				} else {
					ToastHelper.makeTextShow(
							ActApplyDemandActivity.this, "加载联队数据失败",
							Toast.LENGTH_SHORT);
				}
				break;
			// Follows the circle requests: the dialog is refreshed only when a Team row exists. In
			// that case loadLocalData takes the dialog path and never refetches, so successive
			// messages just refill the same dialog.
			case 1:
			case 2:
				try {
					mDBTeam = BaseApplication.getDataBaseUtils().findFirst(
							Selector.from(Team.class));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (mDBTeam != null) {
					loadLocalData();
				}
				break;
			default:
				break;
			}
		}
	};
}
