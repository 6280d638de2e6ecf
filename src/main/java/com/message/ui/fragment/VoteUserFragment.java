/*
 * Lists the users tied to one vote option in a pull-to-refresh list, fetched from the server 20
 * per page. The vote, theme id, option id and type come from the host activity's intent extras and
 * are sent unchanged with every request. Pull-down, pull-up and taps on the empty view set mPage
 * and call getVoteUserList. Its callback appends rows to mVoteUserList and posts a code to
 * handler: 0 stops the refresh indicator, 1 also refreshes the adapter, and 2 marks the last page
 * by allowing only pull-down.
 */
package com.message.ui.fragment;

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
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.adapter.VoteUserAdapter;
import com.message.ui.models.JsonResultVoteUser;
import com.message.ui.models.JsonResultVoteUserList;
import com.message.ui.models.Vote;
import com.message.ui.models.VoteUser;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;

public class VoteUserFragment extends Fragment {

	private Activity mActivity;
	private PullToRefreshListView mPullRefreshListview;
	private VoteUserAdapter mAdapter;
	/**
	 * getId() of this vote is sent with each request, alongside the three ints below.
	 */
	private Vote mVote; // 投票详情实体类
	private int mThemeid; // 投票主题id
	private int mOptionid; // 投票选项的id
	/**
	 * Read from "Vote_Option_Type" and passed through to the request as is.
	 */
	private int mType; // 类型
	
	/**
	 * Rows accumulated across pages; only pull-down clears it.
	 */
	private ArrayList<VoteUser> mVoteUserList = new ArrayList<VoteUser>();
	/**
	 * 1-based. Pull-up advances it, a failure rolls it back, and each successful response replaces
	 * it with the server's page.
	 */
	private int mPage = 1;
	private int mNumber = 20;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_memberlist_voteuser_layout,
				container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mVote = (Vote) bundle.getSerializable("Vote_Key");
			// Bundle.getInt yields 0 when a key is absent, so missing ids are sent as 0.
			mThemeid = bundle.getInt("Vote_Theme_Id");
			mOptionid = bundle.getInt("Vote_Option_Id");
			mType = bundle.getInt("Vote_Option_Type");
		}
		
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		ListView mListView = mPullRefreshListview.getRefreshableView();
		mListView.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries the current page without resetting it.
				getVoteUserList(mPage);
			}
		});

		getVoteUserList(mPage);
		mAdapter = new VoteUserAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Re-enables pull-up after message 2 has limited the list to pull-down.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				mPage = 1;
				mVoteUserList.clear();
				getVoteUserList(mPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// On failure onFailure restores it; for example 3 goes back to 2, so the next
				// pull-up retries page 3.
				mPage ++;
				getVoteUserList(mPage);
			}
		});
	}
	
	/***********获取投票用户列表********/
	private void getVoteUserList(int page) {
		RequestHelper requestHelper = RequestHelper.getInstance();
		requestHelper.getVoteUserList(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mVote.getId(), mThemeid, mOptionid, mType, page, mNumber, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				onFailure();
			}

			// Rolls mPage back only for pages above 1, so it never drops below 1.
			public void onFailure() {
				if (page > 1) {
					mPage = page - 1;
				}
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("成员列表 : " + responseInfo.result);
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonResultVoteUser jsonResultVoteUser = JSON.parseObject(responseInfo.result, JsonResultVoteUser.class);
					// The constant-first comparison treats a missing status as failure instead of
					// throwing.
					if (jsonResultVoteUser != null && "1".equals(jsonResultVoteUser.getStatus())) {
						JsonResultVoteUserList jsonResultVoteUserList = jsonResultVoteUser.getData();
						if(jsonResultVoteUserList != null){
							ArrayList<VoteUser> voteUserList = jsonResultVoteUserList.getData();
							if(voteUserList != null && voteUserList.size() > 0){
								// Appends to what is already loaded; message 1 is sent even when
								// this page carried no rows, so the adapter always matches.
								mVoteUserList.addAll(voteUserList);
							}
							handler.sendEmptyMessage(1);
							// The server's page number becomes the current page for the next
							// pull-up.
							mPage = jsonResultVoteUserList.getPage();
							int Pagecount = jsonResultVoteUserList.getPagecount();
							// For example, page 2 with a page count of 2 sends message 2.
							if(mPage >= Pagecount){
								handler.sendEmptyMessage(2);
							}
						}else{
							onFailure();
						}
					} else {
						onFailure();
					}
				} else {
					onFailure();
				}
			}
		});
	}
	
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			case 1:
				mPullRefreshListview.onRefreshComplete();
				mAdapter.update(mVoteUserList);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// The toast is skipped when the last page is page 1, so a list that fits on one
				// page loads without the notice.
				if (mPage != 1) {
					ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				}
				// PULL_FROM_START stops further pull-up requests until a pull-down sets BOTH
				// again.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			}
		}
		
	};
	
}
