/*
 * Lists the activities the current user has joined, grouped under year headers in an expandable
 * list that loads further pages when pulled up. requestMyJoinAct fetches a page and appends its
 * three arrays to myJoinNewActs, myJoinNotActs and myJoinOldActs. The callback then posts messages
 * to handler, which calls initMyJoinData to rebuild the year groups from all three lists and
 * refreshes the ActListAdapter. mPage tracks the page in use and is stepped back when a request
 * fails, so the next pull retries the same page. setFlag must be called before onActivityCreated,
 * because the flag is copied into the adapter only there.
 */
package com.dorbelor.pm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.fragment.BaseFragment;
import com.message.ui.models.ActSimpleInfo;
import com.message.ui.utils.LoadDialog;
import com.message.ui.utils.RequestHelper;
import com.message.ui.view.ToastHelper;
import com.dorbelor.pm.model.ActYearLabel;
import com.dorbelor.pm.model.JsonMyActInfoData;
import com.dorbelor.pm.model.JsonMyActInfoList;
import com.dorbelor.pm.model.JsonResultMyActInfo;
import com.dorbelor.pm.views.adapter.ActListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class MyJoinActivityFragment extends BaseFragment {

	private Activity mActivity;
	private PullToRefreshExpandableListView pullToRefreshExpandableListView;
	private ExpandableListView expandableListView;
	private ActListAdapter adapter;
	
	/**
	 * Pages are appended to these lists and never cleared here; the adapter is given the same list
	 * objects in onActivityCreated.
	 */
	private ArrayList<ActSimpleInfo> myJoinNewActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myJoinNotActs = new ArrayList<ActSimpleInfo>();
	private ArrayList<ActSimpleInfo> myJoinOldActs = new ArrayList<ActSimpleInfo>();
	/**
	 * Year groups built by initMyJoinData; the adapter is constructed with this same list, and
	 * handler passes it again through setData.
	 */
	private ArrayList<ActYearLabel> myJoinList = new ArrayList<ActYearLabel>();
	/**
	 * Scratch map from year string to its activities, cleared at the start of every regroup.
	 */
	private HashMap<String, ArrayList<ActSimpleInfo>> tempMap = new HashMap<String, ArrayList<ActSimpleInfo>>();
	/**
	 * Starts at 1, is advanced by each pull-up and is overwritten with the server's page number on
	 * success.
	 */
	private int mPage = 1;
	/**
	 * Page size sent with each request, not the total page count; onSuccess declares a local of
	 * the same name for the total.
	 */
	private int pageCount = 10;
	private TextView empty;
	private LinearLayout line;
	
	private int screenHeight;
	
	/**
	 * Copied into the adapter once in onActivityCreated; later setFlag calls change only this
	 * field.
	 */
	private int flag = 0;
	
	private int showCount = 0;
	
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach");
		this.mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_act_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtils.e("onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		pullToRefreshExpandableListView=(PullToRefreshExpandableListView) view.findViewById(R.id.expandable_listview);
		empty = (TextView) view.findViewById(R.id.empty);
		empty.setText("您还没有参加活动哦！先去逛逛!");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();   
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenHeight = dm.heightPixels;
		expandableListView=pullToRefreshExpandableListView.getRefreshableView(); 
		
		adapter = new ActListAdapter(mActivity, myJoinList);
		adapter.setFlag(flag);
		adapter.setMyJoinNewActs(myJoinNewActs);
		adapter.setMyJoinNotActs(myJoinNotActs);
		adapter.setMyJoinOldActs(myJoinOldActs);
		
		expandableListView.setAdapter(adapter);
		int gCount = expandableListView.getCount();
		for(int i=0;i<gCount;i++){
			expandableListView.expandGroup(i);
		}	
		
		// Only pull-up is enabled, so pulling loads the next page and never reloads page 1.
		pullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		pullToRefreshExpandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		
		pullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// mPage is advanced before the request; the failure paths step it back.
				mPage++;
				requestMyJoinAct(mPage, pageCount);
			}
		});
		// When the lists already hold data, as when the view is recreated while this instance
		// keeps its fields, the data is regrouped through handler instead of being fetched again.
		if (myJoinNewActs.isEmpty() && myJoinNotActs.isEmpty() && myJoinOldActs.isEmpty()) {
			requestMyJoinAct(mPage, pageCount);
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	
	public void refreshDataAfterDel(long id){
		// Relies on the adapter having stored the group and child position of the item being
		// removed; the position getters below just delegate to it.
		adapter.removeItem(id,getGroupPos(),getChildPos());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public int getGroupPos() {
		return adapter.getGroupPos();
	}
	
	public int getChildPos() {
		return adapter.getChildPos();
	}
	
	public String handleTime(String createTime){
		// Takes the first four characters as the year; null, or a string shorter than four, gives
		// "", which matches no year in initMyJoinData, so that item is left out of every group.
		if(createTime==null||createTime.length()<4){
			return "";
		}
		String result = createTime.substring(0, 4);
		return result;
	}
	
	public void initMyJoinData(){
		// Only the current year and the four before it are accepted: with current year Y, an item
		// whose createTime starts with Y-5, or with any non-year text, lands in no group.
		int yearInt = Calendar.getInstance().get(Calendar.YEAR);	
		tempMap.clear();
		
		for (ActSimpleInfo itemData : myJoinNewActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = handleTime(createTime);
			// At most one i can match, since each i tests a different year.
			for(int i=0;i<5;i++){
				if(tempYear.equals((yearInt-i)+"")){
					String yearStr = (yearInt-i)+"";
					if(tempMap.size()>0){
						if(tempMap.containsKey(yearStr) &&tempMap.get(yearStr)!=null){
							tempMap.get(yearStr).add(itemData);
						}else{
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							tempMap.put(yearStr, actInfoList);
						}
					}else{
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						tempMap.put(yearStr, actInfoList);
					}
				}
			}
		}
		
		// Same grouping for myJoinNotActs; all three lists share one map, so a year's group holds
		// its new items first, then the not items, then the old ones.
		for (ActSimpleInfo itemData : myJoinNotActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = handleTime(createTime);
			for(int i=0;i<5;i++){
				if(tempYear.equals((yearInt-i)+"")){
					String yearStr = (yearInt-i)+"";
					if(tempMap.size()>0){
						if(tempMap.containsKey(yearStr) &&tempMap.get(yearStr)!=null){
							tempMap.get(yearStr).add(itemData);
						}else{
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							tempMap.put(yearStr, actInfoList);
						}
					}else{
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						tempMap.put(yearStr, actInfoList);
					}
				}
			}
		}
		
		for (ActSimpleInfo itemData : myJoinOldActs) {
			String createTime = itemData.getCreatetime();
			String tempYear = handleTime(createTime);
			for(int i=0;i<5;i++){
				if(tempYear.equals((yearInt-i)+"")){
					String yearStr = (yearInt-i)+"";
					if(tempMap.size()>0){
						if(tempMap.containsKey(yearStr) &&tempMap.get(yearStr)!=null){
							tempMap.get(yearStr).add(itemData);
						}else{
							ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
							actInfoList.add(itemData);
							tempMap.put(yearStr, actInfoList);
						}
					}else{
						ArrayList<ActSimpleInfo> actInfoList = new ArrayList<ActSimpleInfo>();
						actInfoList.add(itemData);
						tempMap.put(yearStr, actInfoList);
					}
				}
			}
		}
		
		// The groups are rebuilt from scratch each time, because tempMap already holds every
		// loaded item.
		myJoinList.clear();
		
		// The years are sorted and the groups are added in reverse, so the newest year comes
		// first.
		Set<String> yearsSet = tempMap.keySet();
		String [] yearsStr = new String[yearsSet.size()];  
		yearsSet.toArray(yearsStr);
		Arrays.sort(yearsStr);
		
		for (int i=yearsStr.length-1;i>=0;i--) {
			if(myJoinList!=null&&myJoinList.size()>0&&i<myJoinList.size()&&myJoinList.get(i).getYear().equals(yearsStr[i])){
				myJoinList.get(i).getActInfoList().addAll(tempMap.get(yearsStr[i]));
			}else{
				ActYearLabel itemData = new ActYearLabel();
				itemData.setYear(yearsStr[i]);
				itemData.setActInfoList(tempMap.get(yearsStr[i]));
				myJoinList.add(itemData);
			}
		}
		
	}
	
	public void reqMyJoinAct(int page, int number) {
		requestMyJoinAct(page, number);
	}
	
	private void requestMyJoinAct(final int page, final int number) {
		// The callbacks below update the three lists themselves and post to handler for all view
		// changes.
		RequestHelper.getInstance().listMyJoinActivity(BaseApplication.getUserId_2(), 
				BaseApplication.getInstance().getSessionKey(),
				BaseApplication.getUserId_2(),1,
				page, 
				number,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the loading dialog only when nothing has been loaded yet, so later pages
				// load without it.
				if (getActivity() != null && ! getActivity().isFinishing()) {
					if (myJoinNewActs == null
						|| myJoinNewActs.size() < 1) {
						if(myJoinNotActs == null || myJoinNotActs.size() < 1){
							if(myJoinOldActs == null || myJoinOldActs.size() < 1){
								LoadDialog.showDialog(getActivity(), "正在加载数据...");
							}
						}
					}
				}
			}
			
			@Override
			public void onCancelled() {
				// A cancelled request is handled like a failure: the dialog closes and the page is
				// rolled back.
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
				// Undoes the increment from onRefresh: a failed request for page 3 sets mPage back
				// to 2, so the next pull asks for page 3 again; page 1 is never decremented.
				if (page > 1) {
					mPage = page - 1;
				}
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseinfo) {
				LogUtils.i("listMyJoinActivity : " + responseinfo.result);
				// Status "1" marks success; each of the page's three arrays is appended only when
				// it is non-empty.
				if (responseinfo != null
						&& !TextUtils.isEmpty(responseinfo.result)) {
					JsonResultMyActInfo jsonResultMyActInfo = JSON.parseObject(responseinfo.result, JsonResultMyActInfo.class);
					if (jsonResultMyActInfo != null
							&& jsonResultMyActInfo.getStatus().equals("1")) {
						JsonMyActInfoData jsonMyActInfoData = jsonResultMyActInfo.getData();
						if (jsonMyActInfoData != null) {
							if (jsonMyActInfoData.getData() != null) {
								JsonMyActInfoList jsonMyActInfoList = jsonMyActInfoData.getData();
								if (jsonMyActInfoList.getNewacts() != null
										&& jsonMyActInfoList.getNewacts().size() > 0) {
										myJoinNewActs.addAll(jsonMyActInfoList.getNewacts());
								}
								if (jsonMyActInfoList.getNotacts() != null
										&& jsonMyActInfoList.getNotacts().size() > 0) {
										myJoinNotActs.addAll(jsonMyActInfoList.getNotacts());
								}
								if (jsonMyActInfoList.getOldacts() != null
										&& jsonMyActInfoList.getOldacts().size() > 0) {
										myJoinOldActs.addAll(jsonMyActInfoList.getOldacts());
								}
								// The server's page number replaces mPage, and the local pageCount
								// is the server's total page count, shadowing the page-size field.
								mPage = jsonMyActInfoData.getPage();
								int pageCount = jsonMyActInfoData.getPagecount();
								// With all lists empty no regroup is posted; the empty view then
								// appears only through message 2.
								if ((myJoinNewActs != null && myJoinNewActs.size() > 0)
										|| (myJoinNotActs != null && myJoinNotActs.size() > 0)
										|| (myJoinOldActs != null && myJoinOldActs.size() > 0)) {
									handler.sendEmptyMessage(1);
								}
								// Example: on page 2 of 2, message 2 is posted, which only
								// re-expands the groups and ends the refresh; pull-up stays
								// enabled.
								if (mPage >= pageCount) {
									handler.sendEmptyMessage(2);
								}
							} 
							else {
								if (page > 1) {
									mPage = page - 1;
								}
								handler.sendEmptyMessage(0);
							}
						} 
						else {
							if (page > 1) {
								mPage = page - 1;
							}
							handler.sendEmptyMessage(0);
						}
					} 
					else {
						// A reply with any other status shows its message and rolls the page back
						// like a failure.
						if (jsonResultMyActInfo != null) {
							ToastHelper.makeTextShow(getActivity(), jsonResultMyActInfo.getMessage(),0);
							onFailure();
						}
					}
				} else {
					onFailure();
				}
				// The dialog is dismissed on every success path, including those that posted only
				// message 0.
				LoadDialog.dismissDialog();
			}
		});
	}
	
	// 0: stop refreshing, 1: regroup data by year and refresh list, 2: last page loaded
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pullToRefreshExpandableListView.onRefreshComplete();
				break;
			case 1:
				// Regroups first so the empty check below sees the fresh myJoinList.
				initMyJoinData();				
				if(myJoinList==null||myJoinList.size()==0){
					pullToRefreshExpandableListView.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
					
				}else{
					empty.setVisibility(View.GONE);
					pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
					int gCount = expandableListView.getCount();
					for(int i=0;i<gCount;i++){
						// Groups are collapsed before the new data and expanded after it, so every
						// year group, including new ones, ends up open.
						expandableListView.collapseGroup(i);
					}
					adapter.setData(myJoinList);
					adapter.notifyDataSetChanged();
					
					int gCount1 = expandableListView.getCount();
					for(int i=0;i<gCount1;i++){
						expandableListView.expandGroup(i);
					}
					pullToRefreshExpandableListView.onRefreshComplete();
				}
				break;
			case 2:
				// Unlike case 1 this does not regroup, so it shows the groups built by the last
				// message 1.
				if(myJoinList==null||myJoinList.size()==0){
					pullToRefreshExpandableListView.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
					
				}else{
					empty.setVisibility(View.GONE);
					pullToRefreshExpandableListView.setVisibility(View.VISIBLE);
					int gCount2 = expandableListView.getCount();
					for(int i=0;i<gCount2;i++){
						expandableListView.collapseGroup(i);
					}
					int gCount3 = expandableListView.getCount();
					for(int i=0;i<gCount3;i++){
						expandableListView.expandGroup(i);
					}
					
					pullToRefreshExpandableListView.onRefreshComplete();
				}
				break;
			}
		}
	};
	
	/**
	 * Returns null until onActivityCreated has created the adapter.
	 */
	public ActListAdapter getAdapter() {
			return adapter;
	}
}
