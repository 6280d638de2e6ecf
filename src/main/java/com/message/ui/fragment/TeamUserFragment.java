/*
 * Shows the members of one department in a pull-to-refresh list. Rows are fetched from the server
 * 20 per page, either as the plain department listing or filtered by text from the search box.
 * Pull-down, pull-up, Enter in the search box, clearing the box and taps on the empty view set
 * mPage and searchContent, then call searchData or requestMyDeptUser. The choice between the two
 * depends only on whether searchContent is empty. Both callbacks append rows to mTeamUserList and
 * post a code to handler, which stops the refresh indicator, pushes the list into the adapter, or
 * turns off pull-up at the last page.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.message.ui.adapter.TeamUserAdapter;
import com.message.ui.models.JsonResultTeamUser;
import com.message.ui.models.JsonTeamUserList;
import com.message.ui.models.Team;
import com.message.ui.models.TeamUser;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;

import java.util.ArrayList;

public class TeamUserFragment extends Fragment {
	/**
	 * Set in onAttach and used afterwards for the intent, the input method service and toasts.
	 */
	private Activity mActivity;
	private PullToRefreshListView mPullRefreshListview;
	/**
	 * Read from the "Team_Key" extra; its getDcode() value goes into every request, so both
	 * request methods rely on it having been set.
	 */
	private Team mTeam; // 部门信息
	private EditText searchEditText; // 搜索框
	/**
	 * 1-based page; advanced by pull-up, rolled back on failure, overwritten by the page the
	 * server reports, and reset to 1 by pull-down, by a search or by clearing the search box.
	 */
	private int mPage = 1; // 第几页
	/**
	 * Page size passed as the number argument to both requests; nothing changes it.
	 */
	private int number = 20; // 每页多少条数据
	private TeamUserAdapter mAdapter;
	/**
	 * Empty selects requestMyDeptUser for every reload and non-empty selects searchData. It is set
	 * only by pressing Enter or cleared by emptying the box, so typing alone does not change the
	 * mode.
	 */
	private String searchContent = ""; // 搜索内容
	/**
	 * Rows accumulated across pages; the handler hands it to the adapter on message 1.
	 */
	private ArrayList<TeamUser> mTeamUserList = new ArrayList<TeamUser>(); // 部门用户列表

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_team_user_layout, container,
				false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchEditText = (EditText) view.findViewById(R.id.search_edittext);
		mPullRefreshListview = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_listview);
	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The team comes from the host activity's launch intent, not from fragment arguments.
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mTeam = (Team) bundle.getSerializable("Team_Key");
		}
		
		// 下拉刷新
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		ListView mListView = mPullRefreshListview.getRefreshableView();
		mListView.setEmptyView(emptyView);
		// Tapping the empty list retries the current mPage in whichever mode searchContent
		// selects, without resetting it.
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(searchContent)){
					searchData(mPage, number, searchContent);
				}else{
					requestMyDeptUser(mPage, number);
				}
			}
			
		});
		
		// The adapter is attached before the first request so that message 1 always has an adapter
		// to update.
		mAdapter = new TeamUserAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		requestMyDeptUser(mPage, number);
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Restores pull-up, which message 2 switches off after the last page.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				mPage = 1;
				// Cleared before the request so that page 1 is not appended after rows already
				// loaded.
				mTeamUserList.clear();
				if(!TextUtils.isEmpty(searchContent)){
					searchData(mPage, number, searchContent);
				}else{
					requestMyDeptUser(mPage, number);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// Advanced before the request. If the request fails, onFailure rolls it back so
				// the next pull-up asks for the same page again; for example 2 becomes 3, and a
				// failure sets it back to 2.
				mPage ++;
				if(!TextUtils.isEmpty(searchContent)){
					searchData(mPage, number, searchContent);
				}else{
					requestMyDeptUser(mPage, number);
				}
			}
		});
		
		/**
		 * 编辑框搜索一部分
		 */
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Filtering on ACTION_DOWN makes one Enter press start one search rather than two,
				// since the key also reports an up event.
				if (keyCode == KeyEvent.KEYCODE_ENTER &&      
			              event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
			        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
				     .hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
				     InputMethodManager.HIDE_NOT_ALWAYS);
			        // The list and adapter are emptied at once so that old rows disappear before
			        // the search result arrives.
			        mTeamUserList.clear();
					mAdapter.update(mTeamUserList);
					mAdapter.notifyDataSetChanged();
			    	searchContent = searchEditText.getText().toString();
			    	mPage = 1;
			    	mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
			    	searchData(mPage, number, searchContent);
			    }
				// Returning false leaves the key event to the EditText's own handling as well.
				return false;
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs only when the box becomes empty. It drops the search, resets to page 1 and
				// reloads the unfiltered listing.
				if(TextUtils.isEmpty(s)){
					// 隐藏软键盘
			        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
				     .hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
				     InputMethodManager.HIDE_NOT_ALWAYS);
			        mTeamUserList.clear();
			        mAdapter.notifyDataSetChanged();
			        searchContent = "";
			        mPage = 1;
			        mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
					requestMyDeptUser(mPage, number);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/*******************搜索联系人*******************/
	protected void searchData(int page, int number, String searchContent) {
		// Follows the same flow as requestMyDeptUser but also sends searchContent as a filter; the
		// page, number and searchContent parameters shadow the fields of the same names.
		RequestHelper.getInstance().getUserByDept(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mTeam.getDcode(), searchContent, page, number, new RequestCallBack<String>() {

			@Override
			public void onStart(){
				super.onStart();
				LoadDialog.showDialog(getActivity(), "正在加载...");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				onFailure();
				LoadDialog.dismissDialog();
			}
			
			// Overload called from the paths below, not by the request library. For a page above 1
			// it restores mPage to the page before the one requested, undoing the pull-up
			// increment; page 1 is left as is. Message 0 only stops the refresh indicator.
			public void onFailure() {
				if(page > 1){
					mPage = page - 1;
				}
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				if(responseInfo != null && !TextUtils.isEmpty(responseInfo.result)){
					JsonResultTeamUser jsonResultTeamUser = JSON.parseObject(responseInfo.result, JsonResultTeamUser.class);
					// A status of "1" means success; any other status goes to onFailure.
					if(jsonResultTeamUser != null && jsonResultTeamUser.getStatus().equals("1")){
						JsonTeamUserList jsonTeamUserList = jsonResultTeamUser.getData();
						if(jsonTeamUserList != null){
							ArrayList<TeamUser> teamUserList = jsonTeamUserList.getData();
							if(teamUserList !=  null && teamUserList.size() > 0){
								// Appends to what is already loaded; message 1 is sent only when
								// this page carried rows, message 0 otherwise.
								mTeamUserList.addAll(teamUserList);
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(0);
							}
							// The server's page number replaces mPage, so later pull-ups continue
							// from what the server reports.
							mPage = jsonTeamUserList.getPage();
							int Pagecount = jsonTeamUserList.getPagecount();
							// For example, page 3 with a page count of 3 sends message 2, which
							// shows the all-loaded toast and leaves only pull-down enabled.
							if(mPage >= Pagecount){
								handler.sendEmptyMessage(2);
							}
						}else{
							onFailure();
						}
					}else{
						onFailure();
					}
				}
				// Dismissed after every success branch here; requestMyDeptUser dismisses it before
				// parsing instead.
				LoadDialog.dismissDialog();
			}
		});
		
	}
	
	/**
	 * Unfiltered counterpart of searchData. The callback handling is the same: rows appended with
	 * message 1, message 0 for an empty page, and the server's page number stored.
	 */
	private void requestMyDeptUser(int page, int number) {
		RequestHelper requestHelper = RequestHelper.getInstance();
		requestHelper.getMyDeptUser(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), mTeam.getDcode(), page, number, new RequestCallBack<String>() {
			
			@Override
			public void onStart(){
				super.onStart();
				LoadDialog.showDialog(getActivity(), "正在加载...");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissDialog();
				onFailure();
			}
			
			public void onFailure() {
				if (page > 1) {
					mPage = page - 1;
				}
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				LoadDialog.dismissDialog();
				if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonResultTeamUser jsonResultTeamUser = JSON.parseObject(responseInfo.result, JsonResultTeamUser.class);
					if (jsonResultTeamUser != null && jsonResultTeamUser.getStatus().equals("1")) {
						JsonTeamUserList jsonTeamUserList = jsonResultTeamUser.getData();
						if(jsonTeamUserList != null){
							ArrayList<TeamUser> teamUserList = jsonTeamUserList.getData();
							if(teamUserList != null && teamUserList.size() > 0){
								mTeamUserList.addAll(teamUserList);
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(0);
							}
							mPage = jsonTeamUserList.getPage();
							int Pagecount = jsonTeamUserList.getPagecount();
							if(mPage >= Pagecount){
								handler.sendEmptyMessage(2);
							}
						}else{
							onFailure();
						}
					} else {
						onFailure();
					}
				}
			}
		});
	}

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates the fragment; the callbacks only post codes here and leave the view work to it.
	 */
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
				// Hands the accumulated list to the adapter, so after a pull-up the list shows
				// every page loaded so far.
				mAdapter.update(mTeamUserList);
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				// PULL_FROM_START turns off pull-up so no page past the last is requested;
				// pull-down and new searches set BOTH again.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			}
		}
		
	};
	
}
