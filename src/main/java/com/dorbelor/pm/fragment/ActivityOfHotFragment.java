/*
 * Shows a paged, pull-to-refresh list of hot activities and opens an activity's detail screen when
 * a row is tapped. onActivityCreated binds an adapter to mNewsActs, installs the refresh listeners
 * and requests page 1. Each request's callback appends results to mNewsActs and posts a code to
 * handler, which ends the refresh, redraws the list, or stops paging after the last page. mPage is
 * the only paging state: it is moved forward before a request and back on failure.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;

public class ActivityOfHotFragment extends Fragment{
	
	private Activity mActivity;
	private PullToRefreshListView mPullRefreshListview;

	/**
	 * mPage starts at 1, and mNumber is the page size sent with each request.
	 */
	private int mPage = 1,mType=0,mNumber=10;
	private NewsActAdapter mAdapter;
	/**
	 * Backing list shared with the adapter. Pages are appended to it, and only a pull-down clears
	 * it.
	 */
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
		mAdapter.setTypeId(0);
		mListview.setAdapter(mAdapter);
		// Reads the tapped item back through the view's adapter and opens ActDetailActivity with
		// its id as "actid". A null item opens nothing.
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	            public void onItemClick(AdapterView<?> adapterView, View view,  
	                    int position, long id) {  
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
				// Re-enables pull-up in case the last page switched it off. It then restarts from
				// page 1 with an emptied list, notifying the adapter so the old rows vanish before
				// the reload.
				mPullRefreshListview.setMode(Mode.BOTH);
				mPage = 1;
				mNewsActs.clear();
				mAdapter.notifyDataSetChanged();
				requestActivityOfHotData(mType,mPage, mNumber);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// Asks for the next page. If the request fails, the callback steps mPage back (for
				// example 3 to 2), so the next pull-up retries page 3.
				mPage = mPage + 1;
				requestActivityOfHotData(mType,mPage, mNumber);
			}
		});
		requestActivityOfHotData(mType,mPage, mNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void requestActivityOfHotData(int setup, final int page, int number) {
		// The hot list is the server's hot list over every type (300) and any time (4).
		RequestHelper.getInstance().listHotTimeActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), 300, 4, page, number,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// page is the value captured at request time, so a failed page 1 leaves
						// mPage at 1.
						if (page > 1) {
							mPage = page - 1;
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						JsonResultActDetailList json = JSON.parseObject(responseinfo.result, JsonResultActDetailList.class);
						if (json != null && json.getStatus().equals("1")) {
							JsonActDetailList list = json.getData();
							if (list != null && list.getData() != null && list.getData().size() > 0) {
								// Uses the page number the server reports rather than the local
								// counter.
								mPage = list.getPage();
								mNewsActs.addAll(list.getData());
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
							// This check is separate from the branch above, so a last page with
							// data sends both 1 and 2. For example, page 3 of pagecount 3 appends
							// and redraws, then shows the all-loaded toast and locks the list to
							// pull-down.
							if (list == null || list.getPage() >= list.getPagecount()) {
								handler.sendEmptyMessage(2);
							}
						} else {
							if (json != null) {
								ToastHelper.makeTextShow(mActivity, json.getMessage(), Toast.LENGTH_SHORT);
							}
							// Shows the server's message, then reuses the failure path so the page
							// rolls back and the spinner stops.
							onFailure(null, null);
						}
					}
				});
	}

	/**
	 * Code 0 only ends the refresh. Code 1 also hands mNewsActs to the adapter and redraws. Code 2
	 * reports that everything is loaded and sets the mode to pull-from-start, so no further pages
	 * are requested.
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
