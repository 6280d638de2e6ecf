/*
 * Shows a paged, pull-to-refresh list of activities near the stored location and opens a tapped
 * activity's detail screen. onActivityCreated reads the saved coordinates, binds an adapter to
 * mNewsActs and requests page 1. Every request passes the coordinates, mRange and the page through
 * requestActivityOfNearData. Its callback appends results, adjusts mPage and posts a code to
 * handler, which ends the refresh, redraws, or stops paging. A loading dialog covers the first
 * load, and every callback path dismisses it.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;

public class ActivityOfNearFragment extends Fragment{
	
	private Activity mActivity;
	private PullToRefreshListView mPullRefreshListview;

	private int mPage = 1,mNumber=10;
	/**
	 * Evaluates to 100000 and is sent as the range argument. Being public and static, it is shared
	 * by all instances and can be changed from outside before the next request.
	 */
	public static int mRange=100*1000;
	/**
	 * Read once in onActivityCreated, so every refresh reuses these coordinates until the fragment
	 * is recreated.
	 */
	private double mLng, mLat;
	
	
	private NewsActAdapter mAdapter;
	private ArrayList<ActDetailInfo> mNewsActs = new ArrayList<ActDetailInfo>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		this.mActivity  = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		return inflater.inflate(R.layout.fragment_newsact_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		this.mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.activity_pull_refresh_listview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");
		
		ListView mListview=mPullRefreshListview.getRefreshableView();
		mAdapter = new NewsActAdapter(mActivity, mNewsActs);
		// The adapter gets type id 2, while the hot list uses 0.
		mAdapter.setTypeId(2);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> adapterView, View view,  
                    int position, long id) {  
        		// A null item opens nothing. Otherwise its id is passed as "actid".
        		ActDetailInfo dto =(ActDetailInfo) adapterView.getAdapter().getItem(position); 
        		if (dto != null) {
					Intent intent = new Intent(getActivity(), ActDetailActivity.class);
					intent.putExtra("actid", dto.getId());
					startActivity(intent);
        		}
            }  
        });

		// 刷新、加载更多
		mPullRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Re-enables pull-up, then restarts at page 1 with an emptied list that the
				// adapter is told about first.
				mPullRefreshListview.setMode(Mode.BOTH);
				mPage = 1;
				mNewsActs.clear();
				mAdapter.notifyDataSetChanged();
				requestActivityOfNearData(mLng, mLat, mRange, mPage, mNumber);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// The page moves forward before the request. A failure rolls it back through the
				// no-argument onFailure.
				mPage = mPage + 1;
				requestActivityOfNearData(mLng, mLat, mRange, mPage, mNumber);
			}
		});
		// Coordinates come from shared preferences as strings. A missing key defaults to "0",
		// which parses to 0.0.
		mLng = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences().getString("location_lng", "0"));
		mLat = Double.parseDouble(BaseApplication.getInstance().getSharedPreferences().getString("location_lat", "0"));
		requestActivityOfNearData(mLng, mLat, mRange, mPage, mNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void requestActivityOfNearData(double lng, double lat, int range, int page, int number) {
		RequestHelper.getInstance().getNearListAct(BaseApplication.getInstance().getUserId_2(),
				BaseApplication.getInstance().getSessionKey(), lng, lat, range, page, number, new RequestCallBack<String>(){

					@Override
					public void onStart() {
						super.onStart();
						// The dialog appears only while the list is empty and the host activity is
						// alive. Pull-up paging with rows on screen shows none.
						if (getActivity() != null && !getActivity().isFinishing()) {
							if (mNewsActs==null || mNewsActs.size() < 1) {
								LoadDialog.showDialog(getActivity(), "正在加载数据...");
							}
						}
					}

					@Override
					public void onCancelled() {
						// A cancelled request is treated like a failure: the dialog closes and the
						// page rolls back.
						super.onCancelled();
						LoadDialog.dismissDialog();
						onFailure();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
						LoadDialog.dismissDialog();
						onFailure();
					}


					// Shared rollback for cancel, HTTP error and bad status. A failed page 1 keeps
					// mPage at 1, and a failed page 4 returns it to 3.
					public void onFailure() {
						if (page > 1) {
							mPage = page - 1;
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("requestActivityOfNearData : " + responseinfo.result);
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultActDetailList json = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);//解析响应结果的JSON串,按传入的不同类型

							if (json != null && json.getStatus().equals("1")) {
								JsonActDetailList mJsonActDetailList = json.getData();
								if (mJsonActDetailList != null) {
									ArrayList<ActDetailInfo> mActList = mJsonActDetailList.getData();
									// mPage takes the server's page even when the page is empty,
									// and the end check uses that value.
									mPage = mJsonActDetailList.getPage();
									int Pagecount = mJsonActDetailList.getPagecount();
									if (mActList != null && mActList.size() > 0) {
										mNewsActs.addAll(mActList);
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(0);
									}
									// With page 2 of pagecount 2, codes 1 then 2 are sent. If
									// there are no results and pagecount is 0, page 1 >= 0 sends 0
									// then 2.
									if (mPage >= Pagecount) {
										handler.sendEmptyMessage(2);
									}
								} else {
									// A missing data object is treated as the end of the list.
									handler.sendEmptyMessage(2);
								}
							} else {
								if (json != null) {
									ToastHelper.makeTextShow(mActivity, json.getMessage(), Toast.LENGTH_SHORT);
								}
								onFailure();
							}
						} else {
							onFailure();
						}
						// Reached on every success-callback path, including failures handled
						// inside it.
						LoadDialog.dismissDialog();
					}

        });
	}

	/**
	 * Same codes as the hot list: 0 ends the refresh, 1 also redraws from mNewsActs, and 2 shows
	 * the all-loaded toast and limits the list to pull-from-start.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			case 1:
				mPullRefreshListview.onRefreshComplete();
				mAdapter.updateData(mNewsActs);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				mPullRefreshListview.setMode(Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	

}
