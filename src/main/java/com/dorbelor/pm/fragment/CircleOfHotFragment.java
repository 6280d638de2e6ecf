/*
 * Shows a pull-to-refresh list of circles fetched page by page from
 * RequestHelper.getCircleByCreateTime with type 0, and keeps them in mCircles, the list shared
 * with CircleAdapter. onViewCreated finds the list view, and onActivityCreated then wires the
 * empty view, row taps and pull listeners before it issues the first request for page 1. Each
 * request callback parses the fastjson result and posts a message code to the handler. Code 0 only
 * stops the refresh indicator, 1 also pushes mCircles to the adapter, and 2 marks the last page.
 * Tapping a row opens CircleInfoActivity for request code 100, and the Circle it returns replaces
 * the row recorded in mIndex.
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

public class CircleOfHotFragment extends Fragment {
	
	private Activity mActivity;
	
	/**
	 * Page of the latest request, starting at 1. A pull-up raises it before the call, a failure
	 * rolls it back, and a success overwrites it with the page the server reports.
	 */
	private int mPage = 1; 
	
	/**
	 * Sent as the type argument of every request; the sibling list fragment sends 1.
	 */
	private int mType = 0;
	
	/**
	 * Page size sent with every request.
	 */
	private int mNumber = 10;
	
	private CircleAdapter mAdapter;
	
	/**
	 * The same instance is handed to the adapter and changed by the callbacks, so it must be
	 * mutated in place and never reassigned.
	 */
	private ArrayList<Circle> mCircles = new ArrayList<>();
	
	private PullToRefreshListView mPullRefreshListview;
	
	/**
	 * Index into mCircles of the last tapped row, kept until onActivityResult so the returned
	 * Circle lands in the right slot.
	 */
	private int mIndex;
	
	public CircleOfHotFragment() {}
	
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
		
		// Tapping the empty view retries whatever page mPage currently holds.
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		mListview.setEmptyView(emptyView);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCircleOfHotData(mPage, mType, mNumber);
			}
		});
		
		mAdapter = new CircleAdapter(mActivity, mCircles);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Circle info = (Circle)((Adapter)parent.getAdapter()).getItem(position);
				if (null != info) {
					// The row position is reduced by one to index mCircles; for example, a tap at
					// position 3 later replaces mCircles.get(2).
					mIndex = position - 1;
					Intent intent = new Intent(mActivity, CircleInfoActivity.class);
					intent.putExtra("Circle_Id", info.getId());
					// Request code 100 is the only one onActivityResult acts on.
					startActivityForResult(intent, 100);
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		});
		mPullRefreshListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				//下拉刷新
				LogUtils.e("onPullDownToRefresh");
				// Restores pull-up, which message 2 turns off by switching to PULL_FROM_START.
				mPullRefreshListview.setMode(Mode.BOTH);
				mPage = 1;
				// The list is cleared when page 1 arrives so it replaces the list instead of being
				// appended.
				requestCircleOfHotData(mPage, mType, mNumber);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//上拉加载更多
				LogUtils.e("onPullUpToRefresh");
				// Incremented before the call; if the request fails, onFailure sets it back to
				// page - 1 so the next pull-up asks for the same page again.
				mPage++;
				requestCircleOfHotData(mPage, mType, mNumber);
			}
		});
		// Initial load. The list is still empty here, so onStart shows the blocking dialog.
		requestCircleOfHotData(mPage, mType, mNumber);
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
	 * page is final so the callback compares against the page actually requested, not mPage, which
	 * a later pull may already have changed.
	 */
	private void requestCircleOfHotData(final int page, int type, int number) {
		RequestHelper.getInstance().getCircleByCreateTime(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 
				page, type, number, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The blocking dialog is shown only while the list is empty, which is the
						// first load or a retry from the empty view.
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
					// Shared failure path for cancel, HTTP error and bad responses. For example, a
					// failed pull-up for page 3 sets mPage back to 2, while a failed page 1 leaves
					// it unchanged; message 0 then stops the spinner.
					public void onFailure() {
						if(page > 1)
							mPage = page-1;
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						LogUtils.i("requestCircleOfHotData : " + responseinfo.result);
						if(responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							JsonResultCircleList jsonResultCircleList 
								= JSON.parseObject(responseinfo.result, JsonResultCircleList.class);
							if(jsonResultCircleList != null && "1".equals(jsonResultCircleList.getStatus())) {
								JsonCircleList mJsonCircleList = jsonResultCircleList.getData();
								if (null != mJsonCircleList) {
									ArrayList<Circle> mCircleList = mJsonCircleList.getData();
									// The server's page number replaces the local one and is
									// compared with Pagecount below.
									mPage = mJsonCircleList.getPage();
									int Pagecount = mJsonCircleList.getPagecount();
									// Page 1 replaces the list. Message 1 is sent even for an
									// empty page so the indicator always stops.
									if(page == 1)
										mCircles.clear();
									if(mCircleList != null && mCircleList.size() > 0) {
										mCircles.addAll(mCircleList);
									}
									handler.sendEmptyMessage(1);
									// For example, page 3 of 3 sends 1 and then 2, so the rows are
									// shown first and then pull-up is disabled until a pull-down
									// sets Mode.BOTH again.
									if(mPage >= Pagecount) {
										//已加载完全部数据，不能够再加载了
										handler.sendEmptyMessage(2);
									}
								}else {
									onFailure();
								}
							}else {
								// Only status "0" shows the server message; any other status fails
								// silently.
								if (jsonResultCircleList != null && "0".equals(jsonResultCircleList.getStatus()))
									ToastHelper.makeTextShow(mActivity, jsonResultCircleList.getMessage(), Toast.LENGTH_SHORT);
								onFailure();
							}
						}else {
							onFailure();
						}
						// Dismissal runs after every branch of onSuccess, including the failure
						// branches.
						LoadDialog.dismissDialog();
					}
		});
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the fragment.
	 * The callbacks post here instead of touching the views directly.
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
				// updateData receives the same list the adapter already holds, and
				// notifyDataSetChanged redraws the rows.
				mAdapter.updateData(mCircles);
				mAdapter.notifyDataSetChanged();
						break;
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				// PULL_FROM_START leaves only pull-down enabled, so no request for pages past the
				// last one is made.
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
		// Only a successful result from the detail screen started in onItemClick is applied.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				// The detail screen returns the updated Circle as a Serializable under
				// "Circle_Key".
				Circle circle  = (Circle) bundle.getSerializable("Circle_Key");
				onRefreshItem(circle, mIndex);
			}
		}
	}
	
	private void onRefreshItem(Circle circle, int position) {
		// A position past the end is ignored, for example after a reload replaced the list while
		// the detail screen was open.
		if(null == mCircles || position >= mCircles.size()) {
			return ;
		}
		// The row is replaced in place, so the list keeps its order and length.
		mCircles.set(position, circle);
		mAdapter.updateData(mCircles);
		mAdapter.notifyDataSetChanged();
	}
}
