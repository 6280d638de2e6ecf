/*
 * Shows the members of one circle in a pull-to-refresh list, grouped into sections by member type,
 * with a search box that filters them by name. The circle comes from the host activity's intent
 * extras. requestCircleUser and searchData fetch pages from the server and append to a single
 * shared list, mCircleUserList. Their callbacks post message codes to the handler, which pushes
 * that list into the adapter and updates the refresh and paging state. Refresh, search and
 * empty-view handlers choose which fetch to run from whether searchContent is empty.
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
import com.message.ui.adapter.CircleUserAdapter;
import com.message.ui.models.Circle;
import com.message.ui.models.CircleUser;
import com.message.ui.models.JsonResultCircleUser;
import com.message.ui.models.JsonResultCircleUserList;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.message.ui.view.section.Sectionizer;
import com.message.ui.view.section.SimpleSectionAdapter;

import java.util.ArrayList;

public class CircleUserFragment extends Fragment{
	
	private Activity mActivity;
	private PullToRefreshListView mPullRefreshListview;
	/**
	 * Page index of the last load. It starts at 0, so the first request asks for page 0; after
	 * that, successful responses overwrite it with the page the server reports.
	 */
	private int mPage;
	/**
	 * Page size sent with every request.
	 */
	private int number = 20;
	private CircleUserAdapter mAdapter;
	private SimpleSectionAdapter<CircleUser> sectionAdapter;
	private Circle mCircle;
	/**
	 * Accumulates every page fetched so far. A pull-down, a new search or a cleared search empties
	 * it first; a pull-up appends to it.
	 */
	private ArrayList<CircleUser> mCircleUserList = new ArrayList<CircleUser>();
	private EditText searchEditText;
	/**
	 * Null or empty means browse mode, so refreshes call requestCircleUser. Otherwise refreshes
	 * call searchData with this text.
	 */
	private String searchContent;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_circle_user_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_listview);
		searchEditText = (EditText)view.findViewById(R.id.search_edittext);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = mActivity.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle!=null) {
			// If the extras carry no circle, mCircle stays null and both fetch methods return
			// without sending anything, so the list stays empty.
			mCircle = (Circle)bundle.getSerializable("Circle_Key");
		}
		
		// 设置ListView为空时的View
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		ListView mListView = mPullRefreshListview.getRefreshableView();
		mListView.setEmptyView(emptyView);
		// Tapping the empty view retries the current page, in whichever mode is active.
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(searchContent)) {
					searchData(mPage, number, searchContent);
				} else {
					requestCircleUser(mPage, number);
				}
			}
		});
		
		mAdapter = new CircleUserAdapter(mActivity);
		if (mCircle!=null) {
			mAdapter.setBelong(mCircle.getBelong());
		}
		
		CircleUserSectionizer circleUserSectionizer = new CircleUserSectionizer();
		sectionAdapter =  new SimpleSectionAdapter<CircleUser>(mActivity, mAdapter, R.layout.section_header, R.id.title, circleUserSectionizer);
		// The item adapter also gets a reference to the section adapter that wraps it.
		mAdapter.setSectionAdapter(sectionAdapter);
		mListView.setAdapter(sectionAdapter);
		
		requestCircleUser(mPage, number);
		
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				// Turns pull-up back on in case an earlier end-of-data message switched the list
				// to pull-down only.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				mPage = 1;
				// Clearing before the request makes the reloaded first page replace the old rows
				// instead of being appended after them.
				mCircleUserList.clear();
				if (!TextUtils.isEmpty(searchContent)) {
					searchData(mPage, number, searchContent);
				} else {
					requestCircleUser(mPage, number);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				// Advances optimistically. If the request fails, the callback rolls it back, e.g.
				// from page 4 to page 3.
				mPage += 1;
				if (!TextUtils.isEmpty(searchContent)) {
					searchData(mPage, number, searchContent);
				} else {
					requestCircleUser(mPage, number);
				}
			}
		});
		
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
		    	if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
		    		InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    		// The list is cleared and redrawn before the request, so old rows vanish at
		    		// once while the search runs.
		    		inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    		
		    		mCircleUserList.clear();
		    		mAdapter.update(mCircleUserList);
		    		sectionAdapter.notifyDataSetChanged();
		        	searchContent = searchEditText.getText().toString();
		        	mPage = 1;
		        	mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		        	searchData(mPage, number ,searchContent);
		    	}
				
				// Returning false lets the key event still reach the EditText.
				return false;
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the transition to empty text matters: it leaves search mode and reloads the
				// unfiltered list from page 1. Typing text does nothing until Enter is pressed.
				if (TextUtils.isEmpty(s)) {
					if (mActivity!=null) {
						InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    		inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
		    		mCircleUserList.clear();
		    		mAdapter.update(mCircleUserList);
		    		sectionAdapter.notifyDataSetChanged();
		    		searchContent = null;
		    		mPage = 1;
		    		mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
		    		requestCircleUser(mPage, number);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * The searchContent parameter shadows the field of the same name. Unlike requestCircleUser,
	 * this method shows a loading dialog on start and dismisses it on both failure and success.
	 */
	protected void searchData(final int page, int number, String searchContent) {
		if (mCircle == null) {
			return;
		}
		RequestHelper.getInstance().getCircleUserByName(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(), mCircle.getId(), searchContent, page, number,
				new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				LoadDialog.showDialog(getActivity(), "正在加载...");
			}
			
			// Shared failure path. It undoes the page advance only for pages above 1, since pages
			// 0 and 1 have nothing earlier to fall back to. It then posts code 0 so the refresh
			// indicator stops.
			public void onFailure() {
				if (page>1) {
					mPage = page-1;
				}
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("ExceptionCode : "+error.getExceptionCode()+"; msg : "+msg);
				onFailure();
				LoadDialog.dismissDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				if (responseInfo!=null && !TextUtils.isEmpty(responseInfo.result)) {
					JsonResultCircleUser jsonResultCircleUser = JSON.parseObject(responseInfo.result, JsonResultCircleUser.class);
					if (jsonResultCircleUser!= null && jsonResultCircleUser.getStatus().equals("1")) {
						JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser.getData();
						if (jsonCircleUserList!=null) {
							ArrayList<CircleUser> circleUserList = jsonCircleUserList.getData();
							// An empty page sends no code 1, so the adapter is not redrawn. The
							// page check below can still end paging.
							if (circleUserList!= null && circleUserList.size()>0) {
								mCircleUserList.addAll(circleUserList);
								handler.sendEmptyMessage(1);
							}
							// The server's page number replaces the local one. Reaching or passing
							// pagecount, e.g. page 3 of 3, posts code 2 to disable pull-up.
							mPage = jsonCircleUserList.getPage();
							int Pagecount = jsonCircleUserList.getPagecount();
							if (mPage >= Pagecount) {
								handler.sendEmptyMessage(2);
							}
						} else {
							onFailure();
						}
					}else if (jsonResultCircleUser!= null) {
						onFailure();
					}
				}
				LoadDialog.dismissDialog();
			}
		});
	}

	private void requestCircleUser(final int page, int number) {
		if (mCircle!=null) {
			RequestHelper.getInstance().getCircleUser(BaseApplication.getUserId_2(), 
					BaseApplication.getInstance().getSessionKey(),
					mCircle.getId(), page, number, new RequestCallBack<String>() {
						
						public void onFailure() {
							if (page>1) {
								mPage = page-1;
							}
							handler.sendEmptyMessage(0);
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtils.i("ExceptionCode : "+error.getExceptionCode()+"; msg : "+msg);
							onFailure();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Parsing and paging follow the same steps as in searchData, but no
							// loading dialog is shown.
							LogUtils.i("圈子成员列表 : "+responseInfo.result);
							if (responseInfo!=null && !TextUtils.isEmpty(responseInfo.result)) {
								JsonResultCircleUser jsonResultCircleUser = JSON.parseObject(responseInfo.result, JsonResultCircleUser.class);
								if (jsonResultCircleUser!= null && jsonResultCircleUser.getStatus().equals("1")) {
									JsonResultCircleUserList jsonCircleUserList = jsonResultCircleUser.getData();
									if (jsonCircleUserList!=null) {
										ArrayList<CircleUser> circleUserList = jsonCircleUserList.getData();
										if (circleUserList!= null && circleUserList.size()>0) {
											mCircleUserList.addAll(circleUserList);
											handler.sendEmptyMessage(1);
										}
										mPage = jsonCircleUserList.getPage();
										int Pagecount = jsonCircleUserList.getPagecount();
										if (mPage >= Pagecount) {
											handler.sendEmptyMessage(2);
										}
									} else {
										onFailure();
									}
								}else if (jsonResultCircleUser!= null && jsonResultCircleUser.getStatus().equals("0")) {
									onFailure();
								}
							}
						}
			});
		}
	}
	
	/**
	 * Receives the codes posted by both fetch callbacks: 0 stops refreshing after a failure, 1
	 * shows the accumulated list, and 2 marks the last page.
	 */
	public Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			
			case 1:
				mPullRefreshListview.onRefreshComplete();
				// The adapter receives the whole accumulated list each time, not just the newest
				// page, and the section adapter then rebuilds its headers.
				mAdapter.update(mCircleUserList);
				sectionAdapter.notifyDataSetChanged();
				break;
				
			case 2:
				// The toast is skipped when the last page is also page 1, so a single-page result
				// loads without it.
				if (mPage!=1) {
					ToastHelper.makeTextShow(mActivity, "已加载完全部数据", Toast.LENGTH_SHORT);
				}
				// Pull-up stays disabled until a pull-down or a new or cleared search switches the mode back to BOTH.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Maps each member's type to a section header: 0, 1 and 2 get their own titles, and any other
	 * value falls into "Unknown".
	 */
	class CircleUserSectionizer implements Sectionizer<CircleUser> {

		@Override
		public String getSectionTitleForItem(CircleUser circleUser) {
			String sectionTitle = "Unknown";
			if (circleUser.getType()==0) {
				sectionTitle = "成员";
			} else if (circleUser.getType()==1) {
				sectionTitle = "管理员";
			} else if (circleUser.getType()==2) {
				sectionTitle = "圈主";
			}
			return sectionTitle;
		}
		
	}

}
