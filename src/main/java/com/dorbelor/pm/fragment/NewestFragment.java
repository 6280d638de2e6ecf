/*
 * Shows a pull-to-refresh list of activity and vote entries, fetched page by page from the server
 * and filtered by a category id and a time id. onActivityCreated first fills the adapter from rows
 * cached in the database, then requests page 1. Pulling down clears the list and asks for page 1
 * again; pulling up asks for the next page. The request callback appends each page to mNewestLists
 * and posts codes to handler, which refreshes the adapter and ends the refresh animation. Tapping
 * the category or time header opens one shared popup grid; choosing a cell changes the filter and
 * restarts the list at page 1.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.activity.VoteDetailActivity;
import com.message.ui.adapter.NewestAnyAdapter;
import com.message.ui.models.IconDataItem;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.SearchDialogActivity;
import com.dorbelor.pm.model.ActDetailInfo;
import com.dorbelor.pm.model.JsonActDetailList;
import com.dorbelor.pm.model.JsonResultActDetailList;
import com.dorbelor.pm.views.adapter.NewsActAdapter;

import java.util.ArrayList;
import java.util.List;

/***
 * Fragment  : 最新活动
 *
 */
public class NewestFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Refresh mode is switched between BOTH and PULL_FROM_START to turn pull-up paging on and off.
	 */
	private PullToRefreshListView mPullRefreshListview;
	private TextView mType, mTime;
	private ImageView mTypeIcon, mTimeIcon;
	private ImageView searchBtn;
	private PopupWindow morePopWindow;
	private LayoutInflater inflater;
	private GridView mGridView;
	// 属性定义
	private int type = 300, time = 4;
	// 请求页面
	private int mPage = 1, number = 5;
	
	/**
	 * types and typeIds are parallel arrays: the label at index i belongs to the id at the same
	 * index, and DataTypeAsyncTask indexes typeIds with types' indices, so both need the same
	 * length and order. 300 ("全部") is the default value of type.
	 */
	private String[] types = { "聚会", "运动", "亲子", "影音", "旅行", "公益", "讲座", "教育",
			"展览", "全部" };
	/**
	 * times and timeIds are paired by index in the same way for DataTimeAsyncTask; 4 ("全部") is the
	 * default value of time.
	 */
	private String[] times = { "今天", "明天", "周末", "全部" };
	private Integer[] typeIds = { 301, 302, 303, 304, 305, 306, 307, 308, 309, 300 };
	private Integer[] timeIds = { 1, 2, 3, 4 };
	
	/**
	 * Holds every page loaded so far for the current filter. Pull-down and a filter change clear
	 * it, each successful page is appended, and the handler hands it to mAdapter.
	 */
	private ArrayList<ActDetailInfo> mNewestLists = new ArrayList<ActDetailInfo>();

	private View contentView;// 更多页面
	private NewestAnyAdapter mAnyAdapter;
	private ArrayAdapter<String> adapter;
	private Activity mActivity;
	private NewsActAdapter mAdapter;
	/**
	 * True after a pull-down or a filter change, false after a pull-up. Handler code 2 copies
	 * mNewestLists into the adapter only when it is true.
	 */
	private boolean isRefresh = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		// Kept for building intents, adapters, toasts and the popup.
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.e("onCreateView");
		return inflater.inflate(R.layout.fragment_newest_layout, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mPullRefreshListview = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		mType = (TextView) view.findViewById(R.id.type);
		mTypeIcon = (ImageView) view.findViewById(R.id.type_icon);
		mTime = (TextView) view.findViewById(R.id.time);
		mTimeIcon = (ImageView) view.findViewById(R.id.time_icon);
		searchBtn = (ImageView) view.findViewById(R.id.search);
		// 时间
		view.findViewById(R.id.any_time).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTextColor();
						// Both headers are reset first so that only the tapped one shows the
						// pressed colour; the popup's dismiss listener resets them again when it
						// closes.
						mTime.setTextColor(getResources().getColor(R.color.newest_any_pressed));
						mTimeIcon.setBackgroundResource(R.drawable.ic_select_down_click);
						showMorePopupWindow(v);
					}
				});
		// 类别
		view.findViewById(R.id.any_type).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearTextColor();
						mType.setTextColor(getResources().getColor(R.color.newest_any_pressed));
						mTypeIcon.setBackgroundResource(R.drawable.ic_select_down_click);
						showMorePopupWindow(v);
					}
				});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.e("onActivityCreated");
		searchBtn.setOnClickListener(this);
		ListView mListview = mPullRefreshListview.getRefreshableView();
		// The empty view shows while the adapter has no rows, and tapping it repeats the request
		// with the current filter and page.
		View emptyView = getLayoutInflater(savedInstanceState).inflate(R.layout.empty_view, null);
		mListview.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestlistHotTimeActivityData(type,time, mPage, number);
			}
		});
		
		mAdapter = new NewsActAdapter(mActivity, mNewestLists);
		mAdapter.setTypeId(1);
		// 数据库里读取缓存
		ArrayList<ActDetailInfo> mDBActDetailInfoList;
		try {
			// Rows saved by the last unfiltered first-page load are shown before the network
			// answers. On a DbException the adapter keeps the empty list it was built with.
			mDBActDetailInfoList = (ArrayList<ActDetailInfo>) BaseApplication.getDataBaseUtils().findAll(ActDetailInfo.class);
			mAdapter.updateData(mDBActDetailInfoList);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		mListview.setAdapter(mAdapter);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActDetailInfo actDetailInfo = (ActDetailInfo)parent.getAdapter().getItem(position);
				if (actDetailInfo != null) {
					// Type 1 opens the activity detail under extra "actid", and type 2 opens the
					// vote detail under "Vote_Id". Any other type starts nothing, but the activity
					// is still pushed.
					if (actDetailInfo.getType() == 1) {
						// 活动
						Intent intent = new Intent(mActivity, ActDetailActivity.class);
						intent.putExtra("actid", actDetailInfo.getId());
						startActivity(intent);
					}else if (actDetailInfo.getType() == 2) {
						// 投票
						Intent intent = new Intent(mActivity, VoteDetailActivity.class);
						intent.putExtra("Vote_Id", actDetailInfo.getId());
						startActivity(intent);
					}	
					BaseApplication.getInstance().pushInActivity(mActivity);
				}
			}
		});
		
		mPullRefreshListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullDownToRefresh");
				isRefresh = true;
				// Mode is set back to BOTH because handler code 2 turns off pull-up once the last
				// page has been reached.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				mPage = 1;
				// Clearing before the request makes the page-1 answer replace the old rows instead
				// of being appended to them.
				mNewestLists.clear();
				requestlistHotTimeActivityData(type, time, mPage, number);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtils.e("onPullUpToRefresh");
				isRefresh = false;
				// If this page fails, the callback's onFailure moves mPage back, so the next
				// pull-up asks for the same page again.
				mPage = mPage + 1;
				requestlistHotTimeActivityData(type, time, mPage, number);
			}
		});
		// First load uses the defaults, type 300 and time 4, which is the only combination whose
		// first page is written to the cache.
		requestlistHotTimeActivityData(type, time, mPage, number);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查找
		case R.id.search:
			Intent intent = new Intent();
			intent.setClass(mActivity, SearchDialogActivity.class);
			startActivity(intent);
			BaseApplication.getInstance().pushInActivity(mActivity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The popup, the inflater and the content view are built once and then reused. Each call fills
	 * the grid for the tapped header through an AsyncTask. The popup is shown at once and takes
	 * the full display width, and the grid adapter is replaced when the task finishes.
	 */
	private void showMorePopupWindow(View v) {
		if (morePopWindow == null) {
			morePopWindow = new PopupWindow(mActivity);
			int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
			morePopWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.background_color_bg));
			morePopWindow.setWidth(w);
			morePopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopWindow.setFocusable(true);
			morePopWindow.setOutsideTouchable(true);
			morePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					LogUtils.i("我要消失了");
					clearTextColor();
				}
			});
		}
		if (inflater == null) {
			inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_newest_any_time_layout, null);
			mGridView = (GridView) contentView.findViewById(R.id.newest_any_gridview);
			mGridView.setOnItemClickListener(this);
		}
		// The tapped header's id chooses the item set: R.id.any_type builds category items and
		// R.id.any_time builds time items.
		switch (v.getId()) {
			// 最新类别
			case R.id.any_type: {
				new DataTypeAsyncTask().execute();
				break;
			}
			// 最新时间
			case R.id.any_time: {
				new DataTimeAsyncTask().execute();
				break;
			}
			default:
				break;
		}
		
		morePopWindow.setContentView(contentView);
		morePopWindow.showAsDropDown(v);
	}
	
	/**
	 * 取消popwindow
	 */
	private void dismissPopWindow() {
		if (morePopWindow != null && morePopWindow.isShowing()) {
			morePopWindow.dismiss();
		}
	}
	
	/**
	 * Message codes: 0 means the request failed and only ends the refresh; 1 means success and
	 * pushes mNewestLists into the adapter; 2 means the last page was reached and shows a toast.
	 * On a successful last page, 1 is posted before 2.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新数据失败
			case 0:
				mPullRefreshListview.onRefreshComplete();
				break;
			// 更新数据成功
			case 1:
				mPullRefreshListview.onRefreshComplete();
				mAdapter.updateData(mNewestLists);
				mAdapter.notifyDataSetChanged();
				break;
			// 说明已经更新到了最后一条了
			case 2:
				if (isRefresh) {
					mAdapter.updateData(mNewestLists);
					mAdapter.notifyDataSetChanged();
				}
				ToastHelper.makeTextShow(mActivity,"已加载完全部数据",Toast.LENGTH_SHORT);
				// PULL_FROM_START disables pull-up paging until a pull-down or a new filter sets
				// BOTH again.
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullRefreshListview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// mAnyAdapter stays null until one of the tasks has finished. Section 0 items come from
		// the category task and section 1 items from the time task, which decides which filter
		// field is changed.
		if (mAnyAdapter != null) {
			IconDataItem mIconDataItem = (IconDataItem) mAnyAdapter.getItem(position);
			if (mIconDataItem != null) {
				if (mIconDataItem.getSection() == 0) {
					mType.setText(mIconDataItem.getName());
					type = mIconDataItem.getId();
				} else {
					mTime.setText(mIconDataItem.getName());
					time = mIconDataItem.getId();
				}
				isRefresh = true;
				mNewestLists.clear();
				// Posting code 1 right after clearing empties the visible list before the new
				// request answers.
				handler.sendEmptyMessage(1);
				mPullRefreshListview.setMode(PullToRefreshBase.Mode.BOTH);
				// mPage restarts at 1; it is then taken from the page the server reports.
				mPage = 1;
				requestlistHotTimeActivityData(type, time, mPage, number);
				dismissPopWindow();
				LogUtils.i("mIconDataItem =    " + mIconDataItem.getName() + ", id = " + mIconDataItem.getId());
			}
		}
	}
	
	private void clearTextColor() {
		mType.setTextColor(getResources().getColor(R.color.newest_any_normol));
		mTypeIcon.setBackgroundResource(R.drawable.ic_select_down_normol);
		mTime.setTextColor(getResources().getColor(R.color.newest_any_normol));
		mTimeIcon.setBackgroundResource(R.drawable.ic_select_down_normol);
	}
	
	/**
	 * 限时活动或者最热活动
	 * 
	 * @param type
	 *            301:聚会，302：运动，303：亲子；304：影音；305：旅行；306：公益；307：讲座；308：教育；309：展览；300：全部
	 * @param time
	 *            (1,今天;2,明天;3;周末;4;全部)
	 * @param page
	 *            (默认值1)
	 * @param number
	 *            (默认值5)
	 */
	private void requestlistHotTimeActivityData(final int type, final int time, final int page, int number) {
		// page, type and time are captured as final, so the callback sees the values of this
		// request even if the fields change before it answers.
		RequestHelper.getInstance().listHotTimeActivity(BaseApplication.getUserId_2(), BaseApplication.getInstance().getSessionKey(), type, time, page, number, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					if (getActivity() != null && getActivity().isFinishing() == false) {
						// The blocking dialog appears only when there are no rows to show, for
						// example on the first load or after a clear.
						if (mNewestLists == null || mNewestLists.size() < 1) {
							LoadDialog.showDialog(getActivity(),"正在加载数据...");
						}
					}
				};
				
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
				
				public void onFailure() {
					// 请求失败时页码回退
					if (page > 1) {
						mPage = page - 1;
					}
					handler.sendEmptyMessage(0);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					LogUtils.i("requestlistHotTimeActivityData : " + responseinfo.result);
					if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
						JsonResultActDetailList jsonResultActDetailList = JSON.parseObject(responseinfo.result,JsonResultActDetailList.class);
						// Status "1" is taken as success; any other status shows the server's
						// message and counts as a failure.
						if (jsonResultActDetailList != null && jsonResultActDetailList.getStatus().equals("1")) {
							JsonActDetailList mJsonActDetailList = jsonResultActDetailList.getData();
							if (mJsonActDetailList != null) {
								ArrayList<ActDetailInfo> mActList = mJsonActDetailList.getData();
								// mPage is overwritten with the page number the server reports,
								// not the one that was requested.
								mPage = mJsonActDetailList.getPage();
								int Pagecount = mJsonActDetailList.getPagecount();
								if (mActList != null && mActList.size() > 0) {
									mNewestLists.addAll(mActList);
								}
								handler.sendEmptyMessage(1);
								try {
									// The cache only mirrors the first page of the unfiltered
									// list. Its rows are deleted and replaced, so
									// onActivityCreated shows exactly that page next time.
									if (page == 1 && type == 300 && time == 4) {
										BaseApplication.getDataBaseUtils().deleteAll(ActDetailInfo.class);
										if (mActList != null) {
											BaseApplication.getDataBaseUtils().saveAll(mActList);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Example: page 2 of a Pagecount of 2 posts code 2 after code 1,
								// which turns off pull-up. A Pagecount of 0 does the same on page
								// 1.
								if (mPage >= Pagecount) {
									handler.sendEmptyMessage(2);
								}
							}else {
								// A success reply without a data object is treated as the end of
								// the list.
								handler.sendEmptyMessage(2);
							}
						} else if (jsonResultActDetailList != null) {
							ToastHelper.makeTextShow(mActivity, jsonResultActDetailList.getMessage(),Toast.LENGTH_SHORT);
							onFailure();
						}
					} else {
						onFailure();
					}
					// The dialog is dismissed on every success path, including those handled
					// through onFailure.
					LoadDialog.dismissDialog();
				}
		});
	}
	
	/**
	 * Builds one IconDataItem per entry in times, paired with timeIds and marked section 1, off
	 * the main thread. onPostExecute then installs a new grid adapter, which onItemClick reads.
	 */
	private class DataTimeAsyncTask extends AsyncTask<String, String, String> {
		private List<IconDataItem> mDataItemList = new ArrayList<IconDataItem>();
		@Override
		protected String doInBackground(String... params) {
			for (int i = 0; i < times.length; i++) {
				IconDataItem mDataItem = new IconDataItem();
				mDataItem.setName(times[i]);
				mDataItem.setId(timeIds[i]);
				mDataItem.setSection(1);
				mDataItemList.add(mDataItem);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LogUtils.i("异步操作执行结束");
			mAnyAdapter = new NewestAnyAdapter(mActivity, mDataItemList);
			mAnyAdapter.setSelectIndex(300);
			mGridView.setAdapter(mAnyAdapter);
		}
	}
	
	/**
	 * Does the same as DataTimeAsyncTask for types and typeIds, marking each item section 0 so
	 * that onItemClick changes type.
	 */
	private class DataTypeAsyncTask extends AsyncTask<String, String, String> {
		private List<IconDataItem> mDataItemList = new ArrayList<IconDataItem>();
		@Override
		protected String doInBackground(String... params) {
			for (int i = 0; i < types.length; i++) {
				IconDataItem mDataItem = new IconDataItem();
				mDataItem.setName(types[i]);
				mDataItem.setId(typeIds[i]);
				mDataItem.setSection(0);
				mDataItemList.add(mDataItem);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LogUtils.i("异步操作执行结束");
			mAnyAdapter = new NewestAnyAdapter(mActivity, mDataItemList);
			mAnyAdapter.setSelectIndex(300);
			mGridView.setAdapter(mAnyAdapter);
		}
	}
	
}
