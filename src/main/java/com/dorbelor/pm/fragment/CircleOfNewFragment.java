/*
 * Shows a pull-to-refresh list of circles fetched with type 1 through
 * RequestHelper.getCircleByCreateTime, appending each page to the mCircles list that the adapter
 * shares. Pull-down clears the list and asks for page 1, while pull-up asks for the next page. The
 * request callback posts code 0 (stop the spinner), 1 (show the rows) or 2 (last page: toast and
 * pull-down only) to the handler. Tapping a row opens CircleInfoActivity for result 100, and
 * onActivityResult writes the returned Circle back at mIndex. The list view is found in
 * onViewCreated, so onActivityCreated must run after it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.message.ui.activity.CircleInfoActivity;
import com.message.ui.models.Circle;
import com.message.ui.models.JsonCircleList;
import com.message.ui.models.JsonResultCircleList;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.views.adapter.CircleAdapter;

import java.util.ArrayList;

public class CircleOfNewFragment extends Fragment {
	
	private Activity mActivity;
	
	/**
	 * Page of the latest request. Pull-up raises it, a failure rolls it back to page - 1, and a
	 * success takes the server's page number.
	 */
	private int mPage = 1; 
	
	/**
	 * Sent as the type argument of every request; the hot list sends 0.
	 */
	private int mType = 1;
	
	private int mNumber = 10;
	
	private CircleAdapter mAdapter;

	/**
	 * Shared by reference with CircleAdapter, so it is only ever cleared, appended to or set in
	 * place.
	 */
	private ArrayList<Circle> mCircles = new ArrayList<>();
	
	private PullToRefreshListView mPullRefreshListview;
	
	/**
	 * mCircles index of the last tapped row, which is the list position minus one.
	 */
	private int mIndex;
	
	public CircleOfNewFragment() {}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		View view = inflater.inflate(R.layout.fragment_circle_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview 
			= (PullToRefreshListView) view.findViewById(R.id.circle_pull_refresh_listview);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");
		ListView mListview = mPullRefreshListview.getRefreshableView();
		
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		mListview.setEmptyView(emptyView);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries the current mPage from the empty view without clearing the list.
				requestCircleOfNewData(mPage, mType, mNumber);
			}
		});
		mAdapter = new CircleAdapter(mActivity, mCircles);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Circle info = (Circle)((Adapter)parent.getAdapter()).getItem(position);
				
				if (null != info) {
					// For example, a tap at position 4 stores 3, so the result replaces
					// mCircles.get(3).
					mIndex = position - 1;
					Intent intent = new Intent(mActivity, CircleInfoActivity.class);
					intent.putExtra("Circle_Id", info.getId());
					startActivityForResult(intent, 100);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		});
		mPullRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
				mPullRefreshListview.setMode(Mode.BOTH);
				mPage = 1;
				// onSuccess here appends without clearing for page 1, so this clear is what keeps
				// a refresh from doubling the rows. It also empties the list before onStart runs,
				// which makes the loading dialog show.
				mCircles.clear();
				mAdapter.notifyDataSetChanged();
				requestCircleOfNewData(mPage, mType, mNumber);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//上拉加载更多
				mPage++;
				requestCircleOfNewData(mPage, mType, mNumber);
			}
		});
		// First load of page 1 while the list is empty.
		requestCircleOfNewData(mPage, mType, mNumber);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * page is captured as final so the rollback in onFailure uses the requested page even if mPage
	 * changed meanwhile.
	 */
	private void requestCircleOfNewData(final int page, int type, int number) {
		RequestHelper.getInstance().getCircleByCreateTime(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 
				page, type, number, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (getActivity() != null && !getActivity().isFinishing() 
								&& (mCircles == null || mCircles.size() < 1))
							LoadDialog.showDialog(getActivity(), "正在加载数据...");
					}
					@Override
					public void onCancelled() {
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
					// For example, a failed request for page 2 sets mPage back to 1, while page 1
					// stays 1; message 0 then stops the refresh indicator.
					public void onFailure() {
						if(page > 1)
							mPage = page-1;
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("requestCircleOfNewData : " + responseinfo.result);
						if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultCircleList jsonResultCircleList 
								= JSON.parseObject(responseinfo.result, JsonResultCircleList.class);
							if(jsonResultCircleList != null && jsonResultCircleList.getStatus().equals("1")) {
								JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
								if (null != mJsonCircleList) {
									ArrayList<Circle> mCircleList = mJsonCircleList.getData();
									// Adopts the server-reported page; if it is at or past
									// Pagecount, message 2 follows message 1.
									mPage = mJsonCircleList.getPage();
									int Pagecount = mJsonCircleList.getPagecount();
									if(mCircleList != null && mCircleList.size() > 0) {
										mCircles.addAll(mCircleList);
									}
									handler.sendEmptyMessage(1);
									if(mPage >= Pagecount) {
										//已加载完全部数据，不能够再加载了
										handler.sendEmptyMessage(2);
									}
								}else {
									// A success with no data block is treated as the end of the
									// list: pull-up is disabled, and mPage is not rolled back.
									handler.sendEmptyMessage(2);
								}
							}else {
								// Any non-"1" status with a parsed result toasts the server's
								// message before failing.
								if (null != jsonResultCircleList)
									ToastHelper.makeTextShow(mActivity, jsonResultCircleList.getMessage(), Toast.LENGTH_SHORT);
								onFailure();
							}
						}else {
							onFailure();
						}
						// Runs after every branch, so the dialog from onStart is closed on success
						// and failure alike.
						LoadDialog.dismissDialog();
					}
		});
	}

	/**
	 * Built without a looper argument, so it runs on the creating thread's looper, and message
	 * codes from the request callback touch the views only here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			case 1:
				// The adapter is refreshed before the indicator stops, the reverse of the hot
				// list's order.
				mAdapter.updateData(mCircles);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListview.onRefreshComplete();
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches request code 100 from onItemClick, and only when the detail screen returned
		// RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				Circle circle  = (Circle) bundle.getSerializable("Circle_Key");
				onRefreshItem(circle, mIndex);
			}
		}
	}
	
	private void onRefreshItem(Circle circle, int position) {
		// An index past the end, for example after a pull-down emptied the list while the detail
		// screen was open, is ignored.
		if(null == mCircles || position >= mCircles.size()) {
			return ;
		}
		mCircles.set(position, circle);
		mAdapter.updateData(mCircles);
		mAdapter.notifyDataSetChanged();
	}
}
