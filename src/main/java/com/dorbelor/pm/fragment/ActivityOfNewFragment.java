/*
 * Shows a pull-to-refresh list of activities fetched page by page from the server's time-ordered
 * activity list, and opens a detail screen when a row is tapped. onActivityCreated wires the
 * adapter, the item click and the pull listeners, then requests page 1. Pulling down clears
 * mNewsActs and restarts at page 1; pulling up asks for the next page. The network callbacks
 * change mPage and mNewsActs and post codes to handler, which ends the refresh animation, redraws
 * the rows or, after the last page, allows pulling from the start only. onViewCreated must run
 * before onActivityCreated because it looks up the list view.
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;

public class ActivityOfNewFragment extends Fragment
{

	/**
	 * Host activity saved in onAttach and used as the adapter and toast context, so it must be set
	 * before onActivityCreated.
	 */
	private Activity mActivity;
	
	private PullToRefreshListView mPullRefreshListview;
	
	private NewsActAdapter mAdapter;
	
	/**
	 * 1-based page number of the last page merged into mNewsActs; the pull listeners change it
	 * before a request and the callbacks overwrite it or step it back.
	 */
	private int mPage = 1;
	
	private int mType = 1;
	
	private int mNumber = 10;
	
	/**
	 * List backing the adapter: onSuccess appends each page here, and it is cleared only on
	 * pull-down.
	 */
	private ArrayList<ActDetailInfo> mNewsActs = new ArrayList<ActDetailInfo>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		mActivity = activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		View view = inflater.inflate(R.layout.fragment_newsact_layout, container,false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	      LogUtils.e("onViewCreated");
	      super.onViewCreated(view, savedInstanceState);
	      mPullRefreshListview =( PullToRefreshListView)view.findViewById(R.id.activity_pull_refresh_listview);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");

		ListView mListview = mPullRefreshListview.getRefreshableView();
		mAdapter = new NewsActAdapter(mActivity, mNewsActs);
		mAdapter.setTypeId(1);
		mListview.setAdapter(mAdapter);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the view's own adapter, and the null check guards the
				// actid extra.
				ActDetailInfo info = (ActDetailInfo) ((Adapter) parent.getAdapter())
						.getItem(position);
				if (info != null) {
					Intent intent = new Intent(getActivity(),
							ActDetailActivity.class);
					intent.putExtra("actid", info.getId());
					startActivity(intent);
				}
			}
		});
		
		// 下拉刷新上下文监听器
		mPullRefreshListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						LogUtils.e("onPullDownToRefresh");
						// Turns pulling from the end back on, since case 2 of handler switches it
						// off after the last page.
						mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
						mPage = 1;
						// Cleared and redrawn before the request so page 1 replaces the old rows
						// instead of being appended after them.
						mNewsActs.clear();
						mAdapter.notifyDataSetChanged();
						requestActivityOfNewData(mType,mPage,mNumber);
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						LogUtils.e("onPullUpToRefresh");
						// Advanced before the request; if it fails, onFailure steps it back so the
						// next pull up retries the same page, e.g. a failed page 3 leaves mPage at
						// 2.
						mPage++;
						requestActivityOfNewData(mType,mPage,mNumber);
					}
				});
		
		requestActivityOfNewData(mType,mPage,mNumber);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void requestActivityOfNewData(int type, final int page, int number)
	{
		// The new list is the server's list by time: type 1 is today's activities.
		RequestHelper.getInstance().getActListByTime(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), type, page, number,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Only pages above 1 are stepped back, so a failed first load keeps mPage
						// at 1.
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
								// Takes the server's page number rather than the local counter.
								mPage = list.getPage();
								mNewsActs.addAll(list.getData());
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
							// Checked even after an empty page, so code 2 can follow code 0; e.g.
							// page 4 of pagecount 4 appends rows, posts 1, then posts 2.
							if (list == null || list.getPage() >= list.getPagecount()) {
								handler.sendEmptyMessage(2);
							}
						} else if (json != null) {
							ToastHelper.makeTextShow(mActivity, json.getMessage(), Toast.LENGTH_SHORT);
							// Reuses the failure path after showing the server's message, to step
							// the page back and end the refresh.
							onFailure(null, null);
						} else {
							onFailure(null, null);
						}
					}
				});
	}
	
	/**
	 * Bound to the looper of the thread that creates the fragment; the callbacks post 0 to end the
	 * refresh, 1 to also redraw the rows, and 2 to show the all-loaded toast and stop pulling from
	 * the end.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			// 刷新列表数据
			case 1:
				mPullRefreshListview.onRefreshComplete();
				mAdapter.updateData(mNewsActs);
				mAdapter.notifyDataSetChanged();
				break;
			// 所有数据
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				// Only pull-down works after this, until onPullDownToRefresh sets the mode back to
				// BOTH.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
		  }
		}
    };
}
