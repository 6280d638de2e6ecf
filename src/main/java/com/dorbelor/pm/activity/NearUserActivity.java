/*
 * Lists users near the last saved location as a paged, pull-to-refresh list; tapping a user opens
 * ActTrackActivity for that owner id. requestNearUserData fetches one page at a time, appends the
 * results to mNearUsers and signals the UI through handler. Pull-down restarts from page 1 and
 * pull-up asks for the next page. mPage is shared between the refresh listeners and the network
 * callbacks: the server's page number overwrites it on success, and a failure rolls it back.
 */
package com.dorbelor.pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.JsonNearUserList;
import com.dorbelor.pm.model.JsonResultNearUserList;
import com.dorbelor.pm.model.NearUserInfo;
import com.dorbelor.pm.views.adapter.NearUserAdapter;

import java.util.ArrayList;

public class NearUserActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Search radius passed unchanged to every request; its unit depends on the server.
	 */
	public static int mRange = 100000;
	private Button leftButton;
	private TextView topbar_title;
	private PullToRefreshListView mPullRefreshListview;
	private Activity mActivity;
	/**
	 * Shared between this activity and the adapter, which was built with this list; pull-down
	 * clears it and successful pages are appended to it.
	 */
	private ArrayList<NearUserInfo> mNearUsers = new ArrayList<NearUserInfo>();
	private NearUserAdapter mAdapter;
	private double mLng;
	private double mLat;
	/**
	 * One-based page index; mNumber is the page size sent with each request.
	 */
	private int mPage = 1;
	private int mNumber = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_user_layout);
		mActivity = this;
		leftButton = ((Button) findViewById(R.id.leftButton));
		topbar_title = (TextView) findViewById(com.ericssonlabs.R.id.topbar_title);
		mPullRefreshListview = (PullToRefreshListView) findViewById(R.id.near_user_pull_refresh_listview);
		
		topbar_title.setText("附近的人");
		leftButton.setOnClickListener(this);
		
		// 刷新列表
		ListView mListview = mPullRefreshListview.getRefreshableView();
		mAdapter = new NearUserAdapter(mActivity, mNearUsers);
		mListview.setAdapter(mAdapter);
		// 列表单元响应
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NearUserInfo info = (NearUserInfo) (((Adapter)parent.getAdapter()).getItem(position));
				if (info != null) {
					// 进入ActTrackActivity
					Intent homePageIntent = new Intent(mActivity, ActTrackActivity.class);
					homePageIntent.putExtra("id", info.getOwnerid());
					
					mActivity.startActivity(homePageIntent);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		});
		
		// 刷新监听
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Pull-up is re-enabled here because reaching the last page switches the list to
				// PULL_FROM_START only.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				mPage = 1;
				mNearUsers.clear();
				requestNearUserData(mLng, mLat, mRange, mPage, mNumber);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// Incremented before the request; if the request fails, onFailure moves it back to
				// the previous page.
				mPage++;
				requestNearUserData(mLng, mLat, mRange, mPage, mNumber);
			}
		});
		
		// Coordinates are stored as strings; when a key is missing, "0" parses to 0.0, so the
		// request then uses 0,0.
		mLng = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences().getString("location_lng", "0"));
		mLat = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences().getString("location_lat", "0"));

		requestNearUserData(mLng, mLat, mRange, mPage, mNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			BaseApplication.getInstance().pushOutActivity(this);
			break;
		default:
			break;
		}
		
	}
	
	private void requestNearUserData(double lng, double lat, int range,
			int page, int number) {
		RequestHelper.getInstance().getNearListUser(BaseApplication.getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), lng, lat,
				range, page, number, new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						if (mActivity != null && !mActivity.isFinishing()
								&& (mNearUsers == null || mNearUsers.size() < 1)) {
							LoadDialog.showDialog(mActivity, "正在加载数据...");
						}
					}

					public void onCancelled() {
						super.onCancelled();
						LoadDialog.dismissDialog();
						onFailure();
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
						onFailure();
					}

					// page is the value captured for this request, so a failed request for page 3
					// sets mPage back to 2 and the next pull-up asks for page 3 again. Page 1 is
					// left unchanged.
					public void onFailure() {
						// 如果失败则还原page
						if (page > 1) {
							mPage = page -1;
						}
						handler.sendEmptyMessage(0);
					}

		    		@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("requestNearUserData : " + responseInfo.result);
						if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
							JsonResultNearUserList jsonResultNearUserList = JSON.parseObject(responseInfo.result, JsonResultNearUserList.class);
							if (jsonResultNearUserList != null && jsonResultNearUserList.getStatus().equals("1")) {
								// 成功后返回data
								JsonNearUserList mJsonNearUserList = jsonResultNearUserList.getData();
								if (mJsonNearUserList != null) {
									ArrayList<NearUserInfo> mUserList = mJsonNearUserList.getData();
									// 当前页码
									mPage = mJsonNearUserList.getPage();
									// 总页码
									int Pagecount =mJsonNearUserList.getPagecount();
									if (mUserList != null && mUserList.size() > 0) {
										mNearUsers.addAll(mUserList);
										handler.sendEmptyMessage(1);
									}
									// 如果到最后一页则不能再上拉刷新
									if (mPage >= Pagecount ) {
										handler.sendEmptyMessage(2);
									}
								} else {
									handler.sendEmptyMessage(2);
								}
							} else if (jsonResultNearUserList != null) {
								ToastHelper.makeTextShow(mActivity, jsonResultNearUserList.getMessage(), Toast.LENGTH_SHORT);
								onFailure();
							}
						}
						// Always sent at the end, so the refresh spinner stops even when the body
						// was empty or the status was not "1".
						handler.sendEmptyMessage(0);
						LoadDialog.dismissDialog();
					}
				});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message is
	 * handled on the UI thread. Message 0 only ends the refresh, 1 also refreshes the adapter from
	 * mNearUsers, and 2 toasts that all data is loaded and limits pulling to the top.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			case 1:
				mPullRefreshListview.onRefreshComplete();
				mAdapter.updateData(mNearUsers);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
}
